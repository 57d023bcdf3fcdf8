package com.sina.weibo.sdk.api.share;

import android.content.Context;

/** Stand-in for the Sina Weibo SDK: makes the share API object. */
public class WeiboShareSDK {
	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI(context);
	}
}
