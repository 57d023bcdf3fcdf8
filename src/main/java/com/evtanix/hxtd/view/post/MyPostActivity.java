/*
 * Shows the posts related to one user, or that user's collected posts, in a pull-to-refresh list
 * backed by UserRelatedPostAdapter. onCreate sizes thumbnails from the screen width, creates the
 * HTTP helper and inflates the layout. It then calls initView before getViewdata, because the
 * fetch needs the uriStr, userId and list built there. Pull-down reruns getViewdata and pull-up
 * runs onLoadMore; both fetch on a new thread and post every list and UI change to mHandler. The
 * sinceId and maxid fields carry the first and last item ids between requests.
 */
package com.evtanix.hxtd.view.post;

import com.evtanix.hxtd.data.Urldata;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.util.ArrayList;
import java.util.List;

/** * 
* @ClassName: com.evtanix.hxtd.view.post.MyPostActivity 
* @Description: 用户拼游的界面
*
 */
public class MyPostActivity extends BaseActivity implements XListView.IXListViewListener {
	/**
	* @Fields mListView : 下拉刷新布局
	*/
	public XListView mListView;

	/**
	 * Built in initView together with mHandler, so it is null until initView has run.
	 */
	UserRelatedPostAdapter myAdapter;

	public TextView pullrefresh_listview_title_name;
	public ImageView pullrefresh_listview_return_bt;
	/**
	* @Fields PostsDatalist : 所有帖子数据
	*/
	public List<PostsData> PostsDatalist;
	/**
	* @Fields t_PBar : 初始化加载数据的进度条
	*/
	public ProgressBar t_PBar;
	/**
	 * Created in onCreate before getViewdata starts its thread, which reads this field.
	 */
	public HttpGetPostData httpGetPostData;

	/**
	* @Fields uriStr : uri连接地址
	*/
	public String uriStr;
	
	/**
	* @Fields userId : 用户ID
	*/
	public int userId = 0;
	/**
	* @Fields maxid : 列表最后一条的ID
	*/
	public int maxid = 0;

	/**
	* @Fields sinceId : 列表第一条的ID
	*/
	public int sinceId = 0;
	
	/**
	 * Passed unchanged as the last argument of every request built here, and never changed in this
	 * class.
	 */
	public int offset = 5;

	/**
	 * Must be set before initView, because the adapter receives a copy of the value when it is
	 * constructed.
	 */
	public int bitmapwidth;
	
	private String shanchuUri = "";
	
	public boolean isshouchang;
	
	/**
	 * Set true only when the viewed user is the logged-in one. It is passed to the adapter by
	 * value, so later changes do not reach it.
	 */
	public boolean isShowshanchu =false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 屏幕大小
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		 int screenWidth = wm.getDefaultDisplay().getWidth();
	     // For example, a 1080-pixel-wide screen gives (1080 - 100) / 3 = 326 after integer
	     // division.
	     bitmapwidth = (screenWidth - 100) / 3;
		httpGetPostData = new HttpGetPostData();
		setContentView(R.layout.pullrefresh_listview);
		initView();
		getViewdata();
		

	}
	@Override
	protected void onStop(){
		super.onStop();
	}

	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	/**
	 * A missing userid extra gives 0 and a missing isshouchang extra gives false. The flag chooses
	 * between the user-post and collect-list URIs, and the "my" or "TA" title depends on whether
	 * the login hxid string equals userId written in decimal.
	 */
	public void initView() {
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
		
		// mHandler is a field initializer, so it already exists here even though it is declared
		// further down the class.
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
	 * Sends the current maxid and sinceId. A non-empty result replaces the list. An empty one
	 * reports either that nothing exists or that the list is already newest, depending on whether
	 * anything is shown.
	 */
	public void getViewdata() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
			
					List<PostsData> listPostData = httpGetPostData
							.getListPostData2(
									uriStr,
									httpGetPostData
											.RequestUserRelatedPostJSONObject(
													userId, maxid, sinceId,
													offset));// 获取json数据

					if (listPostData.size() > 0) {
						// A successful refresh replaces the list with the newest page, discarding
						// load-more pages, on the main thread where the adapter reads the list.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								PostsDatalist.clear();
								PostsDatalist.addAll(listPostData);
							}
						});
						// Sent after the post so that message 0, handled later from the same
						// queue, sees the refilled list.
						mHandler.sendEmptyMessage(0);
					} 
					else {
						// 没有任何帖子
						if (listPostData.size() <= 0 && PostsDatalist.size() <= 0) {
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
							showToast("获取用户拼游列表失败");
						}
					});
				}
			}
		}).start();
	}

	private void onLoad(String refreshTime) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(refreshTime);
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		// Message 0 is the only case handled. It hides the progress bar, rebinds the list and
		// resets the cursors from getPtId: ids 30, 29, 28 give sinceId 30 and maxid 28, and an
		// empty list resets both to 0.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				t_PBar.setVisibility(View.GONE);
				myAdapter.setData(PostsDatalist);
				if(PostsDatalist.size()>0){
					sinceId = PostsDatalist.get(0).getPtId();
					// 修改maxid
					maxid = PostsDatalist.get(PostsDatalist.size() - 1).getPtId();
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
	public void onRefresh() {
		getViewdata();
	}

	/**
	 * Sends the current maxid with sinceId fixed at 0, and appends the result instead of replacing
	 * the list.
	 */
	@Override
	public void onLoadMore() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<PostsData> listPostData = httpGetPostData.getListPostData2(uriStr,
							httpGetPostData.RequestUserRelatedPostJSONObject(userId, maxid, 0,
									offset));// 获取json数据

					if (listPostData.size() > 0) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								for (PostsData postsData : listPostData) {
									PostsDatalist.add(postsData);
								}
								// The list is non-empty here because items were just appended; the
								// next load-more continues from this new last id.
								maxid = PostsDatalist.get(PostsDatalist.size() - 1).getPtId();
								// 修改maxid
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

					// Queued after either branch, so after a non-empty page it runs once the
					// append is done and rebinds the longer list.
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

}
