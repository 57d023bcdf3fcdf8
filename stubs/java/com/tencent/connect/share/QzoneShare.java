package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Tencent QQ SDK's QZone share, which can't be had here: a request with a title
 * and a target URL is accepted, and the listener is answered on the main looper.
 */
public class QzoneShare {
	public QzoneShare(Context context, QQToken token) {
	}

	public void shareToQzone(Activity activity, final Bundle params, final IUiListener listener) {
		// Answers at once; the QQ SDK waits for the activity result.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(params.getString("title")) || TextUtils.isEmpty(params.getString("targetUrl"))) {
					listener.onError(new UiError(-6, "分享缺少标题或链接"));
					return;
				}
				try {
					listener.onComplete(new JSONObject().put("ret", 0));
				} catch (JSONException e) {
					listener.onError(new UiError(-1, e.getMessage()));
				}
			}
		});
	}
}
