/*
 * Shows a list of user records, such as followers, for one user id. The id comes from the "userid"
 * intent extra, or from the logged-in account when that extra is absent. onResume starts the first
 * load once, and each pull-to-refresh runs it again. Both loads post a JSON request on a worker
 * thread and hand the response to the main thread through mHandler. There they fill the shared
 * datalist and cache each record by its user id. MyAdapter renders that same list and opens a
 * details screen for a tapped row.
 */
package com.soldabex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtanix.hxtd.view.userinfo.FriendsDetailsActivity;
import com.evtanix.hxtd.R;
import com.soldabex.data.CacheUserData;
import com.evtanix.hxtd.mycontrols.pullrefresh.XListView;
import com.evtanix.hxtd.tools.BitmapTools;
import com.evtanix.hxtd.tools.StringUtil;
import com.evtanix.hxtd.chat.xmpp.ActivitySupport;
import com.solmemex.http.SendTheRequest;
import com.testin.commplatform.TestinAgent;
import com.wangjie.imageloadersample.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 粉丝列表界面
 */
public class FensiListActivity extends Activity implements XListView.IXListViewListener {

	public int userid;

	private TextView tiezi_name; // 标题

	private ImageView tiezi_return_bt; // 标题回退键

	private XListView mListView; // 列表

	private Handler mHandler;

	public int pageNo = 1; // 当前页数

	public int offset = 20; // 每次加载记录数

	private RelativeLayout title_relativelayout;

	MyAdapter myAdapter;

	/**
	 * Created once in onCreate and shared by reference with myAdapter, so loads change it in place
	 * rather than replacing it.
	 */
	private List<JSONObject> datalist;

	private JSONArray resultJSONArray;

	/**
	 * Set after the first init so that later resumes do not start another load.
	 */
	private Boolean isLoadingData = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 启动错误分析
		TestinAgent.onError(this);

		// 开启统计分析日志
		TestinAgent.postBaseData(this);

