/*
 * Activity listing the logged-in user's discussion groups in a pull-to-refresh list. getGroupsList
 * fetches them on a new thread, builds a fresh listGroups, and posts to the handler to rebind the
 * adapter and stop the refresh indicator. onCreate registers the activity and its first handler
 * with the application, and that handler reloads the list on message 0. Tapping a row opens the
 * chat room for that group id, and the button opens the group-creation screen.
 */
package com.soldabex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.hxtd.MyApplication;
import com.evtanix.hxtd.R;
import com.soldabex.chat.ChatRoomsActivity;
import com.evtanix.hxtd.mycontrols.pullrefresh.XListView;
import com.evtanix.hxtd.tools.BitmapTools;
import com.evtanix.hxtd.chat.xmpp.ActivitySupport;
import com.solmemex.http.SendTheRequest;
import com.testin.commplatform.TestinAgent;
import com.wangjie.imageloadersample.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionGroupsView extends Activity implements
		XListView.IXListViewListener, OnClickListener {

	private XListView mListView;
	private Button create_taolunzu_bt;

	private ArrayList<String> items = new ArrayList<String>();

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getGroupsList();
				break;
			}
		}
	};
	Bitmap bitmap;
	public LayoutInflater inflater;
	MyAdapter myAdapter;
	/**
	 * Set on the first resume so later resumes do not refetch. init has already fetched in
	 * onCreate, so the first resume starts a second fetch.
	 */
	private Boolean isLoadingData = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TestinAgent.onError(this);
		TestinAgent.postBaseData(this);
		setContentView(R.layout.discussion_groups_layout);
		MyApplication mAPP = (MyApplication) getApplication();
		mAPP.addMapActivity("DiscussionGroupsView", this, mHandler);
		init();
	}

	@Override
	public void onPause() {
		TestinAgent.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		TestinAgent.onResume(this);
		if (!isLoadingData) {
			getGroupsList();
			isLoadingData = true;
		}
		super.onResume();
	}

	/**
	 * Replaced with a new list by the worker thread on every successful fetch, then handed to the
	 * adapter on the UI thread.
	 */
	private ArrayList<JSONObject> listGroups;

	public void getGroupsList() {
		new Thread(new Runnable() {
			public void run() {
				try {
					JSONObject jsonObject = SendTheRequest.readPostsData(
							"http://203.0.113.5:8989/hxApi/" + "1004.json",
							createJSONObject());
					// Only an "iskong" of 1 yields a "content" array; otherwise the refresh stops
					// and the old rows stay.
					if (jsonObject.getInt("iskong") == 1) {
						JSONArray jarray = jsonObject.getJSONArray("content");
						listGroups = new ArrayList<JSONObject>();
						for (int i = 0; i < jarray.length(); i++)
							listGroups.add(jarray.getJSONObject(i));
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// setData notifies the adapter, and setting it again on the list
								// view rebuilds the rows from the new list.
								myAdapter.setData(listGroups);
								mListView.setAdapter(myAdapter);
								onLoad("刚刚");
							}
						});
					} else {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								onLoad("刚刚");
							}
						});
					}
				} catch (Exception e) {
					// On any error only the pull indicator stops; the refresh time label keeps its
					// previous text.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mListView.stopRefresh();
						}
					});
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void init() {
		mListView = (XListView) findViewById(R.id.taolunzu_ListView);
		mListView.setPullLoadEnable(false);// 不允许上拉加载
		mListView.setPullRefreshEnable(true);// 允许下拉刷新
		myAdapter = new MyAdapter(this);
		// The adapter gets an empty list before the first fetch, because getCount calls
		// data.size() and would throw on null.
		listGroups = new ArrayList<JSONObject>();
		myAdapter.setData(listGroups);
		mListView.setAdapter(myAdapter);
		mListView.setXListViewListener(this);
		myAdapter.notifyDataSetChanged();
		// The handler registered with the application in onCreate keeps handling message 0; this
		// replacement is only used to post runnables.
		mHandler = new Handler();

		create_taolunzu_bt = (Button) findViewById(R.id.create_taolunzu_bt);

		create_taolunzu_bt.setOnClickListener(this);
		getGroupsList();

	}

	@Override
	public void onRefresh() {
		getGroupsList();
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Stops both pull indicators and shows the given text as the last refresh time.
	 */
	private void onLoad(String mTime) {
		mListView.stopRefresh();// 结束刷新
		mListView.stopLoadMore();
		mListView.setRefreshTime(mTime);
	}

	class MyAdapter extends BaseAdapter {
		Context context;
		private List<JSONObject> data;

		/**
		 * Keeps a reference to the caller's list rather than a copy, then redraws.
		 */
		public void setData(List<JSONObject> data) {
			this.data = data;
			MyAdapter.this.notifyDataSetChanged();
		}

		public MyAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		Handler mHandler1;

		/**
		 * Inflates a new row on every call and ignores convertView. The click listener captures
		 * position to read that row's group id later.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			mHandler1 = new Handler();
			LinearLayout itemView = (LinearLayout) View.inflate(context,
					R.layout.dg_item, null);
			ImageView dgtou1 = (ImageView) itemView.findViewById(R.id.dgtou1);

			TextView chat_room_name = (TextView) itemView
					.findViewById(R.id.chat_room_name);
			TextView chat_room_id = (TextView) itemView
					.findViewById(R.id.chat_room_id);

			try {
				chat_room_name.setText(data.get(position).getString("groupName"));
				chat_room_id.setText(data.get(position).getString("groupId"));

				// The image loads asynchronously. A null bitmap shows the launcher icon; otherwise
				// the image is drawn with rounded corners.
				ImageLoader.getInstances().displayImage(
						data.get(position).getString("groupAvatar"), dgtou1,
						new ImageLoader.OnImageLoaderListener() {

							@Override
							public void onProgressImageLoader(
									ImageView imageView, int currentSize,
									int totalSize) {

							}

							@Override
							public void onFinishedImageLoader(
									ImageView imageView, Bitmap bitmap) {
								if (bitmap != null) {
									imageView.setImageBitmap(BitmapTools
											.getRoundedCornerBitmap(bitmap));
								} else {
									imageView
											.setImageResource(R.drawable.ic_launcher);
								}
							}
						});
			} catch (JSONException e) {

				// A missing key leaves the rest of the row unfilled, but the row is still made
				// clickable below.
				e.printStackTrace();
			}
			
			itemView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DiscussionGroupsView.this,
							ChatRoomsActivity.class);
					Bundle bundle = new Bundle();

					try {
						// The chat room screen receives the group id under the "from" key.
						bundle.putString("from", data.get(position).getString("groupId"));

					} catch (JSONException e) {
						e.printStackTrace();
					}

					intent.putExtras(bundle);
					startActivity(intent);
				}

			});
			
			return itemView;
		}
	}

	/*
	 * 生成JSONObject
	 */
	public JSONObject createJSONObject() {
		// Builds {"authcode":<fixed code>,"content":{"userId":<login id>}}. A non-numeric login id
		// throws NumberFormatException, which this catch does not handle; getGroupsList's catch
		// then only stops the refresh.
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject1 = new JSONObject();
		try {

			String fromUser = ActivitySupport.getactivitySupport(this)
					.getLoginConfig().getHxidString();
			int userId = Integer.parseInt(fromUser);
			jsonObject.put("userId", userId);

			jsonObject1.put("authcode", "YOUR_AUTHCODE");
			jsonObject1.put("content", jsonObject);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject1;
	}

	@Override
	public void onClick(View v) {
		if (v == create_taolunzu_bt) {
			Intent intent = new Intent(this, CreateDiscussionGroup.class);
			Bundle bundle = new Bundle();

			String meUser = ActivitySupport.getactivitySupport(this)
					.getLoginConfig().getHxidString();
			bundle.putString("meUser", meUser);
			// Passes the user's own id as a string, with the "isCreata" flag set to true.
			bundle.putBoolean("isCreata", true);
			intent.putExtras(bundle);

			startActivity(intent);
		}
	}
}
