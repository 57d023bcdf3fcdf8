/*
 * Shows a pull-to-refresh, pageable list of PostsData rows for one user id, fetched as JSON from a
 * server into the shared PostsDatalist that MyAdapter renders. Each network call runs on a new
 * background thread and hands its result to the UI thread, through mHandler posts or message 0 on
 * mHandler2. The list and two ptId cursors are shared by those paths: sinceId holds the first row
 * and maxid holds the last. The isshouchang extra chooses the list endpoint and the delete
 * endpoint. Rows open other activities, send an interest request, and, for the logged-in user's
 * own list, offer deletion through a confirmation dialog.
 */
package com.soldabex.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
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

public class TieziActivity extends Activity implements XListView.IXListViewListener {
	private XListView mListView;
	private Handler mHandler;
	MyAdapter myAdapter;
	/**
	 * Side length in pixels of each square thumbnail. It is set once in onCreate so that three
	 * thumbnails and their gaps fit the screen width.
	 */
	public int bitmapwidth;
	private TextView tiezi_name;
	private String uriStr;
	/**
	 * Taken from the "userid" intent extra, and 0 when the extra is absent. It is sent with every
	 * list request and compared with the logged-in id.
	 */
	public int userId = 0;
	/**
	 * Holds the ptId of the last row and is sent as maxId by load-more, with sinceId 0.
	 */
	public int maxid = 0; // 加载的起始点
	/**
	 * Holds the ptId of the first row and is sent as sinceId by refresh, with maxId 0.
	 */
	public int sinceId = 0; // 刷新的起始点
	private ImageView tiezi_return_bt;

	/**
	 * Read from the intent and false by default. It selects both the list endpoint and the
	 * endpoint used by shangchutie.
	 */
	private boolean isshouchang;

	private String shanchuUri = "";

	/**
	 * Becomes true only when the logged-in id string equals userId written as a decimal string.
	 * Each newly inflated row then shows its delete button.
	 */
	private boolean isShowshanchu = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TestinAgent.onError(this);
		TestinAgent.postBaseData(this);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// For example, a 1080-pixel-wide display gives (1080 - 100) / 3 = 326. With the 10-pixel
		// gaps used in addBitmap, the third column ends at 2 * 336 + 326 = 998 pixels.
		bitmapwidth = (wm.getDefaultDisplay().getWidth() - 100) / 3;

		setContentView(R.layout.tatiezi_layout);
		userId = getIntent().getIntExtra("userid", 0);
		String fromUser = ActivitySupport.getactivitySupport(TieziActivity.this)
				.getLoginConfig().getHxidString();
		if (fromUser.equals(userId + "")) {
			isShowshanchu = true;
		}

		isshouchang = getIntent().getBooleanExtra("isshouchang", false);

		tiezi_name = (TextView) findViewById(R.id.tiezi_name);

		// isshouchang picks the endpoint for the first load, refresh and load-more, and sets the
		// title.
		if (!isshouchang) {
			uriStr = "http://203.0.113.5:8989/hxApi/0405.json";
		} else {
			uriStr = "http://203.0.113.5:8989/hxApi/0702.json";
			tiezi_name.setText("收藏");
		}

