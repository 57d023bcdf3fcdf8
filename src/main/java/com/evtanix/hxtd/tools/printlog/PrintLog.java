package com.evtanix.hxtd.tools.printlog;

import android.util.Log;

import com.evtanix.hxtd.BuildConfig;

/**
 * 调试日志, 只在 DEBUG 时输出; 在 catch 中调用, 不抛出异常
 */
public class PrintLog {

	private static final String TAG = "hxtd";

	public static void printLog(String msg) {
		if (BuildConfig.DEBUG) {
			// valueOf turns a null message into "null", so Log.i always gets text.
			Log.i(TAG, String.valueOf(msg));
		}
	}
}
