package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Tencent QQ SDK, which can't be had here: {@link #login} signs in at once, on
 * the main looper, as a fixed stand-in QQ user (openid "qq-openid-stand-in") and answers the
 * listener with the openid, access token and lifetime, as a QQ sign-in does.
 */
public class Tencent {
	public static final String OPENID = "qq-openid-stand-in";
	private final QQToken token;

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		// Answers at once; the QQ SDK answers only once the login activity's result is handed
		// back.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				long expiresIn = 7776000;
				token.set(OPENID, "qq-token-stand-in", System.currentTimeMillis() + expiresIn * 1000);
				try {
					JSONObject json = new JSONObject();
					json.put("ret", 0);
					json.put("openid", token.getOpenId());
					json.put("access_token", token.getAccessToken());
					json.put("expires_in", expiresIn);
					listener.onComplete(json);
				} catch (JSONException e) {
					listener.onError(new UiError(-1, e.getMessage()));
				}
			}
		});
		return 0;
	}

	public void logout(Context context) {
		token.set(null, null, 0);
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public QQToken getQQToken() {
		return token;
	}
}
