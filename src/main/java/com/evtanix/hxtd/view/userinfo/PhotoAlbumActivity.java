/*
 * Lists a user's photo album entries in pages, with pull-to-refresh and pull-to-load-more. The
 * user id comes from the launching intent and is compared with the logged-in id. When they match,
 * the title changes and the list starts with an empty JSONObject placeholder row. getViewdata
 * reloads the first page and onLoadMore appends the page after maxId; both fetch through
 * HttpPhotoAlbum on a worker thread and apply results on the main thread through mHandler. The
 * handler is registered with the application under "PhotoAlbumActivity", and message 0 replaces
 * the list with a placeholder-only one and reloads.
 */
package com.evtanix.hxtd.view.userinfo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evtanix.hxtd.HXApplication;
import com.evtanix.hxtd.R;
import com.evtanix.hxtd.activity.BaseActivity;
import com.evtanix.hxtd.http.HttpPhotoAlbum;
import com.evtanix.hxtd.mycontrols.pullrefresh.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoAlbumActivity extends BaseActivity implements XListView.IXListViewListener{
	private XListView mListView;
	PhotoAlbumAdapter myAdapter;
	private List<JSONObject> PhotoAlbumDatalists;
	/**
	 * Album owner's id from the intent extra "userid"; -1 when the extra is absent.
	 */
	public int userId = 0;
	/**
	 * Ids of the last and first real entries of the current list; onLoadMore sends maxId as the
	 * cursor for the next page.
	 */
	public int maxId = 0;
	public int sinceId = 0;
	/**
	 * Page size passed to each fetch.
	 */
	public int offset = 5;
	public int localid;
	private TextView pullrefresh_listview_title_name;
	private ImageView pullrefresh_listview_return_bt;
	public HttpPhotoAlbum httpPhotoAlbum;
	private ProgressBar t_PBar;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				PhotoAlbumDatalists = new ArrayList<JSONObject>();
				PhotoAlbumDatalists.add(new JSONObject());
				getViewdata();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pullrefresh_listview);
		HXApplication mAPP = (HXApplication) getApplication();
		// Registers the handler under this name so other code can send message 0 to force a
		// reload.
		mAPP.addMapActivity("PhotoAlbumActivity", this, mHandler);
		Intent intent = getIntent();
		userId = intent.getIntExtra("userid", -1);
		String fromUser = getLoginConfig().getHxidString();
		// Logged-in id parsed to int; comparing it with userId decides the title and the
		// placeholder row.
		localid= Integer.parseInt(fromUser);
		httpPhotoAlbum = new HttpPhotoAlbum();
		initView();
		getViewdata();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// 绑定布局组件
	public void initView() {
		pullrefresh_listview_title_name = (TextView) findViewById(R.id.pullrefresh_listview_title_name);
		if(userId==localid){
			pullrefresh_listview_title_name.setText("我的游记");
		}else{
			pullrefresh_listview_title_name.setText("TA的游记");
		}
		
		pullrefresh_listview_return_bt = (ImageView) findViewById(R.id.pullrefresh_listview_return_bt);
		pullrefresh_listview_return_bt.setOnClickListener(this);
		
		mListView = (XListView) findViewById(R.id.tieziListView);
		t_PBar = (ProgressBar)findViewById(R.id.t_PBar);
		t_PBar.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		mListView.setBackgroundColor(0x20FFFFFF);
		mListView.setDividerHeight(0);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		myAdapter = new PhotoAlbumAdapter(PhotoAlbumActivity.this, mListView);
		PhotoAlbumDatalists = new ArrayList<JSONObject>();	
		// The owner's list begins with an empty JSONObject placeholder, re-added on every reload.
		if(userId==localid){
			PhotoAlbumDatalists.add(new JSONObject());	
		}
		myAdapter.setData(PhotoAlbumDatalists);
		mListView.setVisibility(View.GONE);
		mListView.setAdapter(myAdapter);
		mListView.setXListViewListener(this);
	}

	public void getViewdata() {
		new Thread(new Runnable() {

			@Override
			public void run() {					
				try{
					// First page: 0 is passed as the cursor, so a refresh always starts over.
					final List<JSONObject> Datalists = httpPhotoAlbum.getPhotoAlbum(userId, 0, 0, offset);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Clearing in place keeps the list the adapter already holds.
							PhotoAlbumDatalists.removeAll(PhotoAlbumDatalists);
							if(userId==localid){
								PhotoAlbumDatalists.add(new JSONObject());	
							}
							PhotoAlbumDatalists.addAll(Datalists);
							// The owner's list starts with the placeholder, so its first real
							// item is index 1; another user's is index 0.
							if (Datalists.size() > 0) {
								try {									
									sinceId = PhotoAlbumDatalists.get(userId==localid ? 1 : 0).getInt("id");				
									maxId = PhotoAlbumDatalists.get(PhotoAlbumDatalists.size()-1)
											.getInt("id");
								} catch (Exception e) {
									e.printStackTrace();
								}
								myAdapter.setData(PhotoAlbumDatalists);
								t_PBar.setVisibility(View.GONE);
								// The size counts the placeholder, so an owner with 4 entries has
								// 5 items and keeps load more enabled, while another user with 4
								// has it disabled.
								if(PhotoAlbumDatalists.size()<5){
									mListView.setPullLoadEnable(false);
								}else{
									mListView.setPullLoadEnable(true);
								}
								onLoad("刚刚");
							}else{							
								// An empty page still updates the adapter, leaving the owner's
								// placeholder row, and turns load more off.
								showToast("什么都没有");
								myAdapter.setData(PhotoAlbumDatalists);
								t_PBar.setVisibility(View.GONE);
								mListView.setPullLoadEnable(false);
								onLoad("刚刚");
							}														
						}
					});
				}catch (Exception e) {
						// A failed fetch ends the refresh on the main thread but leaves the list
						// and the progress bar as they were.
						mHandler.post(new Runnable() {
							@Override
							public void run() {	
								showToast("什么都没有");
								onLoad("刚刚");
							}
						});
						e.printStackTrace();
				}						
			}
		}).start();
	}

	// 控件点击事件
	public void onClick(View v) {
		if(v==pullrefresh_listview_return_bt){
			finish();			
		}
	}

	public void onRefresh() {
		getViewdata();
	}

	public void onLoadMore() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Passes maxId, the id of the current last entry, as the cursor for the
					// following page.
					final List<JSONObject> Datalists = httpPhotoAlbum.getPhotoAlbum(userId, 0, maxId, offset);
					if (Datalists.size() > 0) {
						mHandler.post(new Runnable() {
							public void run() {
								// Appends to the same list and moves maxId to the new last entry,
								// so the next load continues from there.
								PhotoAlbumDatalists.addAll(Datalists);
								try {
									sinceId = PhotoAlbumDatalists.get(userId==localid ? 1 : 0).getInt("id");				
									maxId = PhotoAlbumDatalists.get(PhotoAlbumDatalists.size()-1)
											.getInt("id");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								myAdapter.setData(PhotoAlbumDatalists);
								onLoad("刚刚");
							}
						});
					} else {
						// An empty page ends loading with a toast, and load more stays enabled.
						mHandler.post(new Runnable() {
							public void run() {								
								onLoad("刚刚");
								Toast.makeText(PhotoAlbumActivity.this, "没有更多了",
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (Exception e1) {
					mHandler.post(new Runnable() {
						public void run() {
							onLoad("刚刚");
						}
					});
					e1.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Stops whichever of the refresh and load-more indicators is running and sets the refresh
	 * label.
	 */
	private void onLoad(String refreshTime) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(refreshTime);
	}
}
