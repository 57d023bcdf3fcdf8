/*
 * Wraps the users/show endpoint. show puts the uid and the token string into GET parameters and
 * hands them, with the listener, to AsyncWeiboRunner, which delivers the JSON reply to that
 * listener.
 */
package com.evtanix.hxtd.sinasdk;

import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * 新浪微博用户接口
 */
public class UsersAPI {
	private static final String SHOW_URL = "https://api.weibo.com/2/users/show.json";
	private final Oauth2AccessToken accessToken;

	public UsersAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * 根据用户 ID 异步获取用户信息，结果（JSON）交给 listener
	 */
	public void show(long uid, RequestListener listener) {
		Bundle params = new Bundle();
		params.putString("uid", String.valueOf(uid));
		params.putString("access_token", accessToken.getToken());
		AsyncWeiboRunner.request(SHOW_URL, params, "GET", listener);
	}
}
