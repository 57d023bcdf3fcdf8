package cn.sharesdk.framework;

import android.content.Context;

/** Stand-in for the ShareSDK share service, which can't be had here: every platform shares nothing. */
public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform();
	}
}
