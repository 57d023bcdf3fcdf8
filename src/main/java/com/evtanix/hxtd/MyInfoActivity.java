/*
 * Shows the logged-in user's own profile as a one-row pull-to-refresh list and opens related
 * screens when parts of that row are tapped. onCreate reads the numeric user id from the login
 * config, sets up the list and adapter, and starts the first load. initSsonObject fetches the
 * profile on a worker thread, stores the "content" object in jsonObject1 and posts the list update
 * to mHandler; on an empty or failed response it sends message 200, which ends the refresh and
 * shows a hint dialog. getView rebuilds the row and reassigns the activity's view fields, and
 * onClick identifies the tapped view by comparing it with those fields. The branches that read
 * jsonObject1 depend on a load having finished first.
 */
package com.evtanix.hxtd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldabex.data.CacheUserData;
import com.evtanix.hxtd.mycontrols.pullrefresh.XListView;
import com.evtanix.hxtd.tools.BitmapTools;
import com.soldabex.view.FensiListActivity;
import com.soldabex.view.GuanZhuListActivity;
import com.soldabex.view.PhotoAlbumActivity;
import com.evtanix.hxtd.view.BigbitmapActivity;
import com.evtanix.hxtd.view.userinfo.SetInfoActivity;
import com.soldabex.view.TieziActivity;
import com.evtanix.hxtd.chat.xmpp.ActivitySupport;
import com.solmemex.http.UseDataJson;
import com.testin.commplatform.TestinAgent;
import com.wangjie.imageloadersample.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoActivity extends Activity implements XListView.IXListViewListener,
		View.OnClickListener {
	private CacheUserData cacheUserData;
	/**
	 * Shared with the adapter by reference, so changes here are what getCount and getView see; it
	 * is empty until the first successful load and afterwards holds the single latest profile.
	 */
	private List<JSONObject> infoDatalist;
	private RelativeLayout my_info_shezhi;
	private XListView mListView;
	/**
	 * Full server response; jsonObject1 below is its "content" object, written on the worker
	 * thread and read on the UI thread, and null until a load succeeds.
	 */
	private JSONObject jsonObject;
	private int userId;
	MyAdapter myAdapter;
	private JSONObject jsonObject1 = null;
	/**
	 * These row views are reassigned on every getView call, so they always point at the most
	 * recently built row.
	 */
	private ImageView metou;
	private TextView meid;
	private TextView me_nianji;
	private ImageView me_sex;
	private TextView mename;
	private TextView meguanzhu;
	private TextView mefensi;
	private TextView mejianjie;
	private RelativeLayout meshezhi;
	private RelativeLayout metiezi_layout;
	private RelativeLayout mexiangce_layout;
	private RelativeLayout meshoucang_layout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 错误提示
		TestinAgent.onError(this);
		// 用户数据统计
		TestinAgent.postBaseData(this);
		setContentView(R.layout.my_info_activity);
		MyApplication mAPP = (MyApplication) getApplication();
		mAPP.setFragmentPage4Handler(mHandler);
		String myname = ActivitySupport.getactivitySupport(MyInfoActivity.this)
				.getLoginConfig().getHxidString();
		// Integer.parseInt throws NumberFormatException if the login id is not purely numeric,
		// which would abort onCreate.
		userId = Integer.parseInt(myname);

		cacheUserData = CacheUserData.getInstance(MyInfoActivity.this);
		mListView = (XListView) findViewById(R.id.myInfoListView);
		// The list stays hidden until onResume shows it; of the two pull-load calls below, the
		// later false one is the one in effect.
		mListView.setVisibility(View.GONE);
		mListView.setPullLoadEnable(true);
		// 不允许加载
		mListView.setPullLoadEnable(false);

		myAdapter = new MyAdapter(MyInfoActivity.this);
		infoDatalist = new ArrayList<JSONObject>();
		// With the empty list, getCount returns 0 until data arrives.
		myAdapter.setData(infoDatalist);
		mListView.setAdapter(myAdapter);
		mListView.setXListViewListener(this);
		my_info_shezhi = (RelativeLayout) findViewById(R.id.my_info_shezhi);
		my_info_shezhi.setOnClickListener(this);
		initSsonObject();
	}
	@Override
	public void onPause() {
		TestinAgent.onPause(this);
		// Hidden while paused and shown again in onResume.
		mListView.setVisibility(View.GONE);
		super.onPause();
	}
	@Override
	public void onResume() {
		TestinAgent.onResume(this);
		mListView.setVisibility(View.VISIBLE);
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		// Settings opens only once a profile has loaded, and receives the whole content object as
		// a JSON string under "info".
		if (v == my_info_shezhi && jsonObject1 != null) {
			Intent intent = null;
			Bundle bundle = null;
			intent = new Intent(MyInfoActivity.this,
					SetInfoActivity.class);
			bundle = new Bundle();
			bundle.putString("info", jsonObject1.toString());
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (v == meguanzhu) {
			Intent intent = null;
			Bundle bundle = null;
			intent = new Intent(MyInfoActivity.this,
					GuanZhuListActivity.class);
			bundle = new Bundle();
			// Following and fan screens take the id from the login config.
			bundle.putInt("userid", userId);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (v == mefensi) {
			Intent intent = null;
			Bundle bundle = null;
			intent = new Intent(MyInfoActivity.this,
					FensiListActivity.class);
			bundle = new Bundle();
			bundle.putInt("userid", userId);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (v == metiezi_layout) {
			Intent intent = null;
			Bundle bundle = null;
			intent = new Intent(MyInfoActivity.this,
					TieziActivity.class);
			bundle = new Bundle();
			try {
				// Uses the loaded profile's "userId" field; if it is missing, the JSONException
				// leaves "userid" out of the bundle and the screen still starts.
				bundle.putInt("userid", Integer.parseInt(jsonObject1
						.getString("userId")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (v == mexiangce_layout) {
			Intent intent = null;
			Bundle bundle = null;
			intent = new Intent(MyInfoActivity.this,
					PhotoAlbumActivity.class);
			bundle = new Bundle();
			try {
				bundle.putInt("userid", Integer.parseInt(jsonObject1
						.getString("userId")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (v == meshoucang_layout) {
			Intent intent = null;
			Bundle bundle = null;
			intent = new Intent(MyInfoActivity.this,
					TieziActivity.class);
			bundle = new Bundle();
			try {
				bundle.putInt("userid", Integer.parseInt(jsonObject1
						.getString("userId")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Same screen as the posts branch, with this flag added to switch it to the favourites
			// mode.
			bundle.putBoolean("isshouchang", true);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if(v == metou){
			Intent intent = null;
			Bundle bundle = null;
			intent = new Intent(MyInfoActivity.this,
					BigbitmapActivity.class);
			bundle = new Bundle();
			String [] touurl = null;
			try {
				// The avatar field holds ";"-separated URLs, e.g. "a.jpg;b.jpg" gives two entries;
				// photoid 0 selects the first, and a missing field puts a null array in the
				// bundle.
				touurl = jsonObject1.getString("avatar").split(";");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			bundle.putStringArray("photo", touurl);
			bundle.putInt("photoid", 0);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	@Override
	public void onRefresh() {
		// Pull-down reloads the profile through the same path as the first load.
		initSsonObject();
	}
	@Override
	public void onLoadMore() {
	}
	/**
	 * Ends both refresh and load-more states and sets the label text that the list shows as its
	 * refresh time.
	 */
	private void onLoad(String cishu) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(cishu);
	}
	/**
	 * Created during construction on the main thread, so both handleMessage and the Runnables
	 * posted from the worker run on the UI thread.
	 */
	public Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				// Message 100 starts a reload; this handler is also handed to the application
				// object in onCreate.
				initSsonObject();
				break;
			// Message 200 covers both an empty response and any exception; the isFinishing check
			// keeps the dialog from being shown on a closing activity.
			case 200:
				onLoad("刚刚");
				if (!isFinishing())
					showHintWindow("尝试下拉刷新一下...");
				break;
			default:
				break;
			}

		};
	};

	public void initSsonObject() {
		// Each call starts its own thread, so one fetch per refresh.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					jsonObject = UseDataJson.getUseDataJson(
							"http://203.0.113.5:8989/hxApi/0203.json", createJSONObject(userId));
					// An "iskong" of 0 means no profile; the list keeps its previous data.
					if (jsonObject.getInt("iskong") == 0) {
						mHandler.sendEmptyMessage(200);
					} else {
						// Assigned before the post, so the UI Runnable reads the new value.
						jsonObject1 = jsonObject.getJSONObject("content");
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// removeAll on itself empties the list, so after the add it holds
								// exactly one profile.
								infoDatalist.removeAll(infoDatalist);
								infoDatalist.add(jsonObject1);
								myAdapter.setData(infoDatalist);
								onLoad("刚刚");
								// Caches the profile keyed by the user id as a string, e.g. 42
								// becomes "42".
								CacheUserData.saveMapdata(userId+"",
										jsonObject1);
							}
						});
					}
				} catch (Exception e) {
					// Network, parsing and JSON errors all end here and take the same path as an
					// empty response.
					mHandler.sendEmptyMessage(200);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Builds the request body {"authcode": ..., "content": {"userId": id}}; for userid 42 the
	 * inner object is {"userId":42}.
	 */
	public JSONObject createJSONObject(int userid) {
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject1 = new JSONObject();
		try {
			jsonObject.put("userId", userid);
			jsonObject1.put("authcode", "YOUR_AUTHCODE");
			jsonObject1.put("content", jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject1;
	}

	class MyAdapter extends BaseAdapter {
		Context context;
		private List<JSONObject> data;
		public String [] touurl;
		private View view;

		public MyAdapter(Context context) {
			this.context = context;
		}
		/**
		 * Hides the list while swapping the list reference and notifying, then shows it again.
		 */
		public void setData(List<JSONObject> data) {
			mListView.setVisibility(View.GONE);
			this.data = data;
			mListView.requestLayout();
			notifyDataSetChanged();
			mListView.setVisibility(View.VISIBLE);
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reads the first element whatever the position; with the one-item list that is the
			// only row.
			JSONObject jsonObject = data.get(0);
			// Inflates a fresh row each call instead of reusing convertView, then rebinds the
			// activity's fields and click listeners to it.
			view = getLayoutInflater().inflate(R.layout.fragment_4, null);
			metou = (ImageView)view
					.findViewById(R.id.metou);
			meid = (TextView) view.findViewById(R.id.meid);
			me_nianji = (TextView) view
					.findViewById(R.id.me_nianji);
			me_sex = (ImageView) view
					.findViewById(R.id.me_sex);
			me_sex.setVisibility(View.VISIBLE);
			mename = (TextView) view.findViewById(R.id.mename);
			meguanzhu = (TextView) view
					.findViewById(R.id.meguanzhu);
			mefensi = (TextView) view.findViewById(R.id.mefensi);
			mejianjie = (TextView) view
					.findViewById(R.id.mejianjie);
			meshezhi = (RelativeLayout) view
					.findViewById(R.id.meshezhi);
			metiezi_layout = (RelativeLayout) view
					.findViewById(R.id.metiezi_layout);
			mexiangce_layout = (RelativeLayout) view
					.findViewById(R.id.mexiangce_layout);
			meshoucang_layout = (RelativeLayout) view
					.findViewById(R.id.meshoucang_layout);

			// 设置点击监听
			metou.setOnClickListener(MyInfoActivity.this);
			meguanzhu.setOnClickListener(MyInfoActivity.this);
			mefensi.setOnClickListener(MyInfoActivity.this);
			meshezhi.setOnClickListener(MyInfoActivity.this);
			metiezi_layout.setOnClickListener(MyInfoActivity.this);
			mexiangce_layout.setOnClickListener(MyInfoActivity.this);
			meshoucang_layout.setOnClickListener(MyInfoActivity.this);
			try {
				String [] touurl = jsonObject.getString("avatar").split(";");
				// Shows only the first avatar URL; when the image arrives, a non-null bitmap is
				// rounded and replaces the placeholder background.
				ImageLoader.getInstances().displayImage(touurl[0], metou,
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
									metou.setBackgroundDrawable(null);
									imageView.setImageBitmap(BitmapTools
											.getRoundedCornerBitmap(bitmap));
								}
							}
						});
				meid.setText("ID" + "  " + jsonObject.getString("userId"));
				mename.setText(jsonObject.getString("alias"));
				// An age of "-1" hides the age label; any other value is shown with the suffix.
				if (jsonObject.getString("age").equals("-1")) {
					me_nianji.setVisibility(View.GONE);
				} else {
					me_nianji.setText(jsonObject.getString("age") + "岁");
				}
				// Sex 1 and 2 pick the two drawables; any other value hides the icon.
				if (jsonObject.getInt("sex") == 1) {
					me_sex.setBackgroundResource(R.drawable.boy);
				} else if (jsonObject.getInt("sex") == 2) {
					me_sex.setBackgroundResource(R.drawable.girl);
				} else {
					me_sex.setVisibility(View.GONE);
				}
				meguanzhu.setText("关注" + "   "
						+ jsonObject.getString("attentions"));
				mefensi.setText("粉丝" + "   " + jsonObject.getString("fans"));
				// A non-empty value other than the text "null" is shown; an empty value gets the
				// default line; the text "null" leaves the layout's own text.
				if (!jsonObject.getString("singature").equals("")&&
						jsonObject.getString("singature")!=null&&!jsonObject.getString("singature").equals("null")) {
					mejianjie.setText("个性签名："
							+ jsonObject.getString("singature"));
				} else {
					if (jsonObject.getString("singature").equals("")) {
						mejianjie.setText("个性签名："
								+ "TA不是在写个性签名，就是在写个性签名的路上");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;

		}
	}
	/**
	 * Builds a cancellable dialog from the hint layout; tapping outside or the confirm area
	 * dismisses it.
	 */
	public void showHintWindow(String string) {
		View view2 = getLayoutInflater().inflate(R.layout.tishi, null);
		// 创建一个Dialog对象
		final Dialog alertDialog = new Dialog(this, R.style.MyDialog);
		alertDialog.setContentView(view2);
		alertDialog.setCancelable(true);
		alertDialog.setCanceledOnTouchOutside(true);
		// 然后显示出来这个视图
		alertDialog.show();
		RelativeLayout tishiqueding = (RelativeLayout) view2
				.findViewById(R.id.tishiqueding);
		TextView tishiwenzi = (TextView) view2
				.findViewById(R.id.tishiwenzi);
		tishiwenzi.setText(string + "");
		tishiqueding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
}
