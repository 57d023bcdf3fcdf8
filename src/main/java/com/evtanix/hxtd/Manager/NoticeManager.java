/*
 * Keeps one shared instance, created on the first getInstance call, that holds the application
 * context instead of the caller's context.
 */
package com.evtanix.hxtd.Manager;

import android.content.Context;

/**
 * 通知管理 (单例)
 */
public class NoticeManager {

	private static NoticeManager noticeManager;
	private final Context context;

	private NoticeManager(Context context) {
		this.context = context;
	}

	public static synchronized NoticeManager getInstance(Context context) {
		if (noticeManager == null) {
			noticeManager = new NoticeManager(context.getApplicationContext());
		}
		return noticeManager;
	}
}
