/*
 * Shows a paged, pull-to-refresh list of the users one user follows, fetched as JSON objects from
 * the follow-list endpoint. The user id comes from the "userid" intent extra when present;
 * otherwise it is the logged-in account, and the title bar is collapsed. Refresh and load-more
 * each run the HTTP call on a new thread, then post a runnable to mHandler that changes
 * contactListData and pageNo, and send REFRESH_VIEW, which rebinds the adapter and stops the
 * list's header and footer animations. pageNo and contactListData are changed only inside
 * runnables posted to mHandler.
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

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class GuanZhuListActivity extends BaseActivity implements XListView.IXListViewListener{
	
	/**
	 * Message code sent after a posted runnable has merged new rows. Both go through the same
	 * queue, so the rebind sees the merged data.
	 */
	private static final int REFRESH_VIEW = 100;
	private ProgressBar t_PBar;
	ContactListAdpter myAdapter;
	private List<JSONObject> contactListData;
	private XListView mListView;
	public HttpGetContactList httpGetContactList;
	/**
	 * Last page shown. Refresh resets it to 1, and load-more advances it only when rows come back,
	 * so the next load-more asks for pageNo + 1.
	 */
	public int pageNo = 1;
	public int offset = 20;//每页的条数
	private Boolean isLoadingData = false;
	/**
	 * Id whose follow list is fetched. onCreate sets it before the first request.
	 */
	public   String userid;
	
	private ImageView pullrefresh_listview_return_bt;
	private RelativeLayout title_relativelayout;
	private TextView pullrefresh_listview_title_name;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		httpGetContactList=new HttpGetContactList();
		setContentView(R.layout.pullrefresh_listview);
		PrintLog.printLog("是否收到值："+getIntent().getStringExtra("userid"));
		// With an extra, the title view is looked up and kept. Later code uses its being non-null
		// to tell this mode apart.
		if(getIntent().getStringExtra("userid")!=null){
			userid=getIntent().getStringExtra("userid");
			pullrefresh_listview_title_name =  (TextView)findViewById(R.id.pullrefresh_listview_title_name); 
			// The title switches between the own-list and other-user texts by comparing the
			// logged-in hx id with userid.
			if(getLoginConfig().getHxidString().equals(userid)){
				pullrefresh_listview_title_name.setText("我的关注");
			}
			else{
				pullrefresh_listview_title_name.setText("TA的关注");
			}
			
			pullrefresh_listview_return_bt=(ImageView) findViewById(R.id.pullrefresh_listview_return_bt);
			pullrefresh_listview_return_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		else{
			// Without an extra, the logged-in user's own list is shown and the title bar is given
			// zero height.
			userid=getLoginConfig().getHxidString();
			//改变标题的高度
			title_relativelayout=(RelativeLayout) findViewById(R.id.title_relativelayout);
			RelativeLayout.LayoutParams prLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, 0);
			title_relativelayout.setLayoutParams(prLayoutParams);
		}
		// initView must run before getViewdData, because the background callbacks use mListView,
		// t_PBar and contactListData.
		initView();
		getViewdData();
		
	}

	@Override
	public void initView() {
		mListView=(XListView) findViewById(R.id.tieziListView);
		
		mListView.setVisibility(View.GONE);
		mListView.setDividerHeight(1);
		mListView.setPadding(0, 0, 0, 0);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		
		myAdapter = new ContactListAdpter(GuanZhuListActivity.this,mListView);
		contactListData = new ArrayList<JSONObject>();
		myAdapter.setData(contactListData);
		mListView.setAdapter(myAdapter);
		myAdapter.notifyDataSetChanged();
		mListView.setXListViewListener(this);
		t_PBar = (ProgressBar) findViewById(R.id.t_PBar);
	}
	/**
	 * Always requests page 1 with offset rows, and replaces the list rather than appending to it.
	 */
	public void getViewdData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					List<JSONObject> ListData = httpGetContactList.getContactList(Urldata.guanzhu_list,
							httpGetContactList.createJSONObject(userid, 1,offset));
					// Example: 0 rows back with nothing shown gives the empty toast. 0 rows back
					// with rows already shown falls to the last branch, which gives the up-to-date
					// toast. Any rows replace the list.
					if(ListData.size() <= 0 && contactListData.size() <= 0){
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								// 数据为空刷新列表，加载动画消失，toast提示没有数据
								onLoad("");
								t_PBar.setVisibility(View.GONE);
								showToast("什么都没有");
							}
						});
					}else if (ListData.size() > 0) {
						// The post is queued before the message, so clear/addAll runs before
						// REFRESH_VIEW is handled.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								pageNo = 1;
								contactListData.clear();
								contactListData.addAll(ListData);
							}
						});
						mHandler.sendEmptyMessage(REFRESH_VIEW);
					} else {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								onLoad("");
								t_PBar.setVisibility(View.GONE);
								showToast("已经是最新了");
							}
						});
					}

				} catch (Exception e) {
					// Any exception from the fetch or the size checks only stops the spinner and
					// the refresh animations, with no toast.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
								onLoad("");
								t_PBar.setVisibility(View.GONE);
						}
					});
					e.printStackTrace();
				}

			}
		}).start();
	}
	private Handler mHandler = new Handler() {

		// 当有消息发送出来的时候就执行Handler的这个方法
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				// Null when launched without the extra, so the title is then left alone.
				if (pullrefresh_listview_title_name != null) {
					if(getLoginConfig().getHxidString().equals(userid)){
						pullrefresh_listview_title_name.setText("我的关注");
					}
					else{
						pullrefresh_listview_title_name.setText("TA的关注");
					}
		        }
				t_PBar.setVisibility(View.GONE);
				myAdapter.setData(contactListData);
				// Stamps the header time text and ends whichever of refresh or load-more was
				// running.
				onLoad("刚刚");
				break;
			}
		}
	};
	/**
	 * Stops both the header and the footer, so a single call works for refresh and for load-more.
	 */
	private void onLoad(String refreshTime) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(refreshTime);
	}

	@Override
	public void onRefresh() {
		getViewdData();
	}

	@Override
	public void onLoadMore() {
			// Example: with pageNo 1 this asks for page 2. If rows arrive, pageNo becomes 2 and
			// they are appended. If none arrive, pageNo stays 1 and the next pull asks for page 2
			// again.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						List<JSONObject> ListData = httpGetContactList.getContactList(Urldata.guanzhu_list,
								httpGetContactList.createJSONObject(userid, pageNo + 1,offset));
						if (ListData.size() <= 0) {
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									onLoad("");
									showToast("没有更多了");
								}
							});
						} else {
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									pageNo = pageNo + 1;
									contactListData.addAll(ListData);
								}
							});
							mHandler.sendEmptyMessage(REFRESH_VIEW);
						}
					} catch (Exception e) {
						// A failure gives the same prompt as an empty page, and pageNo is left
						// unchanged.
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


	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
			// The list listener is registered again on every resume.
			mListView.setXListViewListener(this);
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
