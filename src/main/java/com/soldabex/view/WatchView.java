/*
 * Shows a browse screen of trip posts in an XListView, loading them over HTTP on worker threads
 * and applying the results on the main thread through mHandler. onCreate sizes the photo cells
 * from the screen width, attaches MyAdapter to the shared PostsDatalist, then calls getHomeData
 * for the first page. onRefresh asks for posts newer than sinceId and onLoadMore for posts older
 * than maxid, and each update moves the ids to match the list's first or last entry. MyAdapter
 * fills each row from a PostsData, reusing row views through ViewHolder, and lays out up to nine
 * thumbnails with addBitmap. Tapping a thumbnail opens BigbitmapActivity.
 */
package com.soldabex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtanix.hxtd.MyApplication;
import com.evtanix.hxtd.R;
import com.evtanix.hxtd.view.BigbitmapActivity;
import com.evtanix.hxtd.data.PostsData;
import com.evtanix.hxtd.mycontrols.pullrefresh.XListView;
import com.evtanix.hxtd.tools.BitmapTools;
import com.evtanix.hxtd.tools.Tools;
import com.solmemex.http.PostsDataJson;
import com.testin.commplatform.TestinAgent;
import com.wangjie.imageloadersample.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 闲逛页面
 * 
 * @ClassName: WatchView
 */
public class WatchView extends Activity implements XListView.IXListViewListener {

	/** bitmap宽度 */
	public int bitmapwidth;
	/** 发起行程按钮 */
	public RelativeLayout Posting_bt;
	/** 搜索按钮 */
	public RelativeLayout search_bt;
	/** 页面根视图 */
	public View FragmentPage1view;
	public LayoutInflater inflater;
	private XListView mListView;
	/**
	 * Created in onCreate on the main thread, so every runnable a worker thread posts here runs on
	 * the UI thread, where the list and adapter may be touched.
	 */
	private Handler mHandler;
	/**
	 * The one list instance handed to MyAdapter; it is changed only inside runnables posted to
	 * mHandler, and each change is followed by setData or notifyDataSetChanged so the adapter's
	 * count matches.
	 */
	private List<PostsData> PostsDatalist;// 盛放帖子类对象的 List
	private int start = 0;
	/** 列表中最后一条帖子的ptid */
	public int maxid = 0;
	/** 列表中第一条帖子的ptid */
	public int sinceId = 0;
	/**
	 * Page size sent with every request from getHomeData, onRefresh and onLoadMore.
	 */
	public int morenumber = 10;
	public boolean getdata = false;
	MyAdapter myAdapter; // 适配器
	Bitmap bitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 收集错误信息，上传到Testin服务器
		TestinAgent.onError(this);

