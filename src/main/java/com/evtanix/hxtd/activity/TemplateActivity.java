/*
 * Declares a second set of view, data and click hooks, each ending in 2.
 */
package com.evtanix.hxtd.activity;

import android.view.View;

public interface TemplateActivity {

	public void initView2();
	
	public void getViewdata2();
	
	public void widgetClick2(View v);
}
