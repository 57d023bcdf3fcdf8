package com.sina.weibo.sdk.auth;

import android.content.Context;

/** Stand-in for the Sina Weibo SDK: the app key, redirect URL and scope a sign-in asks for. */
public class WeiboAuth {
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
