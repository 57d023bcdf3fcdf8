/*
 * Shows the results of a trip search as a list and lets the user act on each post. The search
 * fields come from the launching intent and the login config through init, which must run before
 * the first request because the request body is built from those fields. Each request to the
 * search endpoint runs on its own worker thread, and results go back to the UI thread through
 * mHandler. PostsDatalist is the one list behind the adapter. sinceId and maxid hold the ids of
 * its first and last posts and are sent back as cursors when the user refreshes or loads more.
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
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtanix.hxtd.view.userinfo.FriendsDetailsActivity;
import com.evtanix.hxtd.PostDetailsActivity;
import com.evtanix.hxtd.R;
import com.evtanix.hxtd.view.BigbitmapActivity;
import com.evtanix.hxtd.view.chat.ChatActivity;
import com.evtanix.hxtd.data.PostsData;
import com.evtanix.hxtd.mycontrols.pullrefresh.XListView;
import com.evtanix.hxtd.tools.Tools;
import com.evtanix.hxtd.chat.xmpp.ActivitySupport;
import com.solmemex.http.SendTheRequest;
import com.solmemex.http.UsePostsDataJson;
import com.testin.commplatform.TestinAgent;
import com.wangjie.imageloadersample.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the list's refresh and load-more callbacks through onRefresh and onLoadMore, which it
 * registers on itself in onCreate.
 */
public class PostSearchResults extends Activity implements XListView.IXListViewListener {

