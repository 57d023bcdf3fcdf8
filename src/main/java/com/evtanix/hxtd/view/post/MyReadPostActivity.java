/*
 * Shows the signed-in user's recently read posts in a pull-to-refresh list. Pages are fetched on
 * worker threads, and every result is applied on the main thread through mHandler. onCreate reads
 * the user id, builds the views and starts the first load; pull-down repeats the first-page
 * request, and pull-up asks for the page after maxId. PostsDatalist is the one list shared with
 * the adapter, and sinceId and maxId follow its first and last items.
 */
package com.evtanix.hxtd.view.post;

import com.evtanix.hxtd.data.Urldata;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtanix.hxtd.R;
import com.evtanix.hxtd.activity.BaseActivity;
import com.evtanix.hxtd.data.PostsData;
import com.evtanix.hxtd.http.HttpGetPostData;
import com.evtanix.hxtd.mycontrols.pullrefresh.XListView;

import java.util.ArrayList;
import java.util.List;

/*
 * 帖子操作
 */
public class MyReadPostActivity extends BaseActivity implements XListView.IXListViewListener{
	private List<PostsData> PostsDatalist;
	public HttpGetPostData httpGetPostData;
	private ProgressBar t_PBar;
	private XListView mListView;
	public int bitmapwidth;
	
	public int userId=0;
	/**
	 * maxId is the colId of the last loaded post and is sent as the cursor on load more; offset is
	 * sent as the last request argument on every load.
	 */
	public int maxId=0;
	public int sinceId=0;
	public int offset=10;
	
	private PostMyAdapter myAdapter;
	/*
	 * 页面顶部自定义标题
	 *  左边返回
	 */
	public ImageView pullrefresh_listview_return_bt;
	//标题
	public TextView pullrefresh_listview_title_name;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.pullrefresh_listview);
		httpGetPostData = new HttpGetPostData();
		// The login id must be a decimal integer, or Integer.parseInt throws NumberFormatException
		// and onCreate fails.
		userId = Integer.parseInt(getLoginConfig().getHxidString());		
		// initView must run before getViewdata, because the worker's callbacks use mListView,
		// myAdapter, PostsDatalist and t_PBar.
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
		pullrefresh_listview_title_name = (TextView)findViewById(R.id.pullrefresh_listview_title_name);
		pullrefresh_listview_title_name.setText("最近浏览");
		pullrefresh_listview_return_bt = (ImageView)findViewById(R.id.pullrefresh_listview_return_bt);
		pullrefresh_listview_return_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	
		mListView = (XListView) findViewById(R.id.tieziListView);
		mListView.setVisibility(View.GONE);
		mListView.setPullLoadEnable(true);
		
		myAdapter = new PostMyAdapter(MyReadPostActivity.this, mListView,mHandler,bitmapwidth);
		// The adapter holds this same list object, so the later clear, addAll and add calls change
		// what it shows once it is told to update.
		PostsDatalist = new ArrayList<PostsData>();
		myAdapter.setData(PostsDatalist);
		mListView.setAdapter(myAdapter);
		mListView.setXListViewListener(this);
		mListView.setVisibility(View.GONE);
		t_PBar = (ProgressBar) findViewById(R.id.t_PBar);
	}
	
	@Override
	public void getViewdata() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final List<PostsData> postsDatas = httpGetPostData.getListCollectionPostData(Urldata.USER_READ, 
																httpGetPostData.RequestUserRelatedPostJSONObject(userId, 0, 0, offset));
					// Nothing returned and nothing shown gives an empty message; new rows replace
					// the list; nothing returned while rows are shown keeps them and reports they
					// are current.
					if(postsDatas.size()<=0 && PostsDatalist.size()<=0){
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								onLoad("");
								t_PBar.setVisibility(View.GONE);
								showToast("什么都没有");
							}
						});
				    }else if(postsDatas.size()>0){
				    	// The list is replaced on the main thread, before handleMessage hands it to
				    	// the adapter there.
				    	mHandler.post(new Runnable() {
							@Override
							public void run() {
								PostsDatalist.clear();
								PostsDatalist.addAll(postsDatas);
							}
						});
						// The what-0 message runs after the runnable posted above, because both go
						// through the same main-thread queue in order.
						mHandler.sendEmptyMessage(0);
					}else{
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
					e.printStackTrace();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							onLoad("");
							t_PBar.setVisibility(View.GONE);
							showToast("获取用户最近浏览列表失败");
						}
					});
				}
			}
		}).start();
	}
	
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				t_PBar.setVisibility(View.GONE);
				myAdapter.setData(PostsDatalist);
				// With posts of colId 30, 25 and 18, sinceId becomes 30 and maxId becomes 18, the
				// cursor for the next load more.
				if(PostsDatalist.size()>0){
					sinceId = PostsDatalist.get(0).getColId();
					maxId = PostsDatalist.get(PostsDatalist.size()-1).getColId();
				}else{
					sinceId = 0;
					maxId = 0;
				}
				onLoad("");
				break;
			}
		};
	};
	
	/** 刷新动作 **/
	@Override
	public void onRefresh() {
		getViewdata();
	}
	/**
	 * 加载更多动作
	 */
	@Override
	public void onLoadMore() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<PostsData> moreDatalist = httpGetPostData.getListCollectionPostData(Urldata.USER_READ, 
														httpGetPostData.RequestUserRelatedPostJSONObject(userId, maxId, 0, offset));
					// The append and the maxId update are posted before the setData runnable
					// below, so setData sees the grown list.
					if(moreDatalist.size()>0){
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								for (PostsData postsData : moreDatalist) {
									PostsDatalist.add(postsData);
								}
								// A list ending at colId 18 plus a page ending at 9 moves maxId to
								// 9, so the next pull-up continues after 9.
								maxId = PostsDatalist.get(PostsDatalist.size()-1).getColId();
							}
						});
					}else{
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								myAdapter.notifyDataSetChanged();
								onLoad("");
								showToast("没有更多了");
							}
						});
					}
					// Runs on every path without an exception, so an empty page also rebinds the
					// list and stops the indicators a second time.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							myAdapter.setData(PostsDatalist);
							onLoad("");
						}
					});
				} catch (Exception e) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							myAdapter.notifyDataSetChanged();
							onLoad("");
							showToast("没有更多了");
						}
					});
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Stops both the refresh and the load-more indicators, whichever one started, and sets an
	 * empty refresh-time label.
	 */
	private void onLoad(String refreshTime) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(refreshTime);
	}


	
}
