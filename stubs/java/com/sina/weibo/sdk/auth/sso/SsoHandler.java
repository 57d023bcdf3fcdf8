package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * Stand-in for the Sina Weibo SDK's sign-in, which can't be had here: {@link #authorize} signs in
 * at once, on the main looper, as a fixed stand-in Weibo user and answers the listener with the
 * uid, access token and lifetime, as a Weibo sign-in does. AsyncWeiboRunner serves that user's
 * profile.
 */
public class SsoHandler {
	public static final String UID = "5000000001";
	public static final String TOKEN = "weibo-token-stand-in";

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
	}

	public void authorize(final WeiboAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Bundle values = new Bundle();
				values.putString("uid", UID);
				values.putString("access_token", TOKEN);
				values.putString("expires_in", "2592000");
				listener.onComplete(values);
			}
		});
	}

	/** No Weibo client is started, so there is no activity result to read. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
