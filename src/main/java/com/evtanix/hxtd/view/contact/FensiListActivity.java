/*
 * Shows a pull-to-refresh list of fan entries for one user, fetched as JSON rows from the Fan_list
 * endpoint. onCreate takes the user from the "userid" extra, or else uses the logged-in id and
 * collapses the title bar, then builds the list in initView and loads page 1. getViewdata and
 * onLoadMore each run the request on a new thread and post the results back through mHandler, so
 * contactListData and pageNo change only on the main thread. A REFRESH_VIEW message then gives the
 * list to the adapter and ends the pull animation.
 */
package com.evtanix.hxtd.view.contact;

import com.evtanix.hxtd.data.Urldata;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.hxtd.R;
import com.evtanix.hxtd.activity.BaseActivity;
import com.evtanix.hxtd.http.HttpGetContactList;
import com.evtanix.hxtd.mycontrols.pullrefresh.XListView;
import com.evtanix.hxtd.tools.printlog.PrintLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 粉丝列表
 * 
 */
public class FensiListActivity extends BaseActivity implements XListView.IXListViewListener {

	private XListView mListView;
	private ImageView pullrefresh_listview_return_bt;
	private TextView pullrefresh_listview_title_name;
	private RelativeLayout title_relativelayout;
	private ProgressBar t_PBar;
	/**
	 * Built in initView and given the whole contactListData again after each change.
	 */
	ContactListAdpter myAdapter;
	/** 接口获取数据 */
	public HttpGetContactList httpGetContactList;
	private JSONArray resultJSONArray;
	private JSONObject resultJSONObject;
	/** 页索引 */
	public int pageNo = 1;
	/** 刷新几条 */
	public int offset = 20;
	/**
	 * User whose fans are listed; comparing it with the logged-in id picks between the "mine" and
	 * "TA" titles.
	 */
	public String userid;
	private List<JSONObject> contactListData;
	/**
	 * Becomes true on the first onResume, so later resumes do not reload the list.
	 */
	private Boolean isLoadingData = false;
	/**
	 * Only message code the handler acts on: it hides the progress bar, pushes contactListData to
	 * the adapter and stops the header and footer.
	 */
	private static final int REFRESH_VIEW = 100;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			PrintLog.printLog("页面刷新");
			switch (msg.what) {
			case REFRESH_VIEW:
				// The title view is fetched only when a "userid" extra was given, so it stays null
				// for the user's own list and the title is skipped.
				if (pullrefresh_listview_title_name != null) {
					if (getLoginConfig().getHxidString().equals(userid)) {
						pullrefresh_listview_title_name.setText("我的粉丝");
					} else {
						pullrefresh_listview_title_name.setText("TA的粉丝");
					}
				}
				t_PBar.setVisibility(View.GONE);
				myAdapter.setData(contactListData);
				onLoad("刚刚");
				break;

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		httpGetContactList = new HttpGetContactList();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pullrefresh_listview);
		if (this.getIntent().getStringExtra("userid") != null) {
			userid = this.getIntent().getStringExtra("userid");
			pullrefresh_listview_title_name = (TextView) findViewById(R.id.pullrefresh_listview_title_name);
			if (getLoginConfig().getHxidString().equals(userid)) {
				pullrefresh_listview_title_name.setText("我的粉丝");
			} else {
				pullrefresh_listview_title_name.setText("TA的粉丝");
			}
			pullrefresh_listview_return_bt = (ImageView) findViewById(R.id.pullrefresh_listview_return_bt);
			pullrefresh_listview_return_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FensiListActivity.this.finish();
				}
			});
		} else {
			// Without the extra the list shows the user's own fans, and the title bar is shrunk to
			// zero height instead of being filled.
			userid = getLoginConfig().getHxidString();
			title_relativelayout = (RelativeLayout) findViewById(R.id.title_relativelayout);
			RelativeLayout.LayoutParams prLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 0);
			title_relativelayout.setLayoutParams(prLayoutParams);
		}
		initView();
		getViewdata();
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onResume() {
		// The listener is set again on every resume, after initView has already set it once.
		mListView.setXListViewListener(this);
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
		mListView = (XListView) findViewById(R.id.tieziListView);
		// The list starts hidden, and the progress bar stays visible until the first load ends.
		mListView.setVisibility(View.GONE);
		mListView.setDividerHeight(1);
		mListView.setPadding(0, 0, 0, 0);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		myAdapter = new ContactListAdpter(this, mListView);
		contactListData = new ArrayList<JSONObject>();
		myAdapter.setData(contactListData);
		mListView.setAdapter(myAdapter);
		mListView.setXListViewListener(this);
		t_PBar = (ProgressBar) findViewById(R.id.t_PBar);
	}

	/** 获取数据 */
	public void getViewdata() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Always asks for page 1 with offset rows (20), so a pull-down refresh
					// replaces the list and resets pageNo. For example, 45 fans shown after two
					// load-mores become 20 again.
					List<JSONObject> ListData = httpGetContactList.getContactList(Urldata.Fan_list, httpGetContactList.createJSONObject(userid, 1, offset));
					// The "nothing here" toast appears only when both the server reply and the
					// current list are empty; an empty reply over shown rows goes to the "up to
					// date" branch and keeps them.
					if (ListData.size() <= 0 && contactListData.size() <= 0) {// 没有任何数据
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								onLoad("");
								showToast("什么都没有");
								t_PBar.setVisibility(View.GONE);
							}
						});
					} else {
						if (ListData.size() > 0) {
							// onCreate and the first onResume both load: each replaces the list whole,
							// on the main thread, where REFRESH_VIEW copies it into the adapter.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									pageNo = 1;
									contactListData.clear();
									contactListData.addAll(ListData);
								}
							});
							// Queued after the runnable above on the same handler, so the adapter
							// sees the list only once it has been replaced.
							mHandler.sendEmptyMessage(REFRESH_VIEW);
						} else {	//	服务器返回空数据
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									onLoad("");
									t_PBar.setVisibility(View.GONE);
									showToast("已经是最新了");
								}
							});
						}
					}

				} catch (final Exception e) {
					// A failed request only hides the progress bar and ends the pull animation,
					// leaving any rows already shown.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							t_PBar.setVisibility(View.GONE);
							onLoad("");
						}
					});
					e.printStackTrace();
				}

			}
		}).start();
	}

	@SuppressWarnings("deprecation")
	private void onLoad(String str) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(str);
	}

	@Override
	public void onRefresh() {
		// A pull-down refresh runs the same page-1 load as onCreate.
		getViewdata();
	}

	@Override
	public void onLoadMore() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The next page is asked for; pageNo is raised only when its rows are added, so an
					// empty or failed page is asked for again on the next load-more.
					List<JSONObject> ListData = httpGetContactList.getContactList(Urldata.Fan_list, httpGetContactList.createJSONObject(userid, pageNo + 1, offset));
					// With offset 20, after page 1 this asks for page 2; an empty reply keeps
					// pageNo at 1 and only shows "no more".
					if (ListData.size() <= 0) {// 访问服务器最后一页
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								onLoad("");
								showToast("没有更多了");
							}
						});
					} else {
						// New rows are appended, not replaced, on the main thread; REFRESH_VIEW then
						// hands the whole list to the adapter again.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// Raised on the main thread together with the append: a full page
								// 2 of 20 rows gives pageNo 2 and 40 rows.
								pageNo++;
								contactListData.addAll(ListData);
							}
						});
						mHandler.sendEmptyMessage(REFRESH_VIEW);
					}
				} catch (Exception e) {
					// A failed request gets the same "no more" toast as an empty page and leaves
					// pageNo unchanged.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							onLoad("");
							showToast("没有更多了");
						}
					});
					e.printStackTrace();
				}
			}
		}).start();
	}
}
