/*
 * XListView subclass that adds a maximum-height value, defaulting to 720, which this class only
 * stores and returns without using it in layout.
 */
package com.evtanix.hxtd.mycontrols.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;

public class XlistView2 extends XListView {

	private int maxHeight = 720;// 是最大高度

	public XlistView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public XlistView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XlistView2(Context context) {
		super(context);
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}
}
