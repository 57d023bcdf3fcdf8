package com.sina.weibo.sdk.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Sina Weibo SDK's request runner, as the Weibo open API can't be had here: it
 * answers, on the main looper, a users/show request for the stand-in user signed in by SsoHandler
 * with that user's profile as JSON, and any other request with a WeiboException.
 */
public class AsyncWeiboRunner {
	public static void request(final String url, final Bundle params, String httpMethod, final RequestListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!SsoHandler.TOKEN.equals(params.getString("access_token"))) {
					listener.onWeiboException(new WeiboException("invalid_access_token"));
				} else if (!url.endsWith("/users/show.json") || !SsoHandler.UID.equals(params.getString("uid"))) {
					listener.onWeiboException(new WeiboException("no such request or user"));
				} else {
					try {
						JSONObject user = new JSONObject();
						user.put("id", Long.parseLong(SsoHandler.UID));
						user.put("idstr", SsoHandler.UID);
						user.put("screen_name", "微博旅友");
						user.put("gender", "m");
						// The avatar host is in the reserved .invalid domain, so it never reaches a real server.
						user.put("avatar_large", "http://tva1.sinaimg.invalid/large/" + SsoHandler.UID + ".jpg");
						listener.onComplete(user.toString());
					} catch (JSONException e) {
						listener.onWeiboException(new WeiboException(e.getMessage()));
					}
				}
			}
		});
	}
}
