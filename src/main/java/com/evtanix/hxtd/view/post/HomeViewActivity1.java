/*
 * Home feed: a list of posts with pull-to-refresh and bottom loading, plus buttons that open the
 * search popup and the posting screen. getViewData, onRefresh and onLoadMore each fetch up to
 * offset posts on a worker thread and post the list change to mHandler on the UI thread. Refresh
 * replaces the list with the newest page, and load-more appends the page that follows maxid.
 * mHandler is also registered with the application under "HomeViewActivity1", and a message with
 * what 100 scrolls the list to its top. The list is hidden on pause and shown again on resume.
 */
package com.evtanix.hxtd.view.post;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evtanix.hxtd.HXApplication;
import com.evtanix.hxtd.R;
import com.evtanix.hxtd.activity.BaseActivity;
import com.evtanix.hxtd.data.PostsData;
import com.evtanix.hxtd.http.HttpGetPostData;
import com.evtanix.hxtd.mycontrols.pullrefresh.XListView;
import com.evtanix.hxtd.tools.printlog.PrintLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面有拼游和无拼游的帖子内容
 * 
 */
@SuppressLint("HandlerLeak")
public class HomeViewActivity1 extends BaseActivity implements XListView.IXListViewListener {
	
	private XListView mListView;

	private PostMyAdapter myAdapter;

	// 获取最新帖子id
	public int maxid = 0;
	/**
	 * sinceId is the ptId of the first post in the list; maxid is that of the last and is sent by
	 * load-more.
	 */
	public int sinceId = 0;

	// 每次加载个数
	public int offset = 10;

	// 帖子数据
	private List<PostsData> PostsDatalist;

	public LayoutInflater inflater;
	
	public RelativeLayout homeview_post_bt;
	public RelativeLayout findpost_bt;
	
	public HttpGetPostData httpGetPostData;

	public int bitmapwidth;
	
	Bitmap bitmap ;
	
	public boolean getdata = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		HXApplication myApplication = (HXApplication) getApplication();
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		// Same width formula as the search result screen; it must be set before initView, because
		// the adapter is built with it.
		bitmapwidth = (wm.getDefaultDisplay().getWidth()-100)/3;
		
		setContentView(R.layout.home_view_activity1);
		httpGetPostData = new HttpGetPostData();
		
		initView();
		getViewData();
		
		// Registered after initView, so any message handled here finds mListView already set.
		myApplication.addMapActivity("HomeViewActivity1", this, mHandler);
	}

	
	@Override
	public void onPause() {
		mListView.setVisibility(View.GONE);
		super.onPause();
	}

	@Override
	public void onResume() {
		// 监听
		mListView.setVisibility(View.VISIBLE);
		// The listener is set again on every resume, which is harmless because it is the same
		// activity each time.
		mListView.setXListViewListener(this);
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Messages with a what other than 100 are ignored.
	 */
	public Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 回到列表顶部
				case 100:
					mListView.requestFocusFromTouch();
					mListView.setSelection(0);
					break;
				default:
					break;
				}
			}
		};

	// 初始化布局 设定元素
	@Override
	public void initView() {
		// 获取listview,并打开底部加载
		mListView = (XListView) findViewById(R.id.homeListView);
		mListView.setVisibility(View.GONE);
		mListView.setPullLoadEnable(true);

		// 关联adapter
		myAdapter = new PostMyAdapter(this, mListView,mHandler, bitmapwidth);
		PostsDatalist = new ArrayList<PostsData>();

		myAdapter.setData(PostsDatalist);
		mListView.setAdapter(myAdapter);

		mListView.setXListViewListener(this);

		findpost_bt = (RelativeLayout) findViewById(R.id.findpost_bt);
		homeview_post_bt = (RelativeLayout) findViewById(R.id.homeview_post_bt);
		findpost_bt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Each tap builds a new popup, shown centred in the window that holds the tapped
				// view.
				new FindFriendPopupWindow(HomeViewActivity1.this).showAtLocation(v, Gravity.CENTER,0, 0);
			}
		});
		
	

		homeview_post_bt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeViewActivity1.this,PostingActivity.class));
			}
		});

		
	}


	// 获取页面数据
	public void getViewData() {
		
		new Thread(){
			
			@Override
			public void run() {
				
				try {

					List<PostsData> datas = httpGetPostData.getHomeViewListPostData(0,
							0, offset);
					// The cursors come from the first page; an empty result throws at get(0),
					// and the list then stays hidden. The list is filled on the UI thread.
					sinceId = datas.get(0).getPtId();
					maxid = datas.get(datas.size() - 1)
							.getPtId();
					
					mHandler.post(new Runnable(){
						@Override
						public void run() {
							PostsDatalist.addAll(datas);
							myAdapter.setData(PostsDatalist);
							mListView.setVisibility(View.VISIBLE);
						}
					});
					
				}catch(Exception e){
					e.printStackTrace();
				}
					
			
				
			}
		}.start();
		
	}

	private void onLoad(String refreshTime) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(refreshTime);
	}

	// 刷新
	@Override
	public void onRefresh() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					// Refresh always asks for the first page, with 0 for both cursors.
					final List<PostsData> Datalist = httpGetPostData
							.getHomeViewListPostData(0, 0, offset);

					PrintLog.printLog("获取数据Datalist:" + Datalist.size());
					
					// An empty page leaves the current list as it is and only ends the refresh
					// indicator.
					if (Datalist.size() <= 0) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								onLoad("已经是最新");
							}
						});
					} else {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// Clearing before adding replaces the feed rather than merging it;
								// the cursors are then reset from the new first and last posts.
								PostsDatalist.clear();
						
								PostsDatalist.addAll(Datalist);

								sinceId = PostsDatalist.get(0).getPtId();
								maxid = PostsDatalist.get(
										PostsDatalist.size() - 1).getPtId();

								myAdapter.setData(PostsDatalist);
								onLoad("刚刚");
							}
						});

					}
				} catch (Exception e) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							onLoad("已经是最新");
						}
					});

					e.printStackTrace();
				}
			}
		}).start();

	}

	// 加载
	@Override
	public void onLoadMore() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					// Requests the page after the current last post; sinceId is not sent.
					List<PostsData> moreDatalist = httpGetPostData
							.getHomeViewListPostData(0, maxid, offset);

					if (moreDatalist.size() > 0) {

						mHandler.post(new Runnable() {

							@Override
							public void run() {
								for (PostsData postsData : moreDatalist) {
									// Appended on the UI thread, where the adapter reads the list.
									PostsDatalist.add(postsData);
								}

								// Only maxid moves forward here; sinceId keeps the value from the
								// last refresh or first load.
								maxid = PostsDatalist.get(PostsDatalist.size() - 1)
										.getPtId();
							}
						});

					} else {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								// On an empty page, onLoad runs here and again in the runnable
								// below, because that runnable is posted on both paths.
								myAdapter.notifyDataSetChanged();
								onLoad("刚刚");
								Toast.makeText(HomeViewActivity1.this,"没有更多了", Toast.LENGTH_SHORT).show();
							}
						});

					}
					// The handler runs posted runnables in order, so setData here comes after the
					// append above and refreshes the list with the new posts.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							myAdapter.setData(PostsDatalist);
							onLoad("刚刚");

						}
					});
				} catch (Exception e) {

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							onLoad("已经是最新");
						}
					});

					e.printStackTrace();
				}
			}
		}).start();

	}
	
	
	
	
}
