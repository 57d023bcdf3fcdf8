/*
 * A ScrollView that passes each scroll position change to one optional ScrollViewListener.
 */
package com.evtanix.hxtd.mycontrols.myscrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 把滚动位置的变化报告给ScrollViewListener的ScrollView
 */
public class MyScrollView extends ScrollView {
	/**
	 * Null means changes are not reported; setting a new listener replaces the old one.
	 */
	private ScrollViewListener scrollViewListener = null;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			// The listener gets this view with the new and old positions after the ScrollView's
			// own handling.
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