		// 统计设备信息，上传到Testin服务器
		TestinAgent.postBaseData(this);
		MyApplication mapp = new MyApplication();
		// 初始化图片缓存机制
		mapp.initImageLoader(this);
		// Example: a 1080 px wide display gives (1080 - 100) / 3 = 326 px per photo with integer
		// division; addBitmap uses this as both width and height of each cell.
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// 每行3张照片，扣除间距后的单张宽度
		bitmapwidth = (wm.getDefaultDisplay().getWidth() - (10 * 10)) / 3;
		inflater = getLayoutInflater();
		FragmentPage1view = (RelativeLayout) inflater.inflate(
				R.layout.watch_view, null);
		setContentView(FragmentPage1view);
		// 返回按钮
		RelativeLayout liulangfanhui_bt = (RelativeLayout) findViewById(R.id.liulangfanhui_bt);
		liulangfanhui_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WatchView.this.finish();
			}
		});
		Button watch_login_bt = (Button)findViewById(R.id.watch_login_bt);
		watch_login_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WatchView.this.finish();
			}
		});
		// 初始化控件
		mListView = (XListView) FragmentPage1view.findViewById(R.id.Watch_listView);
		// 禁用加载更多
		mListView.setPullLoadEnable(false);
		mListView.setPullLoadEnable(false);
		myAdapter = new MyAdapter(this);
		// 准备数据,初始化默认数据
		PostsDatalist = new ArrayList<PostsData>();
		// setData must run before setAdapter, because getCount reads data.size() and would fail on
		// a null list.
		myAdapter.setData(PostsDatalist);

		// 设置适配器
		mListView.setAdapter(myAdapter);
		// 通知 更新
		myAdapter.notifyDataSetChanged();

		// Registers this activity as the list's refresh and load-more listener, so onRefresh and
		// onLoadMore are called from the list.
		mListView.setXListViewListener(this);
		mHandler = new Handler();

		// 走网络获取数据

		init(FragmentPage1view);
		// The first fetch starts only after the adapter is attached, so its posted runnable finds
		// myAdapter and mListView already set.
		getHomeData();
	}

	public void onPause() {
		TestinAgent.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		TestinAgent.onResume(this);
		mListView.setXListViewListener(this);
		super.onResume();
	}

	/**
	 * @Title: getHomeData
	 * @Description: 获取列表数据，成功则写入列表并刷新页面
	 */
	public void getHomeData() {
		new Thread() {
			public void run() {
				try {
					// First page: maxid and sinceId are both passed as 0, with morenumber as the
					// count. An empty result makes datas.get(0) throw; the catch below swallows
					// it, leaving the list empty and both ids at 0.
					final List<PostsData> datas = PostsDataJson.getListPostsData(
							"http://203.0.113.5:8989/hxApi/0404.json", 0, 0, morenumber);
					/** 获取最新的一条数据的ID */
					sinceId = datas.get(0).getPtId();
					/** 获取旧的一条数据的ID */
					maxid = datas.get(datas.size() - 1).getPtId();

					/** 刷新Adapter */
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// The shared list is filled on the main thread, just before the adapter
							// is refreshed.
							for (PostsData postsData : datas) {
								PostsDatalist.add(postsData);
							}
							myAdapter.setData(PostsDatalist);
							myAdapter.notifyDataSetChanged();
							// The list is made visible only after a successful first load.
							mListView.setVisibility(View.VISIBLE);
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
	}

	/**
	 * 初始化控件
	 */
	public void init(View view) {

	}

	/**
	 * Stops both the pull-down and pull-up animations and shows refreshTime as the label; every
	 * path of onRefresh and onLoadMore, including failures, ends here on the main thread.
	 */
	private void onLoad(String refreshTime) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(refreshTime);
	}

	@Override
	public void onRefresh() {
		// 获取最新的数据并进行刷新

		new Thread(new Runnable() {
			public void run() {
				try {
					// 走网络获取数据 maxid = 0, sinceId = 最新的
					final List<PostsData> Datalist = PostsDataJson.getListPostsData(
							"http://203.0.113.5:8989/hxApi/0404.json", 0, sinceId,
							morenumber);
					// Newer posts than sinceId are fetched with maxid 0. Example: 5 new posts with
					// 30 already shown yields the 5 new ones followed by the first 15 old ones, 20
					// rows in all. sinceId then becomes the first new post's ptid and maxid the
					// 15th old post's ptid.
					final int datasize = Datalist.size();

					if (datasize > 0) {
						// 刷新Adapter
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// 备份旧数据
								List<PostsData> Datalist1 = new ArrayList<PostsData>();
								// Old entries are copied out first because PostsDatalist is
								// cleared next and refilled with the new page in front.
								for (PostsData po : PostsDatalist) {
									Datalist1.add(po);
								}
								// 清除List
								PostsDatalist.removeAll(PostsDatalist);
								for (PostsData postsData : Datalist) {
									PostsDatalist.add(postsData);
								}
								// 显示数据不到20条，用旧的数据补齐。
								if (datasize < 20) {
									// Pads the list up to 20 rows with old entries taken from the
									// top, bounded by how many old entries exist. With 20 or more
									// new posts, nothing old is kept, sinceId stays unchanged, and
									// maxid follows the last new post.
									for (int i = 0; i < (20 - (datasize)) && i < Datalist1.size(); i++) {
										PostsDatalist.add(Datalist1.get(i));
									}
									/** 获取最新的一条数据的ID */
									sinceId = PostsDatalist.get(0).getPtId();
									/** 获取旧的一条数据的ID */
									maxid = PostsDatalist.get(PostsDatalist.size() - 1)
											.getPtId();
								} else {
									/** 获取旧的一条数据的ID */
									maxid = PostsDatalist.get(PostsDatalist.size() - 1)
											.getPtId();
								}
								Datalist1.removeAll(Datalist1);
								// setData also calls notifyDataSetChanged, so the refreshed rows
								// are redrawn before onLoad resets the header.
								myAdapter.setData(PostsDatalist);
								mListView.requestLayout();
								onLoad("刚刚");
							}
						});
					} else {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// With no newer posts the list is left as it is, and only the
								// label changes.
								myAdapter.notifyDataSetChanged();
								onLoad("已经是最新");

							}
						});
					}
				} catch (Exception e) {
					// A failed request still stops the refresh animation, with the same label as
					// an empty result.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							onLoad("已经是最新");
						}
					});
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onLoadMore() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// 走网络获取数据 sinceId = 0, maxid = 当前最旧的
					final List<PostsData> moreDatalist = PostsDataJson
							.getListPostsData("http://203.0.113.5:8989/hxApi/0404.json",
									maxid, 0, morenumber);
					// Older posts than maxid are fetched with sinceId 0 and appended at the end,
					// after which maxid moves to the new last entry.
					int moreDatalistsize = moreDatalist.size();
					if (moreDatalistsize > 0) {
						// This append runnable is posted before the adapter-refresh runnable
						// below, and mHandler runs them in posting order, so the adapter is
						// notified only after the new rows are in the list.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								for (PostsData postsData : moreDatalist) {
									PostsDatalist.add(postsData);
								}
								/** 获取旧的一条数据的ID */
								maxid = PostsDatalist.get(PostsDatalist.size() - 1)
										.getPtId();
							}
						});
					} else {
						// 没有更多数据
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// With no older posts a toast is shown; the refresh runnable below
								// is still posted afterwards, so onLoad runs twice on this path.
								myAdapter.notifyDataSetChanged();
								onLoad("刚刚");
								Toast.makeText(WatchView.this, "没有更多了", Toast.LENGTH_SHORT)
										.show();

							}
						});
					}
					/** 刷新Adapter */
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							myAdapter.setData(PostsDatalist);
							mListView.requestLayout();
							myAdapter.notifyDataSetChanged();
							onLoad("刚刚");
						}
					});

				} catch (Exception e) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// On failure the list is left unchanged and the animations are
							// stopped.
							myAdapter.notifyDataSetChanged();
							onLoad("已经是最新");
						}
					});
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 添加照片
	 */
	public void addBitmap(RelativeLayout layout, ImageView imageView, int num,
			String bitmapurl, final String[] data) {
		// 设置控件的图层
		// 参数2：来控制view的 高宽 px
		RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(bitmapwidth, bitmapwidth);
		// 设置外边距 位置 单位-px
		int left = (num % 3) * (bitmapwidth + 10);
		int top = (num / 3) * (bitmapwidth + 10);

		// Cells fill a three-column grid row by row with a 10 px gap. Example: with bitmapwidth
		// 326, num 4 lands in column 1, row 1, at left = top = 336 px.
		vlp.setMargins(left, top, 0, 0);
		// 添加规则
		vlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The old bitmap is cleared first so a reused ImageView shows nothing until the loader
		// delivers this url's image.
		imageView.setImageBitmap(null);
		imageView.setLayoutParams(vlp);
		ImageLoader.getInstances().displayImage(bitmapurl, imageView, new ImageLoader.OnImageLoaderListener() {
			
			@Override
			public void onProgressImageLoader(ImageView imageView, int currentSize, int totalSize) {
				
			}
			
			@Override
			public void onFinishedImageLoader(ImageView imageView, Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
				
			}
		});
		// 点击查看大图
		 imageView.setOnClickListener(new View.OnClickListener() {
		
		 @Override
		 public void onClick(View v) {
		
		 // The viewer receives the whole full-size url array under "photo" and the tapped cell's
		 // index under "photoid", so a tap on thumbnail n opens entry n of that array.
		 Intent intent = new Intent(WatchView.this, BigbitmapActivity.class);
		 Bundle bundle = new Bundle();
		 bundle.putStringArray("photo", data);
		 bundle.putInt("photoid", num);
		 intent.putExtras(bundle);
		 startActivity(intent);
		 }
		 });
	}

	/**
	 * Adapts a list of PostsData to rows; it keeps a reference to the list given to setData, not a
	 * copy, so changes made by the activity show after the next notify.
	 */
	class MyAdapter extends BaseAdapter {

		Context context;
		/** 帖子列表数据 */
		private List<PostsData> data;
		public String[] touurl;// 头像地址
		private View view;// 视图

		public MyAdapter(Context c) {
			context = c;

		}

		/**
		 * Stores the list and notifies at once, so callers need no separate notify call.
		 */
		public void setData(List<PostsData> data) {
			this.data = data;
			this.notifyDataSetChanged();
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

		/**
		 * 返回数据处理界面
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder;
			// A reused row already carries its ViewHolder as its tag, so the findViewById lookups
			// run only once per created row.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				// 初始化数据 ， 读入pager_item布局并生成我们想要的view
				convertView = (LinearLayout) inflater.inflate(
						R.layout.pager_item, null);
				viewHolder = new ViewHolder();
				viewHolder.Head_Portrait_Imageview = (ImageView) convertView
						.findViewById(R.id.Head_Portrait_Imageview);
				viewHolder.username = (TextView) convertView
						.findViewById(R.id.user_name);// 用户名
				viewHolder.age = (TextView) convertView.findViewById(R.id.age);// 年龄

				viewHolder.post_sex = (ImageView) convertView
						.findViewById(R.id.post_sex);// 性别
				viewHolder.post_time = (TextView) convertView
						.findViewById(R.id.post_time);// 发帖时间
				viewHolder.post_place = (TextView) convertView
						.findViewById(R.id.post_place);// 地点
				viewHolder.trip_text = (TextView) convertView
						.findViewById(R.id.trip_text);// 行程
				viewHolder.trip_date_text = (TextView) convertView
						.findViewById(R.id.trip_date_text);// 出行日期

				viewHolder.comments_bt = (RelativeLayout) convertView
						.findViewById(R.id.comments_bt);// 查看留言


				viewHolder.chat_bt = (RelativeLayout) convertView
						.findViewById(R.id.chat_bt);// 打招呼
				viewHolder.want_go_bt = (RelativeLayout) convertView
						.findViewById(R.id.want_go_bt);// 想去按钮
				viewHolder.num_text3 = (TextView) convertView
						.findViewById(R.id.num_text3);// 数量
				viewHolder.gridview_layout = (RelativeLayout) convertView.findViewById(R.id.gridview_layout);//gridview

				// 保存
				convertView.setTag(viewHolder);
			}

			// 更改数据
			viewHolder.username.setText(this.data.get(position).getAlias());
			// An age of -1 hides the age field; sex 2 and sex 1 pick the two icons, and any other
			// value hides the icon. Visibility is set on every branch because a reused row may
			// carry the previous post's state.
			if (this.data.get(position).getAge() == -1) {
				viewHolder.age.setVisibility(View.GONE);
			} else {
				viewHolder.age.setVisibility(View.VISIBLE);
				viewHolder.age.setText(this.data.get(position).getAge() + "岁");
			}
			if (this.data.get(position).getSex() == 2) {
				viewHolder.post_sex.setVisibility(View.VISIBLE);
				viewHolder.post_sex.setBackgroundResource(R.drawable.girl);
			} else if (this.data.get(position).getSex() == 1) {
				viewHolder.post_sex.setVisibility(View.VISIBLE);
				viewHolder.post_sex.setBackgroundResource(R.drawable.boy);
			} else {
				viewHolder.post_sex.setVisibility(View.GONE);
			}
			viewHolder.post_time.setText(Tools.friendly_time(this.data.get(
					position).getCreateTimeStamp()));
			String didianStr = this.data.get(position).getCoordinate();
			viewHolder.post_place.setText("" + didianStr);
			viewHolder.trip_text.setText(this.data.get(position).getFrom()
					+ "-" + this.data.get(position).getTo());
			String timekebian = "";
			if (this.data.get(position).getVariabled() == 1) {
				timekebian = "(时间可调)";
			}
			String StartDate = this.data.get(position).getStartDate();
			String EndDate = this.data.get(position).getEndDate();
			viewHolder.trip_date_text.setText(StartDate + " 至 " + EndDate
					+ "  " + timekebian);
			// The interest count arrives as a string; a non-numeric value makes Integer.parseInt
			// throw NumberFormatException out of getView. Counts of zero or less hide the number.
			int wantgonum = Integer.parseInt(this.data.get(position)
					.getInterestCount());
			if (wantgonum > 0) {
				viewHolder.num_text3.setVisibility(View.VISIBLE);
				viewHolder.num_text3.setText("(" + wantgonum + ")");
			} else {
				viewHolder.num_text3.setVisibility(View.GONE);
			}

			// 获取头像地址

			touurl = this.data.get(position).getAvatar().split(";");
			// Only the first entry of the semicolon-separated avatar list is used; a loaded bitmap
			// is drawn with rounded corners, and a null one falls back to the launcher icon.
			if (touurl[0] != "") {
				// 设置头像
				ImageLoader.getInstances().displayImage(touurl[0],viewHolder.Head_Portrait_Imageview,
						new ImageLoader.OnImageLoaderListener() {
							
							@Override
							public void onProgressImageLoader(
									ImageView imageView, int currentSize,
									int totalSize) {
								
							}
							
							@Override
							public void onFinishedImageLoader(ImageView imageView,
									Bitmap bitmap) {
								if(bitmap!=null){
									imageView.setImageBitmap(BitmapTools.getRoundedCornerBitmap(bitmap));
								}else{
									imageView.setImageResource(R.drawable.ic_launcher);
								}
								
							}
						});
			}
			// 获取照片地址
			String zhaopianurl[] = data.get(position).getSmallPic().split(";");
			String bigbitmap[] = data.get(position).getPictures().split(";");
			// 清空照片区域
			viewHolder.gridview_layout.removeAllViews();
			// All thumbnails are removed first and the needed ones added back, so a reused row
			// never keeps photos from its previous post. Splitting an empty string gives one empty
			// element, which is how a post without photos is detected.
			int n;
			if (!"".equals(zhaopianurl[0])) {
				for (n = 0; n < zhaopianurl.length && n < viewHolder.icon1.length; n++) {
					// Each holder has nine photo slots, so only the first nine small pictures are
					// shown; a slot's ImageView is created once and reused when the row is
					// recycled.
					if (viewHolder.icon1[n] == null) {
						viewHolder.icon1[n] = new ImageView(WatchView.this);
						viewHolder.icon1[n].setImageBitmap(null);
						addBitmap(viewHolder.gridview_layout,viewHolder.icon1[n], n,
								zhaopianurl[n], bigbitmap);
						viewHolder.gridview_layout.addView(viewHolder.icon1[n]);
					} else {
						viewHolder.icon1[n].setImageBitmap(null);
						addBitmap(viewHolder.gridview_layout,viewHolder.icon1[n], n,
								zhaopianurl[n], bigbitmap);
						// 加载原有控件
						viewHolder.gridview_layout.addView(viewHolder.icon1[n]);
					}
				}
			}
			return convertView;
		}

	}

	/**
	 * Holds the cached child views of one row and is stored as the row's tag. getView creates the
	 * icon1 slots only when first needed, and they are kept when the row is reused.
	 */
	static class ViewHolder {
		RelativeLayout gridview_layout;// gridview
		ImageView Head_Portrait_Imageview;// 头像
		TextView username;//用户名
		TextView age;// 年龄
		TextView post_time; // 发帖时间
		TextView post_place; // 地点
		TextView trip_text; // 行程
		TextView trip_date_text; // 日期
		RelativeLayout comments_bt;// 查看留言
        RelativeLayout chat_bt;// 私聊
		RelativeLayout want_go_bt;// 想去
		ImageView post_sex; // 性别
		TextView num_text3; // 想去 数量
		ImageView icon1[] = new ImageView[9];

	}
}