	private Handler mHandler;
	private ImageView tiezi_return_bt;
	private XListView mListView;
	/**
	 * Side length in pixels of each thumbnail in a three-column grid, set in onCreate and read by
	 * addBitmap.
	 */
	public int bitmapwidth;
	public TextView tiezi_name;
	/** 拼游数据列表 */
	private List<PostsData> PostsDatalist;
	MyAdapter myAdapter;
	/**
	 * Filled from the login config by init and sent as "userId" in every search request.
	 */
	public int userId = 0;
	private String to;
	private String from;
	private String startDate;
	/**
	 * Id of the last post in PostsDatalist, sent as "maxId" so the server can page past it.
	 */
	public int maxid = 0;
	/**
	 * Page size sent as "offset" in every search request.
	 */
	private int offset = 10;
	/**
	 * Id of the first post in PostsDatalist, sent as "sinceId" on refresh; load-more sends 0
	 * instead.
	 */
	public int sinceId = 0;
	private TextView xianshinull;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TestinAgent.onError(this);
		TestinAgent.postBaseData(this);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Leaves 100 px of screen width for gaps and splits the rest by three, e.g. a 1080 px wide
		// display gives (1080 - 100) / 3 = 326.
		bitmapwidth = (wm.getDefaultDisplay().getWidth() - 100) / 3;
		setContentView(R.layout.tatiezi_layout);
		tiezi_name = (TextView) findViewById(R.id.tiezi_name);
		tiezi_name.setText("找伴结果");
		xianshinull = (TextView) findViewById(R.id.xianshinull);
		// A Handler made here binds to the UI thread's looper, so the Runnables the worker threads
		// post to it can touch views.
		mHandler = new Handler();
		// Runs before the first request so that userId, to, from and startDate are set when
		// createJSONObject reads them.
		init();
		mListView = (XListView) findViewById(R.id.tieziListView);
		tiezi_return_bt = (ImageView) findViewById(R.id.tiezi_return_bt);
		tiezi_return_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The list stays hidden until the first page arrives; the success post in the loader
		// thread shows it.
		mListView.setVisibility(View.GONE);
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		myAdapter = new MyAdapter(PostSearchResults.this);
		PostsDatalist = new ArrayList<PostsData>();
		myAdapter.setData(PostsDatalist);
		mListView.setAdapter(myAdapter);
		myAdapter.notifyDataSetChanged();
		mListView.setXListViewListener(this);
		mListView.setVisibility(View.GONE);
		// Fetches the first page off the UI thread, with maxid and sinceId both still 0.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<PostsData> postsDatas = UsePostsDataJson
							.getUsePostsDataJson(
									"http://203.0.113.5:8989/hxApi/0406.json",
									createJSONObject(userId, to, from,
											startDate, maxid, sinceId, offset));
					for (PostsData postsData : postsDatas) {
						PostsDatalist.add(postsData);
					}
					// If the server returns no posts, get(0) throws. The catch block then shows
					// the same empty-result message as the else branch.
					sinceId = PostsDatalist.get(0).getPtId();
					maxid = PostsDatalist.get(PostsDatalist.size() - 1)
							.getPtId();
					if (PostsDatalist.size() > 0) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// Runs on the UI thread, so notifyDataSetChanged makes the adapter
								// redraw with the posts the worker added.
								myAdapter.setData(PostsDatalist);
								mListView.requestLayout();
								mListView.setVisibility(View.GONE);
								myAdapter.notifyDataSetChanged();
								mListView.setVisibility(View.VISIBLE);
								sinceId = PostsDatalist.get(0).getPtId();
								maxid = PostsDatalist.get(
										PostsDatalist.size() - 1).getPtId();
							}
						});
					} else {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								xianshinull
										.setText("没有找到相关拼游信息,赶紧发一个让更多的人来找你。");
								xianshinull.setVisibility(View.VISIBLE);
							}
						});
					}
				} catch (Exception e) {
					// Any failure in the request or the parsing leaves the list hidden and shows
					// the empty-result text instead.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							xianshinull.setText("没有找到相关拼游信息,赶紧发一个让更多的人来找你。");
							xianshinull.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		}).start();
	}

	@Override
	public void onPause() {
		TestinAgent.onPause(this);
		super.onPause();
	};

	@Override
	public void onResume() {
		TestinAgent.onResume(this);
		super.onResume();
	};

	/**
	 * Reads the search criteria from the intent extras "to", "from" and "startDate".
	 * Integer.parseInt throws NumberFormatException if the login id is not numeric.
	 */
	public void init() {
		ActivitySupport activitySupport = ActivitySupport.getactivitySupport(this);
		String fromUser = activitySupport.getLoginConfig().getHxidString();
		userId = Integer.parseInt(fromUser);
		to = getIntent().getStringExtra("to");
		from = getIntent().getStringExtra("from");
		startDate = getIntent().getStringExtra("startDate");
	}

	/**
	 * Places thumbnail num in the grid and loads its image. A click opens the full-size viewer
	 * with every picture URL and this index.
	 */
	public void addBitmap(RelativeLayout relativeLayout, ImageView icon,
			final int num, String bitmapurl, final String[] data) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				bitmapwidth, bitmapwidth);
		// Fills rows left to right with a 10 px gap. With bitmapwidth 326, num 4 lands at column
		// 1, row 1, so left = 336 and top = 336.
		int left = (num % 3) * (bitmapwidth + 10);
		int top = (num / 3) * (bitmapwidth + 10);
		params.setMargins(left, top, 0, 0);
		icon.setLayoutParams(params);

		ImageLoader.getInstances().displayImage(bitmapurl, icon, new ImageLoader.OnImageLoaderListener() {
			@Override
			public void onProgressImageLoader(ImageView imageView, int currentSize, int totalSize) {
			}
			@Override
			public void onFinishedImageLoader(ImageView imageView, Bitmap bitmap) {
				// A null bitmap keeps whatever the view showed before; getView clears it with
				// setImageBitmap(null) before calling here.
				if(bitmap!=null){
					imageView.setImageBitmap(bitmap);
				}
			}
		});

		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PostSearchResults.this,
						BigbitmapActivity.class);
				Bundle bundle = new Bundle();
				bundle.putStringArray("photo", data);
				bundle.putInt("photoid", num);
				intent.putExtras(bundle);
				startActivity(intent);
			}

		});
	}

	/**
	 * Wraps the search fields under "content", next to the "authcode" key, which is the envelope
	 * shape the search endpoint is sent.
	 */
	public JSONObject createJSONObject(int userId, String to, String from,
			String startDate, int maxId, int sinceId, int offset) {
		// 封装拼游搜索请求
		JSONObject jb = new JSONObject();
		JSONObject value = new JSONObject();
		try {
			jb.put("userId", userId);
			jb.put("to", to);
			jb.put("from", from);
			jb.put("startDate", startDate);
			jb.put("maxId", maxId);
			jb.put("sinceId", sinceId);
			jb.put("offset", offset);
			value.put("authcode", "YOUR_AUTH_CODE");
			value.put("content", jb);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Builds the body of the "want to go" request. It reads the user id from the login config
	 * again instead of using the userId field.
	 */
	public JSONObject createWantGoJSONObject(int ptid) {

		// 封装“想去”请求
		JSONObject pict = new JSONObject();
		JSONObject value = new JSONObject();
		try {
			pict.put("ptId", ptid);
			ActivitySupport activitySupport = ActivitySupport.getactivitySupport(this);
			String fromUser = activitySupport.getLoginConfig().getHxidString();
			int userId = Integer.parseInt(fromUser);
			pict.put("userId", userId);
			value.put("authcode", "YOUR_AUTH_CODE");
			value.put("content", pict);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Ends both the refresh and load-more indicators and sets the label passed in, so every
	 * finished request calls this once.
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
					final List<PostsData> Datalist = UsePostsDataJson
							.getUsePostsDataJson(
									"http://203.0.113.5:8989/hxApi/0406.json",
									createJSONObject(userId, to, from,
											startDate, maxid, sinceId, offset));
					final int datasize = Datalist.size();
					if (datasize > 0) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// Keeps a copy of the posts shown so far, because the shared list
								// is emptied next and refilled with the new page.
								List<PostsData> Datalist1 = new ArrayList<PostsData>();
								for (PostsData po : PostsDatalist) {
									Datalist1.add(po);
								}
								PostsDatalist.removeAll(PostsDatalist);
								for (PostsData postsData : Datalist) {
									PostsDatalist.add(postsData);
								}
								// When fewer than 20 posts arrive, earlier posts fill the list
								// back up to 20. E.g. 5 new posts and 30 old ones give 5 + 15 =
								// 20, and both cursors are taken from that list.
								if (datasize < 20) {
									int missing = 20 - datasize;
									for (int i = 0; i < missing && i < Datalist1.size(); i++) {
										PostsDatalist.add(Datalist1.get(i));
									}
									sinceId = PostsDatalist.get(0).getPtId();
									maxid = PostsDatalist.get(PostsDatalist.size() - 1)
											.getPtId();
								} else {
									// With 20 or more new posts, only maxid moves, to the 20th
									// entry; sinceId keeps its old value.
									maxid = PostsDatalist.get(19).getPtId();
								}
								Datalist1.removeAll(Datalist1);
								myAdapter.setData(PostsDatalist);
								myAdapter.notifyDataSetChanged();
								onLoad("刚刚");
							}
						});
					} else {
						// An empty page leaves the list as it is and tells the user it is already
						// up to date.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								myAdapter.notifyDataSetChanged();
								onLoad("已经是最新");
								Toast.makeText(PostSearchResults.this, "已经是最新",
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (Exception e) {
					// A failed request still stops the refresh indicator so the list does not stay
					// stuck in its loading state.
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
			@Override
			public void run() {
				try {
					final List<PostsData> moreDatalist = UsePostsDataJson
							.getUsePostsDataJson(
									"http://203.0.113.5:8989/hxApi/0406.json",
									createJSONObject(userId, to, from,
											startDate, maxid, 0, offset));
					if (moreDatalist.size() > 0) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								for (PostsData postsData : moreDatalist) {
									PostsDatalist.add(postsData);
								}
								// Moves maxid to the last appended post so the next load-more
								// continues from there.
								maxid = PostsDatalist.get(PostsDatalist.size() - 1)
										.getPtId();
							}
						});
					} else {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								myAdapter.notifyDataSetChanged();
								onLoad("刚刚");
								Toast.makeText(PostSearchResults.this, "没有更多了",
										Toast.LENGTH_SHORT).show();
							}
						});
					}
					// Posted after either branch above, so the adapter redraws and onLoad runs
					// even when the page was empty.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							myAdapter.setData(PostsDatalist);
							myAdapter.notifyDataSetChanged();
							onLoad("刚刚");
						}
					});
				} catch (Exception e) {
					// On failure only the indicator is stopped; the list and cursors keep their
					// values.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							onLoad("刚刚");
						}
					});
					e.printStackTrace();
				}
			}
		}).start();
	}

	/** 适配 */
	class MyAdapter extends BaseAdapter {
		Context context;

		public MyAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Set to PostsDatalist in onCreate; getCount throws if this is called before setData.
		 */
		private List<PostsData> data;

		public void setData(List<PostsData> data) {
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
			// The row position is the id, so ids are not stable when refresh puts new posts at the
			// head.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Reuses the holder stored in the tag of a recycled row, so findViewById runs only
			// when a row is first inflated.
			ViewHolder holder = null;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = (LinearLayout) getLayoutInflater().inflate(
						R.layout.pager_item, null);
				holder = new ViewHolder();
				holder.Head_Portrait_Imageview = (ImageView) convertView
						.findViewById(R.id.Head_Portrait_Imageview);
				holder.username = (TextView) convertView
						.findViewById(R.id.user_name);
				holder.age = (TextView) convertView.findViewById(R.id.age);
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
			// Click listeners are set again on every bind so they capture this position and not
			// one from an earlier use of the row.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PostSearchResults.this,
							PostDetailsActivity.class);
					Bundle bundle = new Bundle();
					int ptid = data.get(position).getPtId();
					bundle.putInt("ptid", ptid);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			holder.username.setText(data.get(position).getAlias());
			// An age of -1 hides the age label.
			if (data.get(position).getAge() == -1) {
				holder.age.setVisibility(View.GONE);
			} else {
				holder.age.setVisibility(View.VISIBLE);
				holder.age.setText(data.get(position).getAge() + "岁");
			}
			holder.post_sex.setVisibility(View.VISIBLE);
			// Sex 1 and 2 pick their icons; any other value hides the icon.
			if (data.get(position).getSex() == 1) {
				holder.post_sex
						.setBackgroundResource(R.drawable.boy);
			} else if (data.get(position).getSex() == 2) {
				holder.post_sex
						.setBackgroundResource(R.drawable.girl);
			} else {
				holder.post_sex.setVisibility(View.GONE);
			}

			// 友好时间显示
			holder.post_time.setText(Tools.friendly_time(data.get(position)
					.getCreateTimeStamp()));
			// 显示拼游地点
			holder.post_place.setText("" + data.get(position).getCoordinate());
			// 显示拼游目的地
			holder.trip_text.setText(data.get(position).getFrom() + "-"
					+ data.get(position).getTo());
			String timekebian = "";
			if (data.get(position).getVariabled() == 1) {
				timekebian = "(时间可调)";
			}

			String StartDate = data.get(position).getStartDate();
			String EndDate = data.get(position).getEndDate();
			holder.trip_date_text.setText(StartDate + " 至 " + EndDate + "  "
					+ timekebian);
			// Integer.parseInt throws NumberFormatException here if the interest count is not
			// numeric.
			final int wantgonum = Integer.parseInt(data.get(position)
					.getInterestCount());

			// 显示想去人数
			if (wantgonum > 0) {
				holder.num_text3.setVisibility(View.VISIBLE);
				holder.num_text3.setText("(" + wantgonum + ")");
			} else {
				holder.num_text3.setVisibility(View.GONE);
			}

			holder.comments_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PostSearchResults.this,
							CommentsActivity.class);
					Bundle bundle = new Bundle();
					int posts_ptId = data.get(position).getPtId();
					bundle.putInt("ptId", posts_ptId);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			holder.chat_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PostSearchResults.this,
							ChatActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("to", "" + data.get(position).getUserId());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			// Captures this row's holder in a final local so the worker's posted Runnable can
			// update its count label.
			final ViewHolder wantGoHolder = holder;
			holder.want_go_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								JSONObject jsonObject = createWantGoJSONObject(data
										.get(position).getPtId());
								JSONObject resultJSONObject = SendTheRequest
										.readPostsData(
												"http://203.0.113.5:8989/hxApi/0601.json",
												jsonObject);
								// Only a result with "iskong" equal to 1 changes the display;
								// other results, and failures, leave it unchanged.
								if (resultJSONObject.getInt("iskong") == 1) {
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													PostSearchResults.this,
													"想去+1", Toast.LENGTH_SHORT)
													.show();
											wantGoHolder.num_text3
													.setVisibility(View.VISIBLE);
											// The count shown is the bound count plus one,
											// shortened by size. For example, 12345 becomes "1w+",
											// 2500 becomes "2k+", 150 becomes "1b+", 11 becomes
											// "11+", and anything up to 10 is shown as is.
											String countText = "" + (wantgonum + 1);
											if (wantgonum + 1 > 10000) {
												countText = ""
														+ (wantgonum + 1)
														/ 10000 + "w+";
											} else if (wantgonum + 1 > 1000) {
												countText = ""
														+ (wantgonum + 1)
														/ 1000 + "k+";
											} else if (wantgonum + 1 > 100) {
												countText = ""
														+ (wantgonum + 1) / 100
														+ "b+";
											} else if (wantgonum + 1 > 10) {
												countText = ""
														+ (wantgonum + 1) + "+";
											}
											wantGoHolder.num_text3
													.setText("(" + countText
															+ ")");
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			});
			// The avatar field may hold several URLs separated by ";"; only the first is loaded.
			String[] touurl = data.get(position).getAvatar().split(";");
			ImageLoader.getInstances().displayImage(touurl[0], holder.Head_Portrait_Imageview, new ImageLoader.OnImageLoaderListener() {
				@Override
				public void onProgressImageLoader(ImageView imageView, int currentSize, int totalSize) {
				}
				@Override
				public void onFinishedImageLoader(ImageView imageView, Bitmap bitmap) {
					if(bitmap!=null){
						imageView.setImageBitmap(bitmap);
					}else {
						// Falls back to the launcher icon when the avatar fails to load.
						imageView.setImageResource(R.drawable.ic_launcher);
					}
				}
			});
			holder.Head_Portrait_Imageview
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(PostSearchResults.this,
									FriendsDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("userId", data.get(position)
									.getUserId());
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});

			// 拼游Listview item添加图片
			String zhaopian = data.get(position).getSmallPic();
			String[] zhaopianurl = zhaopian.split(";");
			String[] bigbitmap = data.get(position).getPictures().split(";");
			// Clears the thumbnails left over from the row's earlier use before adding this post's
			// thumbnails.
			holder.gridview_layout.removeAllViews();
			// A post whose first thumbnail entry is empty gets no thumbnails, and the grid stays
			// empty.
			if (!"".equals(zhaopianurl[0])) {
				// At most nine thumbnails are shown, the size of icon1. Image views are created
				// once per holder and reused after that.
				for (int i = 0; i < zhaopianurl.length && i < holder.icon1.length; i++) {
					if (holder.icon1[i] == null) {
						holder.icon1[i] = new ImageView(
								PostSearchResults.this);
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
			} else {
				return convertView;
			}
			return convertView;
		}

	}

	/**
	 * Caches one row's child views so a recycled row needs no lookups.
	 */
	static class ViewHolder {
		ImageView Head_Portrait_Imageview;
		TextView username;
		TextView age;
		ImageView post_sex;
		TextView post_time;
		TextView post_place;
		TextView trip_text;
		TextView trip_date_text;
		RelativeLayout chat_bt;
		RelativeLayout comments_bt;
		RelativeLayout want_go_bt;
		TextView num_text3;
		/**
		 * Nine image slots for the thumbnail grid, created as needed in getView and kept with the
		 * row.
		 */
		ImageView icon1[] = new ImageView[9];
		RelativeLayout gridview_layout;
	}
}
