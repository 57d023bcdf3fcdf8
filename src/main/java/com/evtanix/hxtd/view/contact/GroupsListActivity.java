/*
 * Lists the logged-in user's discussion groups in a pull-to-refresh list and opens group creation
 * from a button. onCreate registers the activity and mHandler with the application under
 * "DiscussionGroupsView", and a message with code 0 on that handler reloads the list. getViewdata
 * fetches and parses on a worker thread, then on the main thread replaces groupsListJson only when
 * the reply's REQUEST_RESULTS is 0. Load-more is turned off, so the whole list is fetched in one
 * request.
 */
package com.evtanix.hxtd.view.contact;

import com.evtanix.hxtd.data.Urldata;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.evtanix.hxtd.HXApplication;
import com.evtanix.hxtd.R;
import com.evtanix.hxtd.activity.BaseActivity;
import com.evtanix.hxtd.chat.xmpp.ActivitySupport;
import com.evtanix.hxtd.http.HttpGetGropsList;
import com.evtanix.hxtd.mycontrols.pullrefresh.XListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 讨论组列表
 * 
 */
@SuppressLint("HandlerLeak")
public class GroupsListActivity extends BaseActivity implements XListView.IXListViewListener {

	/** 讨论组列表 View */
	private XListView mListView;
	/** 关于讨论组数据 */
	private ArrayList<JSONObject> groupsListJson;
	/** 接口获取数据 */
	private HttpGetGropsList httpGetGropsList;
	/**
	 * Holds its own copy of the rows; setData is given groupsListJson again after each replace.
	 */
	GroupsListAdapter myAdapter;
	/**
	 * Becomes true on the first onResume, so later resumes skip the reload. The first resume still
	 * loads a second time after onCreate.
	 */
	private Boolean isLoadingData = false;
	private Button create_Group_bt;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 0 is the only message acted on; it runs the same fetch as a pull-down refresh.
			case 0:
				getViewdata();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.discussion_groups_layout);
		HXApplication mAPP = (HXApplication) this.getApplication();
		// Hands mHandler to the application under this key, so a message with code 0 on it reloads
		// the groups.
		mAPP.addMapActivity("DiscussionGroupsView", this, mHandler);

		httpGetGropsList = new HttpGetGropsList();
		initView();
		getViewdata();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		if (!isLoadingData) {
			getViewdata();
			isLoadingData = true;
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void initView() {
		mListView = (XListView) findViewById(R.id.taolunzu_ListView);
		// Pull-up is disabled, which is why onLoadMore has no body.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setPadding(0, 0, 0, 0);
		myAdapter = new GroupsListAdapter(this, mListView);
		groupsListJson = new ArrayList<JSONObject>();
		myAdapter.setData(groupsListJson);
		mListView.setAdapter(myAdapter);
		mListView.setXListViewListener(this);
		create_Group_bt = (Button) findViewById(R.id.create_Group_bt);
		// Clicks go to this activity's onClick, which reacts only to this button.
		create_Group_bt.setOnClickListener(this);
	}

	/** 获取数据 */
	public void getViewdata() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final JSONObject resultJSONObject = httpGetGropsList.getGropJSONObject(Urldata.Group_list, httpGetGropsList.createJSONObject(getLoginConfig().getHxidString()));
					// Parsing happens on the worker thread; only the result check and the list
					// swap run on the main thread.
					final ArrayList<JSONObject> groupList = httpGetGropsList.getGropList(resultJSONObject);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								// Any code other than 0 keeps the rows already shown and only ends
								// the pull animation.
								if (resultJSONObject.getInt("REQUEST_RESULTS") == 0) {
									groupsListJson.clear();
									groupsListJson.addAll(groupList);
									myAdapter.setData(groupsListJson);
									onLoad("");
								} else {
									onLoad("");
								}
							} catch (JSONException e) {
								onLoad("");
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							onLoad("");
						}
					});
					e.printStackTrace();
				}

			}
		}).start();
	}

	@Override
	public void onRefresh() {
		getViewdata();
	}

	@Override
	public void onLoadMore() {

	}

	@SuppressWarnings("deprecation")
	private void onLoad(String str) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(str);
	}

	@Override
	public void onClick(View v) {
		if (v == create_Group_bt) {
			Intent intent = new Intent(GroupsListActivity.this, CreateGroupActivity.class);
			Bundle bundle = new Bundle();
			// Passes the logged-in id as "meUser" with "isCreata" true, both read from the extras
			// of the started activity.
			String meUser = ActivitySupport.getactivitySupport(this).getLoginConfig().getHxidString();
			bundle.putString("meUser", meUser);
			bundle.putBoolean("isCreata", true);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
}
