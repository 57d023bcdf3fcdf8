/*
 * Shows a menu of three rows: the first two only display a "stay tuned" toast, and the third opens
 * LocalCityActivity. The activity registers itself as each row's click listener. Clicks arrive in
 * widgetClick, which matches the clicked view by identity against the stored row fields.
 */
package com.evtanix.hxtd.found;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.evtanix.hxtd.R;
import com.evtanix.hxtd.activity.BaseActivity;

public class FoundActivity3 extends BaseActivity {

	public RelativeLayout tourism_dynamic_item1;
	public RelativeLayout people_nearby_item2;
	public RelativeLayout local_residents_item3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.found_activity3);
		tourism_dynamic_item1 = (RelativeLayout)findViewById(R.id.tourism_dynamic_item1);
		tourism_dynamic_item1.setOnClickListener(this);
		people_nearby_item2 = (RelativeLayout)findViewById(R.id.people_nearby_item2);
		people_nearby_item2.setOnClickListener(this);
		local_residents_item3 = (RelativeLayout)findViewById(R.id.local_residents_item3);
		local_residents_item3.setOnClickListener(this);
	}

	@Override
	public void widgetClick(View view) {
		if(view == tourism_dynamic_item1)
		{
			showToast("敬请期待！！！");
		}
		else if(view == people_nearby_item2)
		{
			showToast("敬请期待！！！");
		}
		else if(view == local_residents_item3)
		{
			Intent intent = new Intent(FoundActivity3.this, LocalCityActivity.class);
			startActivity(intent);
		}
	}

}
