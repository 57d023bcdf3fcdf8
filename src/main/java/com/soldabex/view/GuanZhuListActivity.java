/*
 * Fetches a list of users tied to one user id (titled as that user's follows) from a JSON endpoint
 * and shows it in a pull-to-refresh list. onCreate chooses the id. A "userid" extra selects
 * another user's list, with a title and a back button. Otherwise the logged-in user's chat id is
 * used and the title bar is collapsed. init and onRefresh each POST the envelope from
 * createJSONObject on a worker thread. They then fill datalist on the main thread through
 * mHandler. MyAdapter holds that same list by reference, so each change to it is followed by
 * notifyDataSetChanged, and each row opens FriendsDetailsActivity for its user.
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

public class GuanZhuListActivity extends Activity implements XListView.IXListViewListener {
	private XListView mListView;
	MyAdapter myAdapter;
	/**
	 * pageNo and offset go into every request; nothing in this class changes them, so a refresh
	 * asks for the same page as the first load.
	 */
	public int pageNo = 1;
	public int offset = 20;
	private Handler mHandler;
	/**
	 * The same list instance the adapter reads; loads mutate it in place rather than replacing it.
	 */
	private List<JSONObject> datalist;
	private JSONArray resultJSONArray;
	private ImageView tiezi_return_bt;
	private TextView tiezi_name;
	private Boolean isLoadingData = false;
	private RelativeLayout title_relativelayout;
	public int userid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TestinAgent.onError(this);
		// 错误收集
		TestinAgent.postBaseData(this);

		setContentView(R.layout.tatiezi_layout);
		mHandler = new Handler();
		// 1000 is the sentinel default, so a missing extra or an extra equal to 1000 both fall
		// through to the logged-in user's branch.
		if (getIntent().getIntExtra("userid", 1000) != 1000) {
			userid = getIntent().getIntExtra("userid", 1000);
			tiezi_name = (TextView) findViewById(R.id.tiezi_name);
			tiezi_name.setText("TA关注(0)");
			// 返回按钮
			tiezi_return_bt = (ImageView) findViewById(R.id.tiezi_return_bt);
			// 返回点击事件
			tiezi_return_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			// The stored chat id must be a decimal integer string, or parseInt throws and onCreate
			// aborts.
			String fromUser = ActivitySupport.getactivitySupport(this)
					.getLoginConfig().getHxidString();// 聊天用的id
			userid = Integer.parseInt(fromUser);
			title_relativelayout = (RelativeLayout) findViewById(R.id.title_relativelayout);
			// Height 0 hides the title bar in this branch; tiezi_name stays null here, which is
			// why the load code checks it before updating the count.
			RelativeLayout.LayoutParams prLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, 0);
			title_relativelayout.setLayoutParams(prLayoutParams);

		}

		mListView = (XListView) findViewById(R.id.tieziListView);
		// Kept hidden until the first request ends; every outcome in init, including failure,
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
		init();
	}

	public void init() {
		// The request runs off the main thread; every view or datalist change is posted to
		// mHandler instead.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final JSONObject resultJSONObject = SendTheRequest
							.readPostsData("http://203.0.113.10:8989/hxApi/0902.json",
									createJSONObject(userid, pageNo, offset));
					// An "iskong" of 0 marks an empty result, so there is nothing to add and the
					// list is only revealed.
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
									// This runs on the main thread, so datalist is never changed
									// while the adapter is reading it on another thread.
									resultJSONArray = resultJSONObject
											.getJSONArray("content");
									for (int i = 0; i < resultJSONArray
											.length(); i++) {
										JSONObject jsonObject = resultJSONArray
												.getJSONObject(i);
										datalist.add(jsonObject);
										// Each row is also cached under the jid that StringUtil
										// derives from its userId.
										CacheUserData.saveMapdata(StringUtil
												.getJidByName(jsonObject
														.getString("userId")),
												jsonObject);
									}
									int listviewcount = datalist.size();
									if (tiezi_name != null) {
										tiezi_name.setText("TA的关注("
												+ datalist.size() + ")");
									}

									// setData passes the same list again; it is
									// notifyDataSetChanged that makes the ListView re-read the
									// rows.
									myAdapter.setData(datalist);
									mListView.requestLayout();
									mListView.setVisibility(View.GONE);
									myAdapter.notifyDataSetChanged();
									mListView.setVisibility(View.VISIBLE);
									// Load-more is switched off for fewer than 50 rows; for
									// example, a page of 20 disables it, and only 50 or more
									// leaves it on.
									if (listviewcount < 50) {
										mListView.setPullLoadEnable(false);
									}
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
							// Any failure, such as a network error or a missing "iskong" key,
							// still reveals the list so the screen is not left blank.
							mListView.setVisibility(View.VISIBLE);
						}
					});
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Ends both the pull-down and pull-up indicators, since either gesture may have started this
	 * load, and sets the refresh-time label.
	 */
	private void onLoad(String Refresh) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(Refresh);
	}

	@Override
	public void onRefresh() {
		// Sends the same request as init, but replaces the rows instead of appending and does not
		// update the title count.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final JSONObject resultJSONObject = SendTheRequest
							.readPostsData("http://203.0.113.10:8989/hxApi/0902.json",
									createJSONObject(userid, pageNo, offset));
					if (resultJSONObject.getInt("iskong") == 0) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// An empty result keeps the old rows and only stops the spinner.
								onLoad("刚刚");
							}
						});
					} else {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									mListView.setVisibility(View.GONE);
									// Removing the list from itself empties it in place, keeping
									// the instance the adapter holds.
									datalist.removeAll(datalist);
									resultJSONArray = resultJSONObject
											.getJSONArray("content");
									for (int i = 0; i < resultJSONArray
											.length(); i++) {
										JSONObject jsonObject = resultJSONArray
												.getJSONObject(i);
										datalist.add(jsonObject);
										CacheUserData.saveMapdata(StringUtil
												.getJidByName(jsonObject
														.getString("userId")),
												jsonObject);
									}
									int listviewcount = datalist.size();

									myAdapter.setData(datalist);
									mListView.requestLayout();

									myAdapter.notifyDataSetChanged();
									mListView.setVisibility(View.VISIBLE);
									if (listviewcount < 50) {
										mListView.setPullLoadEnable(false);
									}
									onLoad("刚刚");
								} catch (JSONException e) {
									// This already runs on the main thread; posting defers the
									// recovery to the next turn of the message loop.
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											myAdapter.notifyDataSetChanged();
											mListView.setVisibility(View.VISIBLE);
											mListView.stopRefresh();
										}
									});
									e.printStackTrace();
								}
							}
						});
					}
				} catch (Exception e) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// On a network or parse failure only the spinner stops, and the
							// current rows stay as they were.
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
		// The listener is registered again on every resume.
		mListView.setXListViewListener(this);
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		System.out.print("当前窗口获得焦点");
	}

	// 自动生成规定的json格式
	public JSONObject createJSONObject(int userId, int pageNo, int offset) {
		// Builds {authcode, content:{userId, pageNo, offset}}; a JSONException is only printed, so
		// the caller may get a partly filled envelope.
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject1 = new JSONObject();
		try {
			jsonObject.put("userId", userId);
			jsonObject.put("pageNo", pageNo);
			jsonObject.put("offset", offset);
			jsonObject1.put("authcode", "HX_API_SERVER_01");
			jsonObject1.put("content", jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject1;
	}

	/**
	 * setData must run before the adapter is attached, or getCount throws on a null list; onCreate
	 * does this before setAdapter.
	 */
	class MyAdapter extends BaseAdapter {
		private List<JSONObject> data;

		public MyAdapter(Context context) {
			super();
			this.context = context;
		}

		Context context;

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
			// Each call inflates a new row and binds it from data at this position.
			View view = getLayoutInflater().inflate(R.layout.xiaoxi_item, null);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GuanZhuListActivity.this,
							FriendsDetailsActivity.class);
					Bundle bundle = new Bundle();
					try {
						// userId arrives as a string and is parsed to int; a missing key leaves
						// the bundle without it.
						bundle.putInt("userId", Integer.parseInt(data
								.get(position).getString("userId")));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			// 头像
			ImageView xiaoxi_touxiang = (ImageView) view
					.findViewById(R.id.xiaoxi_touxiang);
			// The launcher icon is the placeholder until the loader returns a non-null bitmap.
			xiaoxi_touxiang.setImageResource(R.drawable.ic_launcher);
			String touurl[] = { "" }; // 没有头像字段时不加载
			try {
				// The avatar field may hold several URLs separated by ';' and only the first is
				// shown; for example, "a.jpg;b.jpg" loads "a.jpg".
				touurl = data.get(position).getString("avatar")
						.split(";");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ImageLoader.getInstances().displayImage(touurl[0], xiaoxi_touxiang,
					new ImageLoader.OnImageLoaderListener() {

						@Override
						public void onProgressImageLoader(ImageView v,
								int current, int total) {
						}

						@Override
						public void onFinishedImageLoader(ImageView v,
								Bitmap bitmap) {
							if (bitmap != null) {// 加载完毕后显示圆角图片
								v.setImageBitmap(BitmapTools
										.getRoundedCornerBitmap(bitmap));
							}
						}
					});
			// 姓名
			TextView xiaoxi_name = (TextView) view
					.findViewById(R.id.xiaoxi_name);
			try {
				xiaoxi_name.setText(data.get(position).getString("alias"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// 时间
			TextView xiaoxi_time = (TextView) view
					.findViewById(R.id.xiaoxi_time);
			xiaoxi_time.setVisibility(View.GONE);

			// 性别
			ImageView gz_sex = (ImageView) view.findViewById(R.id.gz_sex);
			try {
				// Sex 2 and 1 pick the two icons and any other value hides the icon; a missing key
				// leaves it visible with its layout default.
				if (data.get(position).getInt("sex") == 2) {// girl
					gz_sex.setBackgroundResource(R.drawable.girl);
				} else if (data.get(position).getInt("sex") == 1) {// boy
					gz_sex.setBackgroundResource(R.drawable.boy);
				} else {
					gz_sex.setVisibility(View.GONE);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// 岁数
			TextView xinqing = (TextView) view.findViewById(R.id.xinqing);
			try {
				// A negative age hides the label, a value such as 25 shows "25岁", and a missing
				// key also hides it through the catch.
				if (data.get(position).getInt("age") < 0) {
					xinqing.setVisibility(View.GONE);
				} else {
					xinqing.setText(data.get(position).getString("age") + "岁");
				}
			} catch (JSONException e1) {
				xinqing.setVisibility(View.GONE);
				e1.printStackTrace();
			}
			return view;
		}
	}
}
