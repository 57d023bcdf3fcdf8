/*
 * Shows the results of a travel-partner search. It reads destination, origin and start date from
 * the launching intent, fetches a first page of posts on a worker thread, and appends later pages
 * when the list's bottom load fires. Network calls run on plain threads, while changes to the
 * shared post list and the views are posted through mHandler to the UI thread. After each fetch
 * the cursors are reset from the first and last post, and load-more sends maxid to ask for the
 * next page. Pull-to-refresh is switched off, and onRefresh does nothing.
 */
package com.evtanix.hxtd.view.post;

import com.evtanix.hxtd.data.Urldata;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtanix.hxtd.R;
import com.evtanix.hxtd.activity.BaseActivity;
import com.evtanix.hxtd.data.PostsData;
import com.evtanix.hxtd.http.HttpGetPostData;
import com.evtanix.hxtd.mycontrols.pullrefresh.XListView;
import com.evtanix.hxtd.tools.printlog.PrintLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页找拼结果Activity
 * 
 */
public class FindFriendActivity extends BaseActivity implements
		XListView.IXListViewListener {

	/**
	 * Created while the activity is constructed on the main thread, so the runnables posted here
	 * run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	private XListView mListView;

	private PostMyAdapter myAdapter;

	// 我的userid
	public int userId = 0;

	// 获取最新帖子id
	public int maxid = 0;
	/**
	 * sinceId holds the ptId of the first post in the list and maxid that of the last; both start
	 * at 0, so the first request carries zeros.
	 */
	public int sinceId = 0;

	// 每次加载个数
	private int offset = 5;

	// 帖子数据
	private List<PostsData> PostsDatalist;

	/**
	 * Assigned in onCreate before initView and getViewdata, both of which use it.
	 */
	HttpGetPostData httpGetPostData;

	/**
	 * Width handed to the adapter, computed once in onCreate from the display width.
	 */
	public int bitmapwidth;

	private ProgressBar t_PBar;
	public TextView pullrefresh_listview_title_name;
	private ImageView pullrefresh_listview_return_bt;
	private TextView xianshinull;

	// 搜索条件
	private String to;
	private String from;
	private String startDate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		httpGetPostData = new HttpGetPostData();

		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// For example, a 1080-pixel-wide display gives (1080 - 100) / 3 = 326 with integer
		// division.
		bitmapwidth = (wm.getDefaultDisplay().getWidth() - 100) / 3;

		setContentView(R.layout.pullrefresh_listview);
		// initView must run first: getViewdata reads userId, to, from and startDate and fills the
		// list and adapter that initView sets up.
		initView();
		getViewdata();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void initView() {
		pullrefresh_listview_title_name = (TextView) findViewById(R.id.pullrefresh_listview_title_name);
		pullrefresh_listview_title_name.setText("找伴结果");

		xianshinull = (TextView) findViewById(R.id.xianshinull);

		pullrefresh_listview_return_bt = (ImageView) findViewById(R.id.pullrefresh_listview_return_bt);
		pullrefresh_listview_return_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		t_PBar = (ProgressBar) findViewById(R.id.t_PBar);

		mListView = (XListView) findViewById(R.id.tieziListView);
		// The list stays hidden until a non-empty first page arrives; on an empty page or an error
		// it stays hidden and the message text is shown instead.
		mListView.setVisibility(View.GONE);
		// 关闭下拉刷新
		mListView.setPullRefreshEnable(false);
		// 打开底部加载
		mListView.setPullLoadEnable(true);

		// The adapter is given the same list instance that later fetches append to, and setData is
		// called again after each change.
		myAdapter = new PostMyAdapter(this, mListView, mHandler, bitmapwidth);
		PostsDatalist = new ArrayList<PostsData>();

		myAdapter.setData(PostsDatalist);
		mListView.setVisibility(View.GONE);
		mListView.setAdapter(myAdapter);
		mListView.setXListViewListener(this);

		// The login id string must be numeric, or parseInt throws and creation stops here.
		userId = Integer.parseInt(getLoginConfig().getHxidString());

		// getStringExtra returns null for any extra the caller did not supply, and that value is
		// passed on unchanged to the search request.
		to = getIntent().getStringExtra("to");
		from = getIntent().getStringExtra("from");
		startDate = getIntent().getStringExtra("startDate");
		PrintLog.printLog("搜索userId:" + userId + "to:" + to + "from:"
				+ from + "startDate:" + startDate);


	}

	// 获取页面数据
	@Override
	public void getViewdata() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {

					List<PostsData> postsDatas = httpGetPostData
							.getListPostData2(
									Urldata.search_url,
									httpGetPostData.searchRequestJSONObject(
											userId, to, from, startDate,
											maxid, sinceId, offset));

					// An empty page and a thrown exception both end the same way: the progress bar
					// is hidden and the "nothing found" message is shown.
					if (postsDatas.size() <= 0) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								t_PBar.setVisibility(View.GONE);
								xianshinull
										.setText("没有找到相关拼游信息,赶紧发一个让更多的人来找你。");
								xianshinull.setVisibility(View.VISIBLE);

							}
						});

					} else {

						mHandler.post(new Runnable() {
							@Override
							public void run() {
								PostsDatalist.addAll(postsDatas);
								// For example, a page with ptIds 40, 39 and 38 gives sinceId 40
								// and maxid 38.
								sinceId = PostsDatalist.get(0).getPtId();
								maxid = PostsDatalist.get(
										PostsDatalist.size() - 1).getPtId();
								t_PBar.setVisibility(View.GONE);
								myAdapter.setData(PostsDatalist);
								mListView.setVisibility(View.VISIBLE);
							
								sinceId = PostsDatalist.get(0).getPtId();
								maxid = PostsDatalist.get(
										PostsDatalist.size() - 1).getPtId();
							}
						});

					}

				} catch (Exception e) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							t_PBar.setVisibility(View.GONE);
							xianshinull
									.setText("没有找到相关拼游信息,赶紧发一个让更多的人来找你。");
							xianshinull.setVisibility(View.VISIBLE);
						}
					});

				}

			}
		}).start();

	}

	/**
	 * Ends both the refresh and the load-more indicators, whichever is active, and sets the
	 * refresh time text.
	 */
	private void onLoad(String refreshTime) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(refreshTime);
	}

	// 刷新
	@Override
	public void onRefresh() {

	}

	// 加载
	@Override
	public void onLoadMore() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					// Load-more sends the current maxid and 0 for sinceId, asking for posts after
					// the last one shown.
					List<PostsData> postsDatas = httpGetPostData
							.getListPostData2(
									Urldata.search_url,
									httpGetPostData.searchRequestJSONObject(
											userId, to, from, startDate,
											maxid, 0, offset));
	
					// These cursors come from the list as it stands before the new page is added;
					// the UI-thread runnable recomputes them after appending.
					sinceId = PostsDatalist.get(0).getPtId();
					maxid = PostsDatalist.get(PostsDatalist.size() - 1)
							.getPtId();
					// An empty page ends the loading state and shows a "no more" toast; the list
					// is left unchanged.
					if (postsDatas.size() <= 0) {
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
								// Appended on the UI thread, where the adapter reads the list.
								PostsDatalist.addAll(postsDatas);
								myAdapter.setData(PostsDatalist);
								sinceId = PostsDatalist.get(0).getPtId();
								maxid = PostsDatalist.get(
										PostsDatalist.size() - 1).getPtId();
								onLoad("");
							}
						});

					}
				} catch (Exception e) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							onLoad("");
							showToast("没有更多了");
						}
					});

				}
			}

		}).start();
	}

}
