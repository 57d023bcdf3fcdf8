/*
 * Shows a pull-to-refresh list of JSON user records for the city code passed in the launching
 * intent. onCreate reads that code, initView binds the list to an adapter backed by
 * contactListData, and getViewdata runs the request on a new thread. Every outcome is posted back
 * through mHandler, so the list, the progress bar and the refresh header are changed only on the
 * main thread. A pull-down calls onRefresh, which repeats the same request, and load-more is
 * turned off.
 */
package com.evtanix.hxtd.found;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtanix.hxtd.R;
import com.evtanix.hxtd.activity.BaseActivity;
import com.evtanix.hxtd.data.Urldata;
import com.evtanix.hxtd.mycontrols.pullrefresh.XListView;
import com.evtanix.hxtd.tools.basehttp.HttpReturnArrayList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalsListActivity extends BaseActivity implements XListView.IXListViewListener{
	
	private ImageView pullrefresh_listview_return_bt;
	private TextView pullrefresh_listview_title_name;
	private XListView mListView;
	/**
	 * Built during field initialisation on the main thread, so Runnables posted to it from the
	 * worker thread run on the UI thread.
	 */
	public Handler mHandler = new Handler();  
	private ProgressBar t_PBar;
	public LocalPeopleListAdpter loAdpter;
	/**
	 * This one list is handed to the adapter and refilled in place with each fetch result.
	 */
	private List<JSONObject> contactListData;
	public String cityCode;
	/**
	 * Intent extra key that callers must use for the city code; if the extra is absent, cityCode
	 * is null and org.json's put drops the key from the request.
	 */
	public static String cityCodeKEY="cityCode";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pullrefresh_listview);
		pullrefresh_listview_title_name=(TextView) findViewById(R.id.pullrefresh_listview_title_name);
		pullrefresh_listview_title_name.setText("当地的人");
		
		// Read before getViewdata, because the request body is built from it.
		cityCode=getIntent().getStringExtra(cityCodeKEY);
		
		initView();
		getViewdata();
	}

	@Override
	public void initView() {
		pullrefresh_listview_return_bt=(ImageView) findViewById(R.id.pullrefresh_listview_return_bt);
		pullrefresh_listview_return_bt.setOnClickListener(this);
		
		mListView=(XListView) findViewById(R.id.tieziListView);
		mListView.setPadding(0, 0, 0, 0);
		mListView.setDividerHeight(dip2px(1));
		// Only pull-down refresh is active; onLoadMore does nothing.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		loAdpter=new LocalPeopleListAdpter(this, mListView);
		contactListData = new ArrayList<JSONObject>();
		loAdpter.setData(contactListData);
		mListView.setAdapter(loAdpter);
		t_PBar=(ProgressBar) findViewById(R.id.t_PBar);
	}

	@Override
	public void widgetClick(View v) {
		if(v==pullrefresh_listview_return_bt){
			finish();
		}
	}
	
	@Override
	public void getViewdata() {
		// The network call runs off the main thread, and each branch posts a Runnable because
		// views and the adapter's list may only change on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The request joins the logged-in user's id from getLoginConfig with cityCode.
					final List<JSONObject> ListData=HttpReturnArrayList.getArrayList(Urldata.LOCAL_PEOPLE, 
							getLocalListJSONObject(getLoginConfig().getHxidString(),cityCode));
					// An empty result keeps the current rows and only shows a toast, so a refresh
					// that returns nothing leaves a filled list as it was.
					if(ListData.size()>0){
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// Clearing before addAll replaces the old rows rather than
								// appending to them, so repeated refreshes do not duplicate
								// entries.
								contactListData.clear();
								contactListData.addAll(ListData);
								loAdpter.setData(contactListData);
								t_PBar.setVisibility(View.GONE);
								onLoad("");
							}
						});
					}else{
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								showToast("当地的人很少");
								t_PBar.setVisibility(View.GONE);
								onLoad("");
							}
						});
					}
				} catch (Exception e) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							t_PBar.setVisibility(View.GONE);
							showToast("当地的人很少");
							onLoad("");
						}
					});
					e.printStackTrace();
				}
			}

		}).start();
	}
	
	/**
	 * Puts userId and cityCode into an object and returns what Urldata.getParameterJSONObject
	 * makes of it; if a put throws, the unwrapped object is returned instead.
	 */
	public JSONObject getLocalListJSONObject(String userId,String cityCode) {
		JSONObject job = new JSONObject();

		try {
			job.put("userId", userId);
			job.put("cityCode", cityCode);
			job =Urldata.getParameterJSONObject(job);

		} catch (JSONException e) {

			e.printStackTrace();

		}
		return job;
	}
	
	@Override
	public void onRefresh() {
		// Each pull starts a new thread, so two quick pulls run two fetches, and whichever posts
		// last decides the rows shown.
		getViewdata();
	}

	@Override public void onLoadMore() {
	}
	/**
	 * Stops both the header and footer indicators and sets the header's refresh-time label to the
	 * given text; both callers here pass an empty string.
	 */
	private void onLoad(String time) {
		// 刷新数据
		mListView.stopRefresh();
		// 加载数据完成
		mListView.stopLoadMore();
		// 配置刷新时间
		mListView.setRefreshTime(time);
	}

}
