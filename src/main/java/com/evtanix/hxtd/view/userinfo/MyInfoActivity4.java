/*
 * Shows the logged-in user's profile as a single-row pull-to-refresh list. onCreate registers
 * mHandler with the application object, builds the list and adapter in initView, then calls
 * getViewdata. getViewdata fetches the profile on a worker thread and posts the result back to the
 * main thread. Message 100 sent to mHandler runs the same fetch, while 200 or 201 stop the refresh
 * with a prompt. A click on the settings row opens SetInfoActivity with the current profile JSON,
 * and every click is also passed to the adapter for its own widgets.
 */
package com.evtanix.hxtd.view.userinfo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.evtanix.hxtd.HXApplication;
import com.evtanix.hxtd.R;
import com.evtanix.hxtd.activity.BaseActivity;
import com.evtanix.hxtd.data.UserInfoJSONObjectData;
import com.evtanix.hxtd.mycontrols.pullrefresh.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyInfoActivity4 extends BaseActivity implements XListView.IXListViewListener {
	private XListView mListView;
	MyInfoActivity4Adapter myAdapter;
	private List<JSONObject> infoDatalist;
	/**
	 * Last profile fetched, read by the adapter's click handling and sent as text to
	 * SetInfoActivity; stays null until the first fetch succeeds.
	 */
	public JSONObject myUserInfojsonObject = null;
	private RelativeLayout my_info_shezhi;
	public String userId;

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				getViewdata();
				break;
			case 200:
				onLoad("刚刚");
				showPrompt("尝试下拉刷新一下...");
				break;
			case 201:
				onLoad("刚刚");
				showPrompt("刷新失败...");
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_info_activity);
		HXApplication mAPP = (HXApplication) getApplication();
		mAPP.setFragmentPage4Handler(mHandler);
		userId = getLoginConfig().getHxidString();
		initView();
		getViewdata();
	}

	@Override
	public void onPause() {
		// The list is hidden while paused and shown again in onResume.
		mListView.setVisibility(View.GONE);
		super.onPause();
	}

	@Override
	public void onResume() {
		mListView.setVisibility(View.VISIBLE);
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// 绑定布局组件
	@Override
	public void initView() {
		mListView = (XListView) findViewById(R.id.myInfoListView);
		mListView.setVisibility(View.GONE);
		mListView.setPullLoadEnable(true);
		mListView.setPullLoadEnable(false);
		myAdapter = new MyInfoActivity4Adapter(MyInfoActivity4.this, mListView);
		infoDatalist = new ArrayList<JSONObject>();

		myAdapter.setData(infoDatalist);
		mListView.setAdapter(myAdapter);
		mListView.setXListViewListener(this);

		my_info_shezhi = (RelativeLayout) findViewById(R.id.my_info_shezhi);
		// The settings row stays hidden until getViewdata has a profile, so onClick has one to
		// pass on.
		my_info_shezhi.setVisibility(View.GONE);
		// The activity is the click listener both for this row and for the adapter's widgets;
		// onClick routes each click.
		my_info_shezhi.setOnClickListener(this);

	}

	@Override
	public void getViewdata() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on a worker thread; the field is written and read on the main thread, in the
				// posted Runnable, so a failed refresh keeps the profile already shown.
				final JSONObject userInfo = UserInfoJSONObjectData
						.getHttpUserInfoJSONObjectdata(getLoginConfig()
								.getHxidString(), "");
				if (userInfo != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							myUserInfojsonObject = userInfo;
							my_info_shezhi.setVisibility(View.VISIBLE);
							// Clears and refills the same list the adapter holds, so it keeps one
							// reference and shows a single row.
							infoDatalist.removeAll(infoDatalist);
							infoDatalist.add(myUserInfojsonObject);
							myAdapter.setData(infoDatalist);
							onLoad("刚刚");
						}
					});
				} else {
					// A null result ends the refresh through message 200 rather than touching
					// views from this thread.
					mHandler.sendEmptyMessage(200);
				}

			}
		}).start();
	}

	// 控件点击事件
	public void onClick(View v) {
		if (v == my_info_shezhi) {
			Intent intent = new Intent(MyInfoActivity4.this,
					SetInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("info", myUserInfojsonObject.toString());
			intent.putExtras(bundle);
			startActivity(intent);
		}
		// Every click is forwarded; widgetClick ignores views that are not its own.
		myAdapter.widgetClick(v);
	}

	public void onRefresh() {
		getViewdata();
	}

	/**
	 * Load more is switched off in initView because the profile is one item.
	 */
	public void onLoadMore() {
	}

	// 停止刷新
	private void onLoad(String refreshTime) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(refreshTime);
	}
	public void showPrompt(String Prompt) {
		super.showPrompt(Prompt, true);
	}
}
