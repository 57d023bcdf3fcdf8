/*
 * Shows one user's posts or collected posts in a pull-to-refresh list. It reuses MyPostActivity's
 * onCreate, fields and adapter, but replaces the loading logic. The parent's onCreate calls the
 * initView and getViewdata overrides here, so the list, the request URI and the title are set
 * before the first fetch starts. Each request runs on a new thread and posts its results to
 * mHandler, which applies list changes on the thread that built the activity. The sinceId and
 * maxid cursors come from getColId of the first and last items, where the parent uses getPtId.
 */
package com.evtanix.hxtd.view.post;

import com.evtanix.hxtd.data.Urldata;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtanix.hxtd.R;
import com.evtanix.hxtd.data.PostsData;
import com.evtanix.hxtd.mycontrols.pullrefresh.XListView;
import com.evtanix.hxtd.tools.printlog.PrintLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 
* @ClassName: MyCollectionPostActivity 
* @Description: 用户收藏或拼游的界面
*
 */
public class MyCollectionPostActivity extends MyPostActivity implements   XListView.IXListViewListener {
	
	/**
	 * Declared again here, hiding the parent's handler, so the adapter built in initView and every
	 * thread below use this one. Message 0 is queued behind the posted clear-and-addAll of a
	 * refresh, so it sees the new list. Items with ids 30, 29, 28 give sinceId 30 and maxid 28.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				t_PBar.setVisibility(View.GONE);
				myAdapter.setData(PostsDatalist);
				if(PostsDatalist.size()>0){
					sinceId = PostsDatalist.get(0).getColId();
					// 修改maxid
					maxid = PostsDatalist.get(PostsDatalist.size() - 1).getColId();
					PrintLog.printLog("我的收藏maxid:"+maxid);
				}else{
					sinceId = 0;
					maxid = 0;
				}
				onLoad("");
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Same setup as the parent's initView, except that the adapter receives this class's mHandler.
	 * The isshouchang extra picks both the request URI and the title, and comparing the login hxid
	 * string with the userid extra picks the "my" or "TA" title.
	 */
	public void initView(){
		userId = getIntent().getIntExtra("userid", 0);
		String hxidstr = getLoginConfig().getHxidString();
		if (hxidstr.equals(userId + "")) {
			isShowshanchu =true;
		}
	    isshouchang = getIntent().getBooleanExtra("isshouchang", false);
	    pullrefresh_listview_title_name = (TextView) findViewById(R.id.pullrefresh_listview_title_name);
	    if(!isshouchang){
	    	uriStr = Urldata.user_post;//用户相关拼游返回列表
			if (hxidstr.equals(userId + "")) {
				pullrefresh_listview_title_name.setText("我的拼游");
			}
			else {
				pullrefresh_listview_title_name.setText("TA的拼游");
			}
	    }else{
	    	uriStr = Urldata.Collect_list;//返回收藏拼游列表
			if (hxidstr.equals(userId + "")) {
				pullrefresh_listview_title_name.setText("我的收藏");
			}
			else {
				pullrefresh_listview_title_name.setText("TA的收藏");
			}
	    }
		
	    pullrefresh_listview_return_bt = (ImageView) findViewById(R.id.pullrefresh_listview_return_bt);
	    pullrefresh_listview_return_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	    mListView = (XListView) findViewById(R.id.tieziListView);
	    mListView.setVisibility(View.GONE);
	    mListView.setPullLoadEnable(true);
		
		myAdapter = new UserRelatedPostAdapter(this, mListView, mHandler,
				bitmapwidth, isShowshanchu,isshouchang);// 设置适配器
		PostsDatalist = new ArrayList<PostsData>();
		myAdapter.setData(PostsDatalist);
		mListView.setAdapter(myAdapter);
		mListView.setXListViewListener(this);
		mListView.setVisibility(View.GONE);
		t_PBar = (ProgressBar) findViewById(R.id.t_PBar);
	}
	/**
	 * Sends the current maxid and sinceId. With no result and nothing shown, it stops the
	 * indicators and returns. A non-empty result replaces the list. An empty result over an
	 * existing list only reports that it is already newest.
	 */
	public void getViewdata() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
			
					List<PostsData> listPostData = httpGetPostData
							.getListCollectionPostData(
									uriStr,
									httpGetPostData
											.RequestUserRelatedPostJSONObject(
													userId, maxid, sinceId,
													offset));// 获取json数据
					if (listPostData.size() <= 0
							&& PostsDatalist.size() <= 0) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								onLoad("");
								t_PBar.setVisibility(View.GONE);
								showToast("什么都没有");
							}
						});
						return;
					}

					if (listPostData.size() > 0) {

						// A refresh replaces the whole list rather than merging, so earlier
						// load-more pages are dropped; on the main thread, where the adapter reads it.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								PostsDatalist.clear();
								PostsDatalist.addAll(listPostData);
							}
						});
						// Must follow the post above, because message 0 reads PostsDatalist and
						// the list is filled only once that runnable has run from the same queue.
						mHandler.sendEmptyMessage(0);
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
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							onLoad("");
							t_PBar.setVisibility(View.GONE);
							showToast("获取用户收藏列表失败");
						}
					});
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
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<PostsData> listPostData = httpGetPostData.getListCollectionPostData(uriStr,
							httpGetPostData.RequestUserRelatedPostJSONObject(userId, maxid, 0,
									offset));// 获取json数据

					if (listPostData.size() > 0) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								for (PostsData postsData : listPostData) {
									PostsDatalist.add(postsData);
								}
								// The list cannot be empty here, since at least one item was just
								// appended; the cursor moves to that new last item for the next
								// load-more.
								maxid = PostsDatalist.get(PostsDatalist.size() - 1).getColId();
								// 修改maxid
								PrintLog.printLog("我的收藏maxid:"+maxid);
							}
						});
					} else {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								myAdapter.notifyDataSetChanged();
								onLoad("");
								showToast("没有更多了");
							}
						});
					}

					// Queued after either branch above, so on a non-empty page it runs after the
					// append and hands the longer list to the adapter.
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
	 * Stops both the pull-down and pull-up animations, because callers do not track which gesture
	 * started the load.
	 */
	private void onLoad(String refreshTime) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(refreshTime);
	}

}
