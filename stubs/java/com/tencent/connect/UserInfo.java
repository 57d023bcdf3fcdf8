package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Tencent QQ SDK, which can't be had here: {@link #getUserInfo} answers, on the
 * main looper, with the profile of the stand-in QQ user signed in on the token (nickname, gender,
 * avatar URLs), or with an error when the token holds no valid session.
 */
public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!token.isSessionValid()) {
					listener.onError(new UiError(100030, "token invalid"));
					return;
				}
				try {
					// The avatar host is in the reserved .invalid domain, so it never reaches a real server.
					String avatar = "http://qzapp.qlogo.invalid/qzapp/" + token.getAppId() + "/" + token.getOpenId();
					JSONObject json = new JSONObject();
					json.put("ret", 0);
					json.put("nickname", "QQ旅友");
					json.put("gender", "男");
					json.put("figureurl_qq_1", avatar + "/40");
					json.put("figureurl_qq_2", avatar + "/100");
					listener.onComplete(json);
				} catch (JSONException e) {
					listener.onError(new UiError(-1, e.getMessage()));
				}
			}
		});
	}
}
