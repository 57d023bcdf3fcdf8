package com.testin.agent;

import android.content.Context;

/**
 * Stand-in for the Testin crash-reporting SDK, which can't be had here: the calls the app makes
 * are accepted and do nothing.
 */
public class TestinAgent {
	public static void init(Context context, String appKey) {
	}

	public static void onResume(Context context) {
	}

	public static void onStop(Context context) {
	}
}
