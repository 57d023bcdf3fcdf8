/*
 * Tabbed contact screen. Four tabs, each hosting its own activity, are switched by four radio
 * buttons whose text color marks the selected one. A separate button opens the add-contact screen.
 * The first tab is selected at start.
 */
package com.evtanix.hxtd.view.contact;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.evtanix.hxtd.R;
import com.evtanix.hxtd.view.chat.MessageViewActivity3;

/***
 * 联系人标签: 消息, 关注, 粉丝, 群组, 顶部按钮切换, 另可添加联系人
 */
public class ContactActivity2 extends TabActivity implements OnClickListener {

	private TabHost tabHost;
	private RadioButton[] buttons;
	/**
	 * Runs parallel to tabclasses and to the buttons array: index i names the tab, its activity
	 * and its button.
	 */
	private final String[] tabnames = { "MessageViewActivity3", "GuanZhuListActivity", "FensiListActivity",
			"GroupsListActivity" };
	private final Class<?>[] tabclasses = { MessageViewActivity3.class, GuanZhuListActivity.class,
			FensiListActivity.class, GroupsListActivity.class };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_activity2);
		tabHost = getTabHost();
		for (int i = 0; i < tabnames.length; i++) {
			// Each tab uses its name as both its tag and its indicator.
			tabHost.addTab(tabHost.newTabSpec(tabnames[i]).setIndicator(tabnames[i])
					.setContent(new Intent(this, tabclasses[i])));
		}
		buttons = new RadioButton[] { (RadioButton) findViewById(R.id.contact_tab_bt1),
				(RadioButton) findViewById(R.id.contact_tab_bt2), (RadioButton) findViewById(R.id.contact_tab_bt3),
				(RadioButton) findViewById(R.id.contact_tab_bt4) };
		for (RadioButton button : buttons) {
			button.setOnClickListener(this);
		}
		findViewById(R.id.contact_add_bt).setOnClickListener(this);
		select(0);
	}

	private void select(int index) {
		tabHost.setCurrentTab(index);
		for (int i = 0; i < buttons.length; i++) {
			// One color marks the selected button and another the rest.
			buttons[i].setTextColor(i == index ? 0xff71c671 : 0xff878787);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.contact_add_bt) {
			startActivity(new Intent(this, AddContactActivity.class));
			return;
		}
		// A click from any other view matches no button and does nothing.
		for (int i = 0; i < buttons.length; i++) {
			if (v == buttons[i]) {
				select(i);
			}
		}
	}
}
