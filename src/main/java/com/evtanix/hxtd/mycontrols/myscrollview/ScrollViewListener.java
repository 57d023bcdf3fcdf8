/*
 * Callback reporting a scroll position change with new and old offsets.
 */
package com.evtanix.hxtd.mycontrols.myscrollview;

public interface ScrollViewListener {
	void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy);
}
