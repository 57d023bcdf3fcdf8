/*
 * Wraps the API 16 View.postOnAnimation so callers can schedule a Runnable for the next frame.
 */
package com.evtanix.hxtd.mycontrols.zoomimageview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
	public static void postOnAnimation(View view, Runnable r){
		view.postOnAnimation(r);
	}
}