		mHandler = new Handler();
		mListView = (XListView) findViewById(R.id.tieziListView);
		tiezi_return_bt = (ImageView) findViewById(R.id.tiezi_return_bt);
		tiezi_return_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				TieziActivity.this.finish();
			}
		});

		// The list stays hidden until message 0 from the first load makes it visible.
		mListView.setVisibility(View.GONE);
		mListView.setPullLoadEnable(true);
		myAdapter = new MyAdapter(TieziActivity.this);
		PostsDatalist = new ArrayList<PostsData>();
		// The adapter holds this same list object, and later loads and deletes change it in place.
		myAdapter.setData(PostsDatalist);
		mListView.setAdapter(myAdapter);
		myAdapter.notifyDataSetChanged();
		mListView.setXListViewListener(this);
		mListView.setVisibility(View.GONE);

		// The first load sends maxid 0 and sinceId 0 to request 20 items. When the result is not
		// empty, message 0 refreshes the adapter and recomputes both cursors on the UI thread. An
		// empty result or any exception only shows a toast, and the list stays hidden.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<PostsData> postsDatas;
				try {
					postsDatas = UsePostsDataJson.getUsePostsDataJson(uriStr,
							createJSONObject(userId, maxid, sinceId, 20));
					for (PostsData postdata : postsDatas) {
						PostsDatalist.add(postdata);
					}
					if (PostsDatalist.size() > 0) {
						mHandler2.sendEmptyMessage(0);
						maxid = PostsDatalist.get(PostsDatalist.size() - 1)
								.getPtId();
					} else {
						mHandler2.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(TieziActivity.this, "什么都没有",
										Toast.LENGTH_SHORT).show();
							}
						});

					}
				} catch (Exception e) {
					mHandler2.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(TieziActivity.this, "获取用户游记列表失败",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();// 获取我的帖子数据

	}

	/**
	 * Created during field initialisation, so it is bound to the thread that builds the activity.
	 * It handles only message 0, which the first load and both delete paths send. Message 0
	 * rebinds the adapter, shows the list and recomputes both cursors. An empty list resets both
	 * cursors to 0, so the next refresh or load-more requests from the start.
	 */
	public Handler mHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				myAdapter.setData(PostsDatalist);
				mListView.requestLayout();
				mListView.setVisibility(View.GONE);
				myAdapter.notifyDataSetChanged();
				mListView.setVisibility(View.VISIBLE);

				if (PostsDatalist.size() > 0) {
					sinceId = PostsDatalist.get(0).getPtId();
					maxid = PostsDatalist.get(PostsDatalist.size() - 1)
							.getPtId();
				} else {
					sinceId = 0;
					maxid = 0;
				}

				break;
			}
		}
	};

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
	 * The single list shared by the adapter, the loads and the deletes. onCreate creates it before
	 * any thread starts.
	 */
	private List<PostsData> PostsDatalist;

	/**
	 * XListView calls this on a pull-down. It requests up to 20 items newer than sinceId. With
	 * results, the UI thread rebuilds the list with the new items first, then old items until
	 * there are 20 rows. For example, 5 new items and 30 old ones give 5 new rows plus the first
	 * 15 old rows; maxid becomes the ptId of that 15th old row, so load-more continues from there.
	 * An empty result or a failure only stops the header animation.
	 */
	public void onRefresh() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final List<PostsData> Datalist = UsePostsDataJson
							.getUsePostsDataJson(uriStr,
									createJSONObject(userId, 0, sinceId, 20));

					final int datasize = Datalist.size();

					if (datasize > 0) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// The old rows are copied first because the list is cleared in
								// place while the adapter still refers to it.
								List<PostsData> oldList = new ArrayList<PostsData>();
								for (PostsData po : PostsDatalist) {
									oldList.add(po);
								}
								PostsDatalist.removeAll(PostsDatalist);
								// 把新的数据添加进去
								for (PostsData postsData : Datalist) {
									PostsDatalist.add(postsData);
								}

								// 如果新刷出来的数据不到20条，用旧数据补足20条
								if (datasize < 20) {
									// Bounded both by the free slots and by the number of old
									// rows. For example, 5 new rows and 3 old rows give 8 rows.
									for (int i = 0; i < (20 - datasize) && i < oldList.size(); i++) {
										PostsDatalist.add(oldList.get(i));
									}

									sinceId = PostsDatalist.get(0).getPtId();
									maxid = PostsDatalist.get(PostsDatalist.size() - 1)
											.getPtId();
								} else {
									// A full page of 20 new posts drops every old item; sinceId
									// moves to the first row and maxid to the 20th, at index 19.
									sinceId = PostsDatalist.get(0).getPtId();
									maxid = PostsDatalist.get(19).getPtId();
								}

								// Clears only the copy, not the list the adapter shows.
								oldList.removeAll(oldList);

								myAdapter.setData(PostsDatalist);
								myAdapter.notifyDataSetChanged();
								onLoad("刚刚");
							}
						});
					} else {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								myAdapter.notifyDataSetChanged();
								onLoad("已经是最新");
								Toast.makeText(TieziActivity.this, "已经是最新",
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (Exception e) {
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

	/**
	 * XListView calls this when the user asks for more. It requests up to 20 items older than
	 * maxid and appends them on the UI thread, where maxid moves to the new last row. The append
	 * runnable, or the empty-result toast, is posted before the final runnable that notifies the
	 * adapter. The main looper runs them in posting order.
	 */
	public void onLoadMore() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final List<PostsData> moreDatalist = UsePostsDataJson
							.getUsePostsDataJson(uriStr,
									createJSONObject(userId, maxid, 0, 20));
					if (moreDatalist.size() > 0) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								for (PostsData postsData : moreDatalist) {
									PostsDatalist.add(postsData);
								}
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
								Toast.makeText(TieziActivity.this, "没有更多了",
										Toast.LENGTH_SHORT).show();
							}
						});
					}
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							myAdapter.setData(PostsDatalist);
							myAdapter.notifyDataSetChanged();
							onLoad("刚刚");
						}
					});
				} catch (Exception e) {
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

	/**
	 * Ends whichever refresh or load-more animation is running and puts the given text in the
	 * header's time label.
	 */
	private void onLoad(String sztime) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(sztime);
	}

	/**
	 * Reads rows from whatever list reference setData last received. onCreate calls setData before
	 * setAdapter, so getCount has a list. Item ids are simply positions.
	 */
	class MyAdapter extends BaseAdapter {

		private List<PostsData> data;

		Context context;

		public MyAdapter(Context context) {
			this.context = context;
		}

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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view keeps its holder in the tag. Because of that, every call rebinds all
			// text, visibility and listeners for the current position, or the row would show
			// another post's state.
			ViewHolder holder = null;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = (LinearLayout) getLayoutInflater().inflate(
						R.layout.pager_item, null);

				holder = new ViewHolder();
				holder.Head_Portrait_Imageview = ((ImageView) convertView
						.findViewById(R.id.Head_Portrait_Imageview));
				holder.username = ((TextView) convertView
						.findViewById(R.id.user_name));
				holder.age = ((TextView) convertView.findViewById(R.id.age));
				holder.post_sex = ((ImageView) convertView
						.findViewById(R.id.post_sex));
				holder.post_time = (TextView) convertView
						.findViewById(R.id.post_time);
				holder.post_place = (TextView) convertView
						.findViewById(R.id.post_place);
				holder.trip_text = (TextView) convertView
						.findViewById(R.id.trip_text);
				holder.trip_date_text = (TextView) convertView
						.findViewById(R.id.trip_date_text);
				holder.comments_bt = ((RelativeLayout) convertView
						.findViewById(R.id.comments_bt));
				holder.chat_bt = (RelativeLayout) convertView
						.findViewById(R.id.chat_bt);
				holder.want_go_bt = ((RelativeLayout) convertView
						.findViewById(R.id.want_go_bt));
				holder.num_text3 = ((TextView) convertView
						.findViewById(R.id.num_text3));
				holder.gridview_layout = (RelativeLayout) convertView
						.findViewById(R.id.gridview_layout);
				holder.shangchu = (Button) convertView.findViewById(R.id.shangchu);

				// Visibility is set only when a row is inflated. The flag is fixed after onCreate,
				// so recycled rows keep the right state.
				if (isShowshanchu) {
					holder.shangchu.setVisibility(View.VISIBLE);
				}

				convertView.setTag(holder);
			}
			// The details screen receives the extra key "ptid", while the comments screen below
			// receives "ptId".
			convertView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(TieziActivity.this,
							PostDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("ptid", data.get(position).getPtId());

					intent.putExtras(bundle);
					startActivity(intent);
				}
			});// 进入帖子详情

			holder.shangchu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The row position is passed along so that a successful delete can remove that
					// index from PostsDatalist.
					showtishi("是否删除", data.get(position).getPtId(), position);
				}
			});// 删除帖子

			holder.username.setText(data.get(position).getAlias());
			// An age of -1 hides the age label.
			if (data.get(position).getAge() == -1) {
				holder.age.setVisibility(View.GONE);
			} else {
				holder.age.setVisibility(View.VISIBLE);
				holder.age.setText(data.get(position).getAge() + "岁");
			}

			holder.post_sex.setVisibility(View.VISIBLE);
			// Sex 1 shows the boy drawable and 2 shows the girl drawable. Any other value hides
			// the icon.
			if (data.get(position).getSex() == 1) {
				holder.post_sex.setBackgroundResource(R.drawable.boy);
			} else if (data.get(position).getSex() == 2) {
				holder.post_sex.setBackgroundResource(R.drawable.girl);
			} else {
				holder.post_sex.setVisibility(View.GONE);
			}
			holder.post_time.setText(Tools.friendly_time(data.get(position)
					.getCreateTimeStamp()));
			holder.post_place.setText(data.get(position).getCoordinate() + "");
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

			// The interest count arrives as a string. A non-numeric value makes parseInt throw
			// NumberFormatException from getView.
			final int wantgonum = Integer.parseInt(data.get(position)
					.getInterestCount());
			if (wantgonum > 0) {
				holder.num_text3.setVisibility(View.VISIBLE);
				holder.num_text3.setText("(" + wantgonum + ")");
			} else {
				holder.num_text3.setVisibility(View.GONE);
			}

			holder.comments_bt.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(TieziActivity.this,
							CommentsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("ptId", data.get(position).getPtId());

					intent.putExtras(bundle);
					startActivity(intent);
				}
			});// 进入评论

			holder.chat_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TieziActivity.this,
							ChatActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("to", data.get(position).getUserId() + "");

					intent.putExtras(bundle);
					startActivity(intent);
				}
			});// 进入私聊
			// holder is assigned in two branches, so a final copy is needed for the anonymous
			// class.
			final ViewHolder finalHolder = holder;
			holder.want_go_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The request runs on a new thread. When "iskong" is 1, only this row's label
					// changes, to the count plus one in abbreviated form. For example, 9 becomes
					// "(10)", 50 becomes "(51+)", 250 becomes 251 / 100 = "(2b+)" and 1500 becomes
					// 1501 / 1000 = "(1k+)". The PostsData count is not changed, so a rebind shows
					// the parsed count again.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								JSONObject jsonObject = SendTheRequest
										.readPostsData(
												"http://203.0.113.5:8989/hxApi/0601.json",
												createWantGoJSONObject(data
														.get(position)
														.getPtId()));
								if (jsonObject.getInt("iskong") == 1) {
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(TieziActivity.this,
													"想去+", Toast.LENGTH_SHORT)
													.show();

											finalHolder.num_text3
													.setVisibility(View.VISIBLE);
											String numstr = (wantgonum + 1) + "";
											if (wantgonum + 1 > 10000) {
												numstr = (wantgonum + 1) / 10000
														+ "w+";
											} else if (wantgonum + 1 > 1000) {
												numstr = (wantgonum + 1) / 1000
														+ "k+";
											} else if (wantgonum + 1 > 100) {
												numstr = (wantgonum + 1) / 100
														+ "b+";
											} else if (wantgonum + 1 > 10) {
												numstr = (wantgonum + 1) + "+";
											}
											finalHolder.num_text3.setText("("
													+ numstr + ")");
										}
									});

								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}).start();// 想去按钮
				}
			});

			// The avatar field is split on ';' and only the first entry is loaded. A null bitmap
			// falls back to the launcher icon.
			String[] touurl = data.get(position).getAvatar().split(";");

			ImageLoader.getInstances().displayImage(touurl[0],
					holder.Head_Portrait_Imageview,
					new ImageLoader.OnImageLoaderListener() {
						@Override
						public void onProgressImageLoader(ImageView imageView,
								int currentSize, int totalSize) {
						}

						@Override
						public void onFinishedImageLoader(ImageView imageView,
								Bitmap bitmap) {
							if (bitmap != null) {
								imageView.setImageBitmap(bitmap);
							} else {
								imageView.setImageResource(R.drawable.ic_launcher);
							}
						}
					});// 加载头像

			holder.Head_Portrait_Imageview.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(TieziActivity.this,
									FriendsDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("userId", data.get(position)
									.getUserId());

							intent.putExtras(bundle);
							startActivity(intent);
						}
					});// 跳转到用户个人信息

			// getSmallPic supplies the grid thumbnails and getPictures supplies the array handed
			// to the full-size viewer. Both are split on ';'.
			final String[] zhaopianurl = data.get(position).getSmallPic()
					.split(";");// 加载游记图片
			final String[] bigbitmap = data.get(position).getPictures()
					.split(";");
			// Clears thumbnails left in a recycled row. The ImageViews stored in icon1 are reused
			// and added back below.
			holder.gridview_layout.removeAllViews();
			// An empty small-picture string splits to a single empty entry, so that row shows no
			// thumbnails.
			if (!"".equals(zhaopianurl[0])) {
				for (int i = 0; i < zhaopianurl.length && i < holder.icon1.length; i++) {
					final int num = i;
					final String bitmapurl = zhaopianurl[num];
					// icon1 has 9 slots, so a post with more than 9 small pictures shows the first 9.
					if (holder.icon1[num] == null) {
						holder.icon1[num] = new ImageView(TieziActivity.this);
						holder.icon1[num].setImageBitmap(null);
						addBitmap(holder.gridview_layout, holder.icon1[num],
								num, bitmapurl, bigbitmap);
						holder.gridview_layout.addView(holder.icon1[num]);

					} else {
						holder.icon1[num].setImageBitmap(null);
						addBitmap(holder.gridview_layout, holder.icon1[num],
								num, bitmapurl, bigbitmap);
						holder.gridview_layout.addView(holder.icon1[num]);

					}
				}

			}
			return convertView;

		}
	}

	/**
	 * Places thumbnail i in a three-column grid by margins alone. For example, with bitmapwidth
	 * 326, i = 4 falls in column 1 and row 1, giving left = 336 and top = 336. Tapping the
	 * thumbnail opens BigbitmapActivity with the whole picture array and i as "photoid". A failed
	 * load leaves the image empty, because the caller cleared it first.
	 */
	public void addBitmap(RelativeLayout layout, ImageView icon, int i,
			String url, final String[] data) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bitmapwidth, bitmapwidth);
		int left = (i % 3) * (bitmapwidth + 10);
		int top = (i / 3) * (bitmapwidth + 10);

		params.setMargins(left, top, 0, 0);
		icon.setLayoutParams(params);
		final String bitmapurl = url;
		final int num = i;

		ImageLoader.getInstances().displayImage(bitmapurl, icon,
				new ImageLoader.OnImageLoaderListener() {
					@Override
					public void onProgressImageLoader(ImageView imageView,
							int currentSize, int totalSize) {

					}

					@Override
					public void onFinishedImageLoader(ImageView imageView,
							Bitmap bitmap) {
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
		icon.setOnClickListener((new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(TieziActivity.this, BigbitmapActivity.class);
				Bundle bundle = new Bundle();
				bundle.putStringArray("photo", data);
				bundle.putInt("photoid", num);
				intent.putExtras(bundle);
				startActivity(intent);
			}

		}));

	}

	/**
	 * Caches a row's views. icon1 has nine slots that getView fills with ImageViews only as they
	 * are needed.
	 */
	static class ViewHolder {
		ImageView[] icon1 = new ImageView[9];
		TextView age;
		TextView post_time;
		TextView post_place;
		TextView trip_text;
		TextView trip_date_text;
		TextView num_text3;
		ImageView Head_Portrait_Imageview;
		ImageView post_sex;
		RelativeLayout comments_bt;
		RelativeLayout want_go_bt;
		RelativeLayout gridview_layout;
		RelativeLayout chat_bt;
		TextView username;
		Button shangchu;
	}

	/**
	 * Builds {"authcode", "content": {userId, maxId, sinceId, offset}}. Every caller here passes
	 * 20 as offset. A JSONException is only printed, so the wrapper may come back incomplete.
	 */
	public JSONObject createJSONObject(int userId, int maxId, int sinceId,
			int offset) {
		JSONObject jsonObject = new JSONObject();
		JSONObject wrapper = new JSONObject();
		try {
			jsonObject.put("userId", userId);
			jsonObject.put("maxId", maxId);
			jsonObject.put("sinceId", sinceId);
			jsonObject.put("offset", offset);
			wrapper.put("authcode", "YOUR_AUTH_CODE");
			wrapper.put("content", jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return wrapper;
	}

	/**
	 * Uses the logged-in id parsed as an int, not the userId field. A non-numeric id throws
	 * NumberFormatException, which the JSONException catch does not handle; the calling thread's
	 * catch of Exception absorbs it.
	 */
	public JSONObject createWantGoJSONObject(int ptid) {
		JSONObject jsonObject = new JSONObject();
		JSONObject wrapper = new JSONObject();
		try {
			jsonObject.put("ptId", ptid);
			String fromUser = ActivitySupport
					.getactivitySupport(TieziActivity.this).getLoginConfig()
					.getHxidString();
			int userId = Integer.parseInt(fromUser);
			jsonObject.put("userId", userId);
			wrapper.put("authcode", "YOUR_AUTH_CODE");
			wrapper.put("content", jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return wrapper;
	}

	/**
	 * The back key is consumed and the activity finishes. Every other key goes to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onDestroy();
			finish();
			returnValue = true;
			break;
		default:
			returnValue = super.onKeyDown(keyCode, event);
			break;
		}

		return returnValue;
	}

	/**
	 * On the favourites list, the request uses createJSONObject(ptid), which adds userId and
	 * status 0. Otherwise it sends only ptId. When "iskong" is 1, the row is removed by the
	 * position captured when the dialog opened, and message 0 then refreshes the view and the
	 * cursors. For example, deleting the last of three rows removes index 2, and maxid moves to
	 * the new last row.
	 */
	public void shangchutie(final int ptid, final int positionId) {
		if (isshouchang) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject jsonObject = SendTheRequest
								.readPostsData(
										"http://203.0.113.5:8989/hxApi/0701.json",
										createJSONObject(ptid));
						if (jsonObject.getInt("iskong") == 1) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(TieziActivity.this, "删除收藏成功",
											Toast.LENGTH_SHORT).show();
									PostsDatalist.remove(positionId);
									mHandler2.sendEmptyMessage(0);
								}
							});
						} else {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(TieziActivity.this, "删除收藏失败",
											Toast.LENGTH_SHORT).show();
								}
							});
						}

					} catch (Exception e) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(TieziActivity.this, "删除收藏失败",
										Toast.LENGTH_SHORT).show();
							}
						});
						e.printStackTrace();
					}
				}
			}).start();// 删除收藏
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject jsonObject = SendTheRequest
								.readPostsData(
										"http://203.0.113.5:8989/hxApi/0407.json",
										createJSONObject2(ptid));
						if (jsonObject.getInt("iskong") == 1) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(TieziActivity.this, "删除成功",
											Toast.LENGTH_SHORT).show();
									PostsDatalist.remove(positionId);
									mHandler2.sendEmptyMessage(0);
								}
							});
						} else {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(TieziActivity.this, "删除失败",
											Toast.LENGTH_SHORT).show();
								}
							});
						}

					} catch (Exception e) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(TieziActivity.this, "删除失败",
										Toast.LENGTH_SHORT).show();
							}
						});
						e.printStackTrace();
					}
				}
			}).start();// 删除帖子
		}

	}

	/**
	 * Chosen over the four-argument overload by its single int parameter. It sends the viewed
	 * userId field, not the logged-in id.
	 */
	public JSONObject createJSONObject(int ptId) {
		JSONObject jsonObject = new JSONObject();
		JSONObject wrapper = new JSONObject();
		try {
			jsonObject.put("ptId", ptId);
			jsonObject.put("userId", userId);
			jsonObject.put("status", 0);
			wrapper.put("authcode", "YOUR_AUTH_CODE");
			wrapper.put("content", jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return wrapper;
	}

	/**
	 * Wraps only the ptId under "content".
	 */
	public JSONObject createJSONObject2(int ptId) {
		JSONObject jsonObject = new JSONObject();
		JSONObject wrapper = new JSONObject();
		try {
			jsonObject.put("ptId", ptId);
			wrapper.put("authcode", "YOUR_AUTH_CODE");
			wrapper.put("content", jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return wrapper;
	}

	/**
	 * Shows a cancelable custom dialog with the given text. Confirming starts shangchutie and then
	 * dismisses the dialog, while cancelling or tapping outside only dismisses it. The views can
	 * be looked up after show because setContentView has already inflated them.
	 */
	public void showtishi(String wenzi, final int ptid, final int position) {
		View dialogView = getLayoutInflater().inflate(R.layout.tishi2, null);
		final Dialog alertDialog = new Dialog(TieziActivity.this,
				R.style.MyDialog);
		alertDialog.setContentView(dialogView);
		alertDialog.setCancelable(true);
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
		TextView tishiwenzi = (TextView) dialogView
				.findViewById(R.id.tishi2wenzi);
		tishiwenzi.setText(wenzi + "");

		Button tishi2queding = (Button) dialogView
				.findViewById(R.id.tishi2queding);
		tishi2queding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				shangchutie(ptid, position);
				alertDialog.dismiss();
			}
		});
		Button tishi2quxiao = (Button) dialogView
				.findViewById(R.id.tishi2quxiao);
		tishi2quxiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
			}
		});

	}

}