		setContentView(R.layout.tatiezi_layout);
		// Created on the main thread, so runnables posted to it from worker threads run where
		// views may be changed.
		mHandler = new Handler();
		// 1000 is the default for a missing extra, so an id of exactly 1000 is handled as if none
		// was passed.
		if (this.getIntent().getIntExtra("userid", 1000) != 1000) {
			userid = this.getIntent().getIntExtra("userid", 1000);

			tiezi_name = (TextView) findViewById(R.id.tiezi_name);
			tiezi_name.setText("TA的粉丝(0)");

			tiezi_return_bt = (ImageView) findViewById(R.id.tiezi_return_bt);
			tiezi_return_bt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					FensiListActivity.this.finish();
				}
			});
		} else {
			// With no extra, the logged-in account's id string is parsed as the user id; a
			// non-numeric string throws NumberFormatException here.
			String hxid = ActivitySupport.getactivitySupport(this)
					.getLoginConfig().getHxidString();
			userid = Integer.parseInt(hxid);
			title_relativelayout = (RelativeLayout) findViewById(R.id.title_relativelayout);

			// A height of 0 collapses the title bar, so the title and back button set up in the
			// other branch are not shown.
			RelativeLayout.LayoutParams prLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, 0);
			title_relativelayout.setLayoutParams(prLayoutParams);
		}
		mListView = (XListView) findViewById(R.id.tieziListView);
		// Kept hidden until the first response arrives; every path in init, including failures,
		// makes it visible again.
		mListView.setVisibility(View.GONE);
		mListView.setDividerHeight(1);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);

		myAdapter = new MyAdapter(this);
		datalist = new ArrayList<JSONObject>();
		myAdapter.setData(datalist);
		mListView.setAdapter(myAdapter);
		myAdapter.notifyDataSetChanged();
		mListView.setXListViewListener(this);
	}

	public void init() {

		// Runs the request off the main thread and posts all view changes back through mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final JSONObject resultJSONObject = SendTheRequest
							.readPostsData("http://203.0.113.5:8989/hxApi/0903.json",
									createJSONObject(userid, pageNo, offset));
					// When iskong is 0, the list is only made visible and no rows are added.
					if (resultJSONObject.getInt("iskong") == 0) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mListView.setVisibility(View.VISIBLE);
							}
						});
					} else {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									resultJSONArray = resultJSONObject
											.getJSONArray("content");
									for (int i = 0; i < resultJSONArray
											.length(); i++) {
										JSONObject jsonObject = resultJSONArray
												.getJSONObject(i);
										datalist.add(jsonObject);
										CacheUserData
												.saveMapdata(
														StringUtil
																.getJidByName(jsonObject
																		.getString("userId")),
														jsonObject);
									}
									// tiezi_name is only set when a user id came from the intent,
									// so the count is shown only there. For example, 12 loaded
									// records give "TA的粉丝(12)".
									if (tiezi_name != null) {
										tiezi_name.setText("TA的粉丝("
												+ datalist.size() + ")");
									}
									myAdapter.setData(datalist);
									mListView.requestLayout();
									mListView.setVisibility(View.GONE);
									myAdapter.notifyDataSetChanged();
									mListView.setVisibility(View.VISIBLE);
									// Turns off pull-to-load when fewer than 50 rows are held.
									if (datalist.size() < 50)
										mListView.setPullLoadEnable(false);
								} catch (JSONException e) {
									mListView.setVisibility(View.VISIBLE);
									e.printStackTrace();
								}
							}
						});
					}

				} catch (Exception e) {
					// 视图只能在主线程中修改
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mListView.setVisibility(View.VISIBLE);
						}
					});
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 停止下拉刷新和加载更多，并设置刷新时间
	 */
	private void onLoad(String time) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(time);
	}

	@Override
	public void onRefresh() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final JSONObject resultJSONObject = SendTheRequest
							.readPostsData("http://203.0.113.5:8989/hxApi/0903.json",
									createJSONObject(userid, pageNo, offset));
					// With no rows returned, only the refresh indicator is stopped and the
					// existing rows stay as they are.
					if (resultJSONObject.getInt("iskong") == 0) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								onLoad("刚刚");
							}
						});
					} else {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									mListView.setVisibility(View.GONE);
									// Empties the shared list in place, so the adapter keeps the
									// same reference and sees only the fresh page.
									datalist.removeAll(datalist);
									resultJSONArray = resultJSONObject
											.getJSONArray("content");
									for (int i = 0; i < resultJSONArray
											.length(); i++) {
										JSONObject jsonObject = resultJSONArray
												.getJSONObject(i);
										datalist.add(jsonObject);
										CacheUserData
												.saveMapdata(
														StringUtil
																.getJidByName(jsonObject
																		.getString("userId")),
														jsonObject);
									}
									myAdapter.setData(datalist);
									mListView.requestLayout();
									myAdapter.notifyDataSetChanged();
									mListView.setVisibility(View.VISIBLE);
									if (datalist.size() < 50) {
										mListView.setPullLoadEnable(false);
									}
									// Stops both the refresh and load-more indicators and sets the
									// shown refresh time.
									onLoad("刚刚");

								} catch (JSONException e) {
									// Rows added before the parse error stay in the list. The
									// toast is posted again, so it runs after this runnable ends.
									myAdapter.notifyDataSetChanged();
									mListView.setVisibility(View.VISIBLE);
									mListView.stopRefresh();
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													FensiListActivity.this,
													"还没有粉丝", Toast.LENGTH_SHORT)
													.show();
										}
									});
									e.printStackTrace();
								}
							}
						});
					}

				} catch (Exception e) {
					// On failure, only the spinner is stopped and the old rows stay as they are.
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

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onPause() {
		TestinAgent.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		TestinAgent.onResume(this);
		// The listener is set again on every resume, while init runs only on the first one.
		mListView.setXListViewListener(this);
		if (!isLoadingData) {
			init();
			isLoadingData = true;
		}
		super.onResume();
	}

	// 生成JSONObject
	public JSONObject createJSONObject(int userId, int pageNo, int offset) {
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject2 = new JSONObject();
		try {
			jsonObject.put("userId", userId);
			jsonObject.put("pageNo", pageNo);
			jsonObject.put("offset", offset);
			jsonObject2.put("authcode", "HX_API_SERVER_01");
			jsonObject2.put("content", jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject2;
	}

	// 自定义适配类
	class MyAdapter extends BaseAdapter {
		/**
		 * Must be set through setData before the list asks for a count, since getCount reads it
		 * directly.
		 */
		private List<JSONObject> data;

		Context context;

		public MyAdapter(Context context) {
			this.context = context;
		}

		public void setData(List<JSONObject> data) {
			this.data = data;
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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A fresh row is inflated on every call, and the passed convertView is not reused.
			convertView = getLayoutInflater()
					.inflate(R.layout.xiaoxi_item, null);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FensiListActivity.this,
							FriendsDetailsActivity.class);
					Bundle bundle = new Bundle();
					try {
						// The record's string userId is parsed to an int and passed as the
						// "userId" extra.
						bundle.putInt("userId", Integer.parseInt(data.get(
								position).getString("userId")));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					intent.putExtras(bundle);
					startActivity(intent);

				}
			});
			ImageView xiaoxi_touxiang = (ImageView) convertView
					.findViewById(R.id.xiaoxi_touxiang);
			// The launcher icon is a placeholder that stays if the avatar fails to load.
			xiaoxi_touxiang.setImageResource(R.drawable.ic_launcher);

			// The default gives touurl[0] a value when the record has no avatar field.
			String[] touurl = { "" }; // 没有头像字段时不加载
			try {
				// Avatars are separated by ';'. For example, "a.jpg;b.jpg" loads only "a.jpg".
				touurl = data.get(position).getString("avatar").split(";");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 取出第一个头像
			ImageLoader.getInstances()
					.displayImage(touurl[0], xiaoxi_touxiang,
							new ImageLoader.OnImageLoaderListener() {

								@Override
								public void onProgressImageLoader(
										ImageView imageView, int current,
										int total) {

								}

								@Override
								public void onFinishedImageLoader(
										ImageView imageView, Bitmap bitmap) {
									// Only a loaded bitmap replaces the placeholder, and it is
									// shown with rounded corners.
									if (bitmap != null) {
										imageView
												.setImageBitmap(BitmapTools
														.getRoundedCornerBitmap(bitmap));
									}

								}
							});
			TextView xiaoxi_name = (TextView) convertView
					.findViewById(R.id.xiaoxi_name);
			try {
				xiaoxi_name.setText(data.get(position).getString("alias"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			TextView xiaoxi_time = (TextView) convertView
					.findViewById(R.id.xiaoxi_time);
			xiaoxi_time.setVisibility(View.GONE);

			ImageView gz_sex = (ImageView) convertView
					.findViewById(R.id.gz_sex);

			try {
				// A sex of 2 shows the girl icon and 1 shows the boy icon. Any other number hides
				// the icon, while a missing field leaves the layout default.
				if (data.get(position).getInt("sex") == 2) {
					gz_sex.setBackgroundResource(R.drawable.girl);
				} else if (data.get(position).getInt("sex") == 1) {
					gz_sex.setBackgroundResource(R.drawable.boy);
				} else {
					gz_sex.setVisibility(View.GONE);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			TextView xinqing = (TextView) convertView
					.findViewById(R.id.xinqing);
			try {
				// A negative age, or a missing one through the catch, hides the label. For
				// example, 25 shows "25岁".
				if (data.get(position).getInt("age") < 0) {
					xinqing.setVisibility(View.GONE);
				} else {
					xinqing.setText(data.get(position).getString("age") + "岁");
				}
			} catch (JSONException e1) {
				xinqing.setVisibility(View.GONE);
				e1.printStackTrace();
			}

			return convertView;
		}

	}

}
