/*
 * Shows a read-only list of travel posts: onCreate sizes thumbnails from the screen width, binds
 * an empty list to MyAdapter and calls getHomeData once. getHomeData fetches one page on a worker
 * thread, then posts a Runnable to mHandler that appends the posts to PostsDatalist, the same list
 * object the adapter holds, and refreshes the list. MyAdapter.getView fills each recycled row
 * through its ViewHolder, abbreviates the counts, loads the avatar and lays out up to nine
 * thumbnails with addBitmap. addBitmap places each thumbnail in a three-column grid and opens
 * BigbitmapActivity when it is tapped.
 */
package com.evtanix.hxtd.view.post;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.hxtd.HXApplication;
import com.evtanix.hxtd.R;
import com.evtanix.hxtd.activity.BaseActivity;
import com.evtanix.hxtd.data.PostsData;
import com.evtanix.hxtd.http.HttpGetPostData;
import com.evtanix.hxtd.mycontrols.pullrefresh.XListView;
import com.evtanix.hxtd.tools.Tools;
import com.evtanix.hxtd.view.BigbitmapActivity;
import com.wangjie.imageloadersample.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览游记的页面
 * 
 * */
public class BrowseViewActivity extends BaseActivity implements
		XListView.IXListViewListener {
	/**
	 * Bound to the main thread's looper because it is created in onCreate; getHomeData uses it to
	 * hand results back to the UI thread.
	 */
	private Handler mHandler;
	private XListView mListView;
	private HttpGetPostData httpGetPostData; // 获取游记的类
	/**
	 * Backing list shared by reference with myAdapter; in this class it is only appended to inside
	 * the Runnable posted on mHandler.
	 */
	private List<PostsData> PostsDatalist;
	private int start = 0;
	public int maxid = 0;
	public int sinceId = 0;
	public int offset = 10; // 每页显示的条数
	public boolean getdata = false;
	public RelativeLayout search_bt;
	public RelativeLayout Posting_bt; // 发帖的按钮
	MyAdapter myAdapter;
	public View FragmentPage1view; // 当前显示的页面
	public LayoutInflater inflater; // 实例化布局
	/**
	 * Side length in pixels of each square thumbnail, set in onCreate and used by addBitmap for
	 * both width and height.
	 */
	public int bitmapwidth;
	Bitmap bitmap;

	/*
	 * 初始化的页面和操作
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		new HXApplication();
		httpGetPostData = new HttpGetPostData();// 初始化网络连接
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// Three thumbnails per row, with 100 px left over for margins and gaps; a 1080 px wide
		// display gives (1080 - 100) / 3 = 326.
		bitmapwidth = (wm.getDefaultDisplay().getWidth() - 100) / 3; // 图片显示的大小
		inflater = this.getLayoutInflater();
		FragmentPage1view = (RelativeLayout) inflater.inflate(
				R.layout.watch_view, null);
		setContentView(FragmentPage1view);// 设置显示的界面
		RelativeLayout liulangfanhui_bt = (RelativeLayout) findViewById(R.id.liulangfanhui_bt);
		liulangfanhui_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button watch_login_bt = (Button) findViewById(R.id.watch_login_bt);
		watch_login_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mListView = (XListView) FragmentPage1view
				.findViewById(R.id.Watch_listView);
		// 关闭上拉下拉功能
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		myAdapter = new MyAdapter(this);
		PostsDatalist = new ArrayList<PostsData>();
		// setData must come before setAdapter, because getCount reads data.size() and would fail
		// on a null list.
		myAdapter.setData(PostsDatalist);
		mListView.setAdapter(myAdapter);
		myAdapter.notifyDataSetChanged();
		mListView.setXListViewListener(this);
		// Created before getHomeData, so the worker thread has a handler to post its result to.
		mHandler = new Handler();
		// 开始请求数据
		getHomeData();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		mListView.setXListViewListener(this);
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Left empty because pull refresh and load more are both disabled in onCreate.
	 */
	public void onRefresh() {
	}

	public void onLoadMore() {
	}

	// 获取浏览的数据
	public void getHomeData() {
		// The network call runs off the main thread; the fetched posts are added to PostsDatalist
		// on the main thread, where the adapter reads it.
		new Thread() {
			public void run() {
				try {
					// Blocking network request with the current sinceId, maxid and offset values,
					// which is why it runs on this worker thread.
					List<PostsData> datas = httpGetPostData
							.getHomeViewListPostData(sinceId, maxid, offset);
					mHandler.post(new Runnable() {
						public void run() {
							// Appending rather than replacing keeps earlier posts; setData then
							// re-binds the same list object and the notify call redraws the rows.
							for (PostsData postsData : datas) {
								PostsDatalist.add(postsData);
							}
							myAdapter.setData(PostsDatalist);
							myAdapter.notifyDataSetChanged();
							mListView.setVisibility(View.VISIBLE);
						}
					});
				} catch (Exception e) {
					// A failed fetch is only logged: the list keeps its previous contents and the
					// user sees no message.
					e.printStackTrace();
				}
			}
		}.start();

	}

	// 结束ListView的刷新和加载
	private void onLoad(String refreshTime) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(refreshTime);

	}

	/**
	 * Adapter over a list of PostsData; getItemId returns the position, and getView sets every
	 * field on every call because rows are recycled.
	 */
	class MyAdapter extends BaseAdapter {
		public MyAdapter(Context context) {
			this.context = context;
		}

		Context context;
		private List<PostsData> data;
		private View view;
		public String[] touurl;

		/*
		 * 设置数据
		 */
		public void setData(List<PostsData> data) {
			// Keeps the caller's list reference rather than a copy, so later additions to that
			// list appear after notifyDataSetChanged.
			this.data = data;
			notifyDataSetChanged();
		}

		public int getCount() {
			return this.data.size();
		}

		public Object getItem(int position) {
			return this.data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A recycled row already carries its ViewHolder as its tag, so the findViewById
			// lookups below run once per inflated row.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				{
					convertView = (LinearLayout) inflater.inflate(R.layout.pager_item,
							null);
					holder = new ViewHolder();
					holder.Head_Portrait_Imageview = (ImageView) convertView
							.findViewById(R.id.Head_Portrait_Imageview);
					holder.username = (TextView) convertView
							.findViewById(R.id.user_name);
					// 年龄
					holder.age = (TextView) convertView.findViewById(R.id.age);
					// 性别
					holder.post_sex = (ImageView) convertView
							.findViewById(R.id.post_sex);
					holder.post_time = (TextView) convertView
							.findViewById(R.id.post_time);
					holder.post_place = (TextView) convertView
							.findViewById(R.id.post_place);
					holder.trip_text = (TextView) convertView
							.findViewById(R.id.trip_text);
					holder.trip_date_text = (TextView) convertView
							.findViewById(R.id.trip_date_text);
					holder.comments_bt = (RelativeLayout) convertView
							.findViewById(R.id.comments_bt);
					holder.num_text1 = (TextView) convertView
							.findViewById(R.id.num_text1);
					holder.chat_bt = (RelativeLayout) convertView
							.findViewById(R.id.chat_bt);
					holder.want_go_bt = (RelativeLayout) convertView
							.findViewById(R.id.want_go_bt);
					holder.num_text3 = (TextView) convertView
							.findViewById(R.id.num_text3);
					holder.gridview_layout = (RelativeLayout) convertView
							.findViewById(R.id.gridview_layout);
					convertView.setTag(holder);
				}

			}
			holder.username.setText(data.get(position).getAlias());

			// An age of -1 hides the field. Each branch sets visibility explicitly so that a
			// recycled row never keeps the previous post's state.
			if (data.get(position).getAge() == -1) {
				holder.age.setVisibility(View.GONE);
			} else {
				holder.age.setVisibility(View.VISIBLE);
				holder.age.setText(data.get(position).getAge() + "岁");
			}

			// 1代表男生 2代表是女生 没有数据是不显示性别
			if (data.get(position).getSex() == 2) {
				holder.post_sex.setVisibility(View.VISIBLE);
				holder.post_sex.setBackgroundResource(R.drawable.girl);
			} else if (data.get(position).getSex() == 1) {
				holder.post_sex.setVisibility(View.VISIBLE);
				holder.post_sex.setBackgroundResource(R.drawable.boy);
			} else {
				holder.post_sex.setVisibility(View.GONE);
			}
			holder.post_time.setText(Tools.friendly_time(data.get(position)
					.getCreateTimeStamp()));

			String didianStr = (data.get(position).getCoordinate());
			holder.post_place.setText("" + didianStr);

			holder.trip_text.setText(data.get(position).getFrom() + "-"
					+ data.get(position).getTo());

			String timekebian = "";
			// A variabled value of 1 adds the adjustable-time note after the date range; any other
			// value leaves the suffix empty.
			if (data.get(position).getVariabled() == 1) {
				timekebian = "(时间可调)";
			}
			String StartDate = data.get(position).getStartDate();

			String EndDate = data.get(position).getEndDate();
			holder.trip_date_text
					.setText(StartDate + " 至 " + EndDate + "  " + timekebian);

			// The count arrives as a string and must be a decimal integer; Integer.parseInt throws
			// NumberFormatException otherwise.
			int wantgonum = Integer.parseInt(data.get(position)
					.getInterestCount());
			if (wantgonum > 0) {
				String wantgo_string = wantgonum + "";
				// Abbreviates by integer division: 12345 becomes "1w+", 2500 becomes "2k+", 150
				// becomes "99+" and 42 stays "42"; a count of zero or less hides the label.
				if (wantgonum >= 10000) {
					wantgo_string = wantgonum / 10000 + "w+";
				} else {
					if (wantgonum >= 1000) {
						wantgo_string = wantgonum / 1000 + "k+";
					} else {
						if (wantgonum > 99) {
							wantgo_string = "99+";
						} else {
							wantgo_string = wantgonum + "";
						}
					}
				}
				holder.num_text3.setVisibility(View.VISIBLE);
				// 显示想去的个数
				holder.num_text3.setText(wantgo_string + "");
			} else {
				holder.num_text3.setVisibility(View.GONE);
			}

			// Same abbreviation rules as the want-go count; for example, 1500 comments show as
			// "1k+".
			int commentCount = Integer.parseInt(data.get(position)
					.getCommentCount());
			if (commentCount > 0) {
				String comments_string = commentCount + "";
				if (commentCount >= 10000) {
					comments_string = commentCount / 10000 + "w+";
				} else {
					if (commentCount >= 1000) {
						comments_string = commentCount / 1000 + "k+";
					} else {
						if (commentCount > 99) {
							comments_string = "99+";
						} else {
							comments_string = commentCount + "";
						}
					}
				}
				holder.num_text1.setVisibility(View.VISIBLE);
				// 显示评论的个数
				holder.num_text1.setText(comments_string + "");
			} else {
				holder.num_text1.setVisibility(View.GONE);
			}

			// Only the first entry of the semicolon-separated avatar string is loaded; when the
			// callback receives no bitmap, the launcher icon is shown instead.
			touurl = data.get(position).getAvatar().split(";");
			if (touurl[0] != "") {
				ImageLoader.getInstances().displayImage(touurl[0],
						holder.Head_Portrait_Imageview,
						new ImageLoader.OnImageLoaderListener() {

							@Override
							public void onProgressImageLoader(
									ImageView imageView, int current, int totle) {
							}

							@Override
							public void onFinishedImageLoader(
									ImageView imageView, Bitmap bitmap) {
								if (bitmap != null)
									imageView.setImageBitmap(bitmap);
								else
									imageView
											.setImageResource(R.drawable.ic_launcher);

							}
						});

			}
			// Thumbnail URLs and full-size URLs arrive as semicolon-separated strings; the
			// full-size array goes to addBitmap so that a tap can browse every picture.
			final String[] zhaopianurl = data.get(position).getSmallPic()
					.split(";");
			final String[] bigbitmap = data.get(position).getPictures()
					.split(";");
			// Clearing first detaches the recycled row's thumbnails, so the reused ImageViews can
			// be added again without already having a parent. A post with fewer pictures is left
			// with no stale ones, and an empty string splits to a single empty entry, which shows
			// none.
			holder.gridview_layout.removeAllViews();

			// 显示游记的缩略图
			if (!zhaopianurl[0].equals("")) {
				// Each ImageView is kept in holder.icon1 and reused across recycles. The array has
				// 9 slots, so at most 9 small pictures are shown.
				for (int i = 0; i < zhaopianurl.length && i < holder.icon1.length; i++) {
					// Both branches lay out, load and add the view in the same way; the first
					// branch also creates the ImageView when this slot has not been used in this
					// row before.
					if (holder.icon1[i] == null) {
						holder.icon1[i] = new ImageView(
								BrowseViewActivity.this);
						holder.icon1[i].setImageBitmap(null);
						addBitmap(holder.gridview_layout, holder.icon1[i], i,
								zhaopianurl[i], bigbitmap);
						holder.gridview_layout.addView(holder.icon1[i]);
					} else {
						holder.icon1[i].setImageBitmap(null);
						addBitmap(holder.gridview_layout, holder.icon1[i], i,
								zhaopianurl[i], bigbitmap);
						holder.gridview_layout.addView(holder.icon1[i]);
					}
				}
			}
			return convertView;
		}

	}

	/**
	 * Static, so it holds no reference to the activity; one instance lives in the tag of each
	 * inflated row.
	 */
	static class ViewHolder {
		ImageView Head_Portrait_Imageview;
		TextView username;
		TextView post_time, post_place, trip_text, trip_date_text;
		TextView age;
		ImageView post_sex;
		RelativeLayout comments_bt; // 评论按钮
		TextView num_text1; // 评论的个数
		RelativeLayout chat_bt; // 偷聊按钮
		RelativeLayout want_go_bt; // 想去的按钮
		TextView num_text3; // 想去的个数
		ImageView icon1[] = new ImageView[9];
		
		RelativeLayout gridview_layout;
	}

	// 添加gridview的图片位置
	public void addBitmap(RelativeLayout gridview_layout,
			ImageView icon1_imageview, final int num, String bitmapurl,
			final String[] data) {
		// Square cell of side bitmapwidth; margins measured from the parent's top-left corner
		// place the cells in a three-column grid with 10 px gaps.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bitmapwidth, bitmapwidth);
		int left, top;
		// For num 4 and bitmapwidth 326: column 4 % 3 = 1 and row 4 / 3 = 1, so left = top = 336.
		left = (num % 3) * (bitmapwidth + 10); // 计算左边的坐标
		top = (num / 3) * (bitmapwidth + 10); // 计算上面的坐标

		params.setMargins(left, top, 0, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Cleared before the load starts so that a recycled view does not show the previous post's
		// picture while the new one loads.
		icon1_imageview.setImageBitmap(null);
		icon1_imageview.setLayoutParams(params);
		ImageLoader.getInstances().displayImage(bitmapurl, icon1_imageview,
				new ImageLoader.OnImageLoaderListener() {

					@Override
					public void onProgressImageLoader(ImageView imageView,
							int current, int totle) {
					}

					@Override
					public void onFinishedImageLoader(ImageView imageView,
							Bitmap bitmap) {
						// Unlike the avatar, a null result leaves the cell empty instead of
						// showing a placeholder.
						imageView.setImageBitmap(bitmap);
					}
				});

		icon1_imageview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 转到下一个界面去
				Intent intent = new Intent(BrowseViewActivity.this,
						BigbitmapActivity.class);
				Bundle bundl = new Bundle();
				// BigbitmapActivity receives every full-size URL plus the index of the tapped
				// thumbnail, under the keys "photo" and "photoid".
				bundl.putStringArray("photo", data);
				bundl.putInt("photoid", num);
				intent.putExtras(bundl);
				startActivity(intent);
			}
		});
	}
}
