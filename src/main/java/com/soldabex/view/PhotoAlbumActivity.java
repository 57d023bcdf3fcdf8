/*
 * Shows a user's photo album as a list of picture posts. onCreate reads the album owner's id from
 * the intent and the logged-in id from the login config, and init builds the list with a leading
 * placeholder row when the two match. getdata fetches one page on a background thread, appends it
 * and swaps the progress bar for the list on the main thread. The handler is registered with the
 * application so message 0 can rebuild the list and reload. MyAdapter draws each post with up to
 * four thumbnails placed by addBitmap, plus date, caption and picture count; the placeholder row
 * shows a camera icon that opens the publishing screen instead.
 */
package com.soldabex.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.hxtd.MyApplication;
import com.evtanix.hxtd.R;
import com.evtanix.hxtd.view.BigbitmapActivity;
import com.evtanix.hxtd.mycontrols.pullrefresh.XListView;
import com.evtanix.hxtd.mycontrols.pullrefresh.XListView.IXListViewListener;
import com.evtanix.hxtd.tools.Tools;
import com.evtanix.hxtd.chat.xmpp.ActivitySupport;
import com.solmemex.http.SearchResultsJson;
import com.testin.commplatform.TestinAgent;
import com.wangjie.imageloadersample.imageloader.ImageLoader;
import com.wangjie.imageloadersample.imageloader.ImageLoader.OnImageLoaderListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoAlbumActivity extends Activity implements OnClickListener,
		IXListViewListener {

	private ImageView tiezi_return_bt;

	private XListView mListView;

	private ProgressBar t_PBar;

	private TextView tiezi_name;

	MyAdapter myAdapter;

	/**
	 * One list shared by init, the handler, getdata and the adapter; the adapter keeps this same
	 * reference, so appending here changes what it shows.
	 */
	private List<JSONObject> Datalists;

	/**
	 * Thumbnail size in pixels, set in getView from the picture count and adjusted in addBitmap
	 * just before each image is laid out.
	 */
	int bitmapwidth;
	int bitmapheight;

	/**
	 * Created as a field of an activity, so it runs on the main thread; getdata also posts its UI
	 * update through it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 0 restarts the list from scratch, placing the leading placeholder row
			// only for one's own album as init does, then reloads from the server.
			case 0:
				Datalists = new ArrayList<JSONObject>();
				if (userId == localid) {
					Datalists.add(new JSONObject());
				}
				getdata();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * userId, pageNo and offset go into every request via createJSONObject; nothing in this class
	 * changes pageNo, so each load asks for page 1.
	 */
	public int userId = 0;
	public int pageNo = 1;
	public int offset = 50;

	// 自己
	public int localid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TestinAgent.onError(this);
		TestinAgent.postBaseData(this);
		setContentView(R.layout.tatiezi_layout);
		bitmapwidth = Tools.dip2px(PhotoAlbumActivity.this, 40);
		// userId is -1 when the intent carries no "userid" extra.
		userId = this.getIntent().getIntExtra("userid", -1);
		String hxid = ActivitySupport.getactivitySupport(this).getLoginConfig()
				.getHxidString();
		// Comparing localid with userId decides whether this is the user's own album, which adds
		// the camera placeholder row.
		localid = Integer.parseInt(hxid);

		// init must run before getdata, because the callback in getdata uses myAdapter, mListView,
		// t_PBar and Datalists, which init creates.
		init();
		MyApplication mAPP = (MyApplication) this.getApplication();
		// Registers the handler under this key so other code can send it message 0 to reload the
		// album.
		mAPP.addMapActivity("PhotoAlbumActivity", PhotoAlbumActivity.this,
				mHandler);
		this.getdata();
	}

	@Override
	public void onPause() {
		TestinAgent.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		TestinAgent.onResume(this);
		super.onResume();
	}

	/**
	 * The request runs off the main thread and its results are appended to Datalists after any
	 * placeholder; the view update is posted back to the main thread. For example, the own album
	 * with three results gives four rows, with the placeholder at 0.
	 */
	public void getdata() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<JSONObject> Datalists1 = SearchResultsJson.getresult(
						"http://203.0.113.5:8989/hxApi/0302.json",
						createJSONObject(userId, pageNo, offset));
				for (JSONObject jsonObject : Datalists1) {
					Datalists.add(jsonObject);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						myAdapter.setData(Datalists);
						myAdapter.notifyDataSetChanged();
						mListView.setVisibility(View.VISIBLE);
						t_PBar.setVisibility(View.GONE);

					}
				});
			}
		}).start();
	}

	// 控件初始化
	public void init() {
		tiezi_name = (TextView) findViewById(R.id.tiezi_name);
		tiezi_name.setText("游记");
		tiezi_return_bt = (ImageView) findViewById(R.id.tiezi_return_bt);
		tiezi_return_bt.setOnClickListener(this);
		
		mListView = (XListView) findViewById(R.id.tieziListView);
		t_PBar = (ProgressBar) findViewById(R.id.t_PBar);
		// The progress bar stays visible and the list hidden until the first load's callback swaps
		// them.
		t_PBar.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		mListView.setBackgroundColor(0x20ffffff);
		mListView.setDividerHeight(0);
		// Pull-to-refresh and load-more are switched off, so reloads come from message 0 rather
		// than from onRefresh or onLoadMore.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		myAdapter = new MyAdapter(this);
		Datalists = new ArrayList<JSONObject>();
		if (userId == localid) {
			Datalists.add(new JSONObject());
		}
		myAdapter.setData(Datalists);
		mListView.setAdapter(myAdapter);
		myAdapter.notifyDataSetChanged();
		mListView.setXListViewListener(this);

	}

	@Override
	public void onClick(View view) {
		if (view == tiezi_return_bt) {
			finish();
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	class MyAdapter extends BaseAdapter {
		private List<JSONObject> data;

		String[] bigbitmapurl = null;
		String[] smallbimapurl = null;
		Context context;

		public MyAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Stores the caller's list itself, not a copy, then redraws.
		 */
		public void setData(List<JSONObject> data) {
			this.data = data;
			notifyDataSetChanged();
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
			// bigbitmapurl and smallbimapurl are adapter fields, so each getView overwrites them; click
			// listeners set up earlier still read whatever the most recent row left there. The
			// leading blank JSONObject has no "pictures" key, so for that row the catch runs and
			// the arrays keep the previous row's values.
			try {
				// Both strings are split on ";" into one URL per picture, so "a;b;c" gives three
				// entries.
				bigbitmapurl = data.get(position).getString("pictures").split(";");
				smallbimapurl = data.get(position).getString("smallPic")
						.split(";");
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			ViewHolder holder;

			// A recycled row already holds its ViewHolder as a tag, so its views are not looked up
			// or inflated again.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = (LinearLayout) getLayoutInflater().inflate(
						R.layout.photo_album, null);

				holder = new ViewHolder();
				holder.ph_linearLayout = (LinearLayout) convertView
						.findViewById(R.id.ph_linearLayout);
				holder.p_tian = (TextView) convertView.findViewById(R.id.p_tian);
				holder.p_yue = (TextView) convertView.findViewById(R.id.p_yue);
				holder.p1 = (RelativeLayout) ((Activity) context)
						.getLayoutInflater().inflate(R.layout.p1, null);
				holder.p1_img_layout = (RelativeLayout) holder.p1
						.findViewById(R.id.p1_img_layout);
				holder.p1_num = (TextView) holder.p1.findViewById(R.id.p1_num);
				holder.p1_content = (TextView) holder.p1
						.findViewById(R.id.p1_content);
				// Each row view gets exactly one p1 block, added only when the row is first
				// inflated.
				holder.ph_linearLayout.addView(holder.p1);
				convertView.setTag(holder);
			}

			// Only the first row of the user's own album is the placeholder; any other row is a
			// real post.
			if (position == 0 && localid == userId) {
				holder.p1_img_layout.removeAllViews();
				// The camera icon is an 80dp square pinned to the left edge.
				int imgwidthheight = dip2px(80f);
				// A recycled row may already own imageView[0]; removeAllViews detached it, so both
				// branches add it back.
				if (holder.imageView[0] == null) {
					holder.imageView[0] = new ImageView(PhotoAlbumActivity.this);
					holder.imageView[0].setScaleType(ScaleType.FIT_XY);
					holder.imageView[0].setImageBitmap(null);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							imgwidthheight, imgwidthheight);
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					holder.imageView[0].setLayoutParams(params);
					holder.imageView[0]
							.setImageResource(R.drawable.xiangjiicon);
					holder.p1_img_layout.addView(holder.imageView[0]);
				} else {
					holder.imageView[0].setImageBitmap(null);
					holder.imageView[0]
							.setBackgroundResource(R.drawable.xiangjiicon);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							imgwidthheight, imgwidthheight);
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					holder.imageView[0].setLayoutParams(params);
					holder.p1_img_layout.addView(holder.imageView[0]);
				}
				holder.p1_content.setText("拍一张\n记录你的旅行");

				holder.imageView[0].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// The publishing screen opens only when external storage is mounted;
						// otherwise a notice dialog is shown.
						if (Environment.MEDIA_MOUNTED.equals(Environment
								.getExternalStorageState())) {
							Intent intent = new Intent(PhotoAlbumActivity.this,
									PublishPicturesAcitivity.class);
							Bundle bundle = new Bundle();
							bundle.putStringArray("photo", bigbitmapurl);
							bundle.putInt("photoid", 0);
							intent.putExtras(bundle);
							startActivity(intent);
						} else {
							View dialogView = getLayoutInflater().inflate(
									R.layout.tishi, null);
							final Dialog alertDialog = new Dialog(
									PhotoAlbumActivity.this, R.style.MyDialog);
							alertDialog.setContentView(dialogView);
							// Neither the back key nor an outside touch closes the dialog; only
							// its confirm button dismisses it.
							alertDialog.setCancelable(false);
							alertDialog.setCanceledOnTouchOutside(false);
							alertDialog.show();
							RelativeLayout tishiqueding = (RelativeLayout) dialogView
									.findViewById(R.id.tishiqueding);
							TextView tishiwenzi = (TextView) dialogView
									.findViewById(R.id.tishiwenzi);
							tishiwenzi
									.setText("SD卡不可用,上传图片和浏览图片等部分功能不能正常使用");
							tishiqueding
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											alertDialog.dismiss();
										}
									});

						}
					}
				});
			} else {
				// A recycled row may still show the previous post's thumbnails, so they are
				// cleared first.
				holder.p1_img_layout.removeAllViews();
				// Four or more pictures use 40x40dp cells in a 2x2 grid, two use 40x80dp side by
				// side, and one fills 80x80dp; three are sized inside addBitmap.
				if (smallbimapurl.length >= 4) {
					bitmapwidth = dip2px(40f);
					bitmapheight = dip2px(40f);
				} else if (smallbimapurl.length == 2) {
					bitmapwidth = dip2px(40f);
					bitmapheight = dip2px(80f);
				} else if (smallbimapurl.length >= 1) {
					bitmapwidth = dip2px(80f);
					bitmapheight = dip2px(80f);
				}
				// At most four thumbnails are drawn, matching the four ViewHolder slots, while
				// p1_num still reports the full count.
				for (int i = 0; i < smallbimapurl.length && i < 4; i++) {
					if (holder.imageView[i] == null) {
						holder.imageView[i] = new ImageView(context);
						holder.imageView[i].setImageBitmap(null);
						holder.imageView[i].setScaleType(ScaleType.FIT_XY);
						addBitmap(holder.p1_img_layout, holder.imageView[i], i,
								smallbimapurl[i], bigbitmapurl);
						holder.p1_img_layout.addView(holder.imageView[i]);
					} else {
						holder.imageView[i].setImageBitmap(null);
						addBitmap(holder.p1_img_layout, holder.imageView[i], i,
								smallbimapurl[i], bigbitmapurl);
						holder.p1_img_layout.addView(holder.imageView[i]);
					}
				}
				try {
					holder.p1_content.setText(data.get(position).getString(
							"content"));
					// Day of month and month both come from createTimeStamp; Calendar.MONTH counts
					// from 0, hence the +1.
					holder.p_tian.setText(""
							+ Tools.getDate(
									data.get(position).getString(
											"createTimeStamp")).get(
									Calendar.DAY_OF_MONTH));
					// The month is shown with the "月" suffix; for example, a March timestamp gives
					// 2 + 1, so "3月".
					holder.p_yue.setText(Tools
							.getDate(
									data.get(position).getString(
											"createTimeStamp")).get(
									Calendar.MONTH) + 1 + "月");
					holder.p1_num.setText("共" + smallbimapurl.length + "张");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}
	}

	/**
	 * Caches a row's views so getView can refill a recycled row without further lookups.
	 */
	static class ViewHolder {
		TextView p_tian;
		TextView p_yue;
		LinearLayout ph_linearLayout;
		RelativeLayout p1;
		RelativeLayout p1_img_layout;
		TextView p1_num;
		TextView p1_content;
		ImageView[] imageView = new ImageView[4];
	}

	// Places thumbnail num in a 2x2 grid; with three pictures the first one spans both rows
	public void addBitmap(RelativeLayout layout, ImageView iv, int num,
			String bitmapurl, final String data[]) {

		// With three pictures the first fills the left column at 40x80dp and the others take the
		// right column at 40x40dp; moving num 2 to slot 3 puts it bottom right. At density 1, num
		// 1 sits at left 43, top 0 and num 3 at left 43, top 43.
		if (data.length == 3) {
			if (num == 0) {
				bitmapwidth = dip2px(40f);
				bitmapheight = dip2px(80f);
			} else {
				bitmapwidth = dip2px(40f);
				bitmapheight = dip2px(40f);
			}
			if (num == 2)
				num = 3;
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				bitmapwidth, bitmapheight);
		// Even slots go to the left column and odd slots to the right, with a 3px gap. For
		// example, at density 2 with four pictures, num 3 gets left 1*(80+3)=83 and top
		// 1*(80+3)=83.
		int left = num % 2 * (bitmapwidth + 3);
		int top = num / 2 * (bitmapheight + 3);
		params.setMargins(left, top, 0, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		iv.setLayoutParams(params);
		// The image loads asynchronously and the listener sets the bitmap once it arrives.
		ImageLoader.getInstances().displayImage(bitmapurl, iv,
				new OnImageLoaderListener() {

					@Override
					public void onProgressImageLoader(ImageView imageView,
							int currentSize, int totalSize) {

					}

					@Override
					public void onFinishedImageLoader(ImageView imageView,
							Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
					}
				});
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhotoAlbumActivity.this,
						BigbitmapActivity.class);
				Bundle bundle = new Bundle();
				// Every thumbnail passes the whole full-size URL array with start index 0,
				// whichever thumbnail was tapped.
				bundle.putStringArray("photo", data);
				bundle.putInt("photoid", 0);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * Builds the request body {"authcode": ..., "content": {"userId", "pageNo", "offset"}}; a
	 * JSONException is only printed, and the object is returned as filled so far.
	 */
	public JSONObject createJSONObject(int userId, int pageNo, int offset) {
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObjectMsg = new JSONObject();
		try {
			jsonObject.put("userId", userId);
			jsonObject.put("pageNo", pageNo);
			jsonObject.put("offset", offset);
			jsonObjectMsg.put("authcode", "YOUR_AUTH_CODE");
			jsonObjectMsg.put("content", jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObjectMsg;
	}

	/**
	 * Converts dp to pixels, rounding to the nearest pixel; for example, 80dp at density 1.5 gives
	 * (int)(120 + 0.5) = 120.
	 */
	public int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

}
