/*
 * Shows another user's profile and lets the viewer follow or unfollow them, open their avatar,
 * posts, album and follow lists, or start a chat. On creation the user id is read from the intent.
 * The profile JSON is taken from the UserInfoJSONObjectData cache or, on a cache miss, fetched on
 * a background thread. showView then fills the views. The loaded JSON and the status field are
 * shared with the click handlers. The follow request runs off the main thread, and its outcome is
 * applied through myHandler, so button text and status change only on the main thread.
 */
package com.evtanix.hxtd.view.userinfo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtanix.hxtd.R;
import com.evtanix.hxtd.activity.BaseActivity;
import com.evtanix.hxtd.data.UserInfoJSONObjectData;
import com.evtanix.hxtd.http.HttpAddAttention;
import com.evtanix.hxtd.http.HttpGetUserInfo;
import com.evtanix.hxtd.tools.StringUtil;
import com.evtanix.hxtd.tools.printlog.PrintLog;
import com.evtanix.hxtd.view.BigbitmapActivity;
import com.evtanix.hxtd.view.chat.ChatActivity;
import com.evtanix.hxtd.view.contact.FensiListActivity;
import com.evtanix.hxtd.view.contact.GuanZhuListActivity;
import com.evtanix.hxtd.view.post.MyCollectionPostActivity;
import com.evtanix.hxtd.view.post.MyPostActivity;
import com.wangjie.imageloadersample.imageloader.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友的详情
 */
@SuppressLint("NewApi")
public class FriendsDetailsActivity extends BaseActivity {

	public ImageView fd_return_bt;
	public ImageView fd_tou,fd_sex;
	public TextView hexinid,fd_name,fd_nianji,fd_jianjie,fd_guanzhu,fd_fensi,fd_xian;
	private Button jiaguanzhu_bt,chat_bt;
	private RelativeLayout xiangce_layout,tiezi_layout,shoucanglayout;
	private RelativeLayout fr_de_PBar;
	private ScrollView fr_de_layout_scrollview;
	private JSONObject userInfojsonObject;
	private String userId;
	public HttpGetUserInfo httpGetUserInfo;
	public HttpAddAttention httpAddAttention;
	/**
	 * Value sent with the follow request. It is 1 while not following, so a press follows, and 0
	 * once following, so a press unfollows. showView sets it from the profile's attention flag,
	 * and it is flipped only after a successful request.
	 */
	private int status = 1;
	/**
	 * Holds the text of the most recent toast; it is written and read only inside runnables posted
	 * to myHandler.
	 */
	private String guanzhujieguo="";
	private int attention;
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 对与标题栏的处理
		setContentView(R.layout.friends_details_activity);
		// The id comes in as an int extra and is kept as a string; if the extra is missing, the id
		// becomes "0".
		userId = getIntent().getIntExtra("userId", 0) + "";
		
		httpGetUserInfo = new HttpGetUserInfo();
		httpAddAttention = new HttpAddAttention();
		initView();
		getViewdata();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	protected void onStop() {
		super.onStop();

	}

	/**
	 * It adds nothing to the base handleMessage, and this class only uses post on it; being
	 * created on the main thread is what makes those posts safe for UI work.
	 */
	@SuppressLint("HandlerLeak")
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) { // defining a function to
													// process the handleMessage
													// function
			super.handleMessage(msg);
			
		}
	};
	public void getViewdata() {
		// The cache is keyed by the JID derived from the user id; a hit fills the screen at once
		// without any network call.
		userInfojsonObject=UserInfoJSONObjectData.getMapUserInfoJSONObject(StringUtil.getJidByName(userId+""));
		if (userInfojsonObject!= null) {
			showView(userInfojsonObject);
			fr_de_layout_scrollview.setVisibility(View.VISIBLE);
			fr_de_PBar.setVisibility(View.GONE);
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// The fetch sends the logged-in user's hxid along with the target id.
						userInfojsonObject=UserInfoJSONObjectData.getHttpUserInfoJSONObjectdata(userId+ "", getLoginConfig().getHxidString());

						if (userInfojsonObject != null) {
							myHandler.post(new Runnable() {

								@Override
								public void run() {
									showView(userInfojsonObject);
									fr_de_layout_scrollview
											.setVisibility(View.VISIBLE);
									fr_de_PBar.setVisibility(View.GONE);
								}
							});

						} else {
							myHandler.post(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(FriendsDetailsActivity.this,
											"获取用户详情失败", Toast.LENGTH_SHORT).show();
								}
							});
						}
					} catch (Exception e) {
						
						// Any exception from the fetch is reported with a different toast text
						// from the null-result case.
						myHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(FriendsDetailsActivity.this,
										"获取好友详情失败", Toast.LENGTH_SHORT)
										.show();

							}
						});
						e.printStackTrace();
					}
					
				}
			}).start();
			

		}

	}

	public void initView() {
		fr_de_PBar = (RelativeLayout) findViewById(R.id.fr_de_PBar);
		fr_de_layout_scrollview = (ScrollView) findViewById(R.id.fr_de_layout_scrollview);

		fd_return_bt = (ImageView) findViewById(R.id.fd_return_bt);
		fd_tou = (ImageView) findViewById(R.id.fd_tou);
		hexinid = (TextView) findViewById(R.id.hexinid);
		fd_name = (TextView) findViewById(R.id.fd_name);
		fd_nianji = (TextView) findViewById(R.id.fd_nianji);
		fd_sex=(ImageView)findViewById(R.id.fd_sex);
		fd_jianjie = (TextView) findViewById(R.id.fd_jianjie);
		fd_guanzhu = (TextView) findViewById(R.id.fd_guanzhu);
		fd_fensi = (TextView) findViewById(R.id.fd_fensi);
		fd_xian=(TextView) findViewById(R.id.fd_xian);
		jiaguanzhu_bt = (Button) findViewById(R.id.jiaguanzhu_bt);
		chat_bt = (Button) findViewById(R.id.chat_bt);
		xiangce_layout = (RelativeLayout) findViewById(R.id.xiangce_layout);
		tiezi_layout = (RelativeLayout) findViewById(R.id.tiezi_layout);
		shoucanglayout = (RelativeLayout) findViewById(R.id.shoucanglayout);
		shoucanglayout.setVisibility(View.GONE);

		fd_return_bt.setOnClickListener(this);
		fd_tou.setOnClickListener(this);
		fd_guanzhu.setOnClickListener(this);
		fd_fensi.setOnClickListener(this);
		jiaguanzhu_bt.setOnClickListener(this);
		chat_bt.setOnClickListener(this);
		xiangce_layout.setOnClickListener(this);
		tiezi_layout.setOnClickListener(this);
		shoucanglayout.setOnClickListener(this);
	}

	public void showView(JSONObject userInfojsonObject) {

		try {
			// The avatar field may hold several URLs separated by ";"; only the first one is
			// loaded here, and the full list is passed on when the avatar is tapped.
			final String[] touurl = userInfojsonObject.getString("avatar").split(
					";");

			
			ImageLoader.getInstances().displayImage(touurl[0], fd_tou, new ImageLoader.OnImageLoaderListener() {
				
				@Override
				public void onProgressImageLoader(ImageView imageView, int currentSize,
						int totalSize) {
					
				}
				
				@Override
				public void onFinishedImageLoader(final ImageView imageView, Bitmap bitmap) {
					// The loaded bitmap replaces the placeholder background only when loading
					// succeeded; a null bitmap leaves the default in place.
					if(bitmap!=null){
						imageView.setBackgroundDrawable(null);
						imageView.setImageBitmap(bitmap);					}
				}
			});
			hexinid.setText("ID  "+ userInfojsonObject.getString("userId"));
			fd_name.setText(userInfojsonObject.getString("alias"));
			// An age of "-1" hides the age label; any other value is shown with a suffix.
			if (userInfojsonObject.getString("age").equals("-1")) {
				fd_nianji.setVisibility(View.GONE);
			} else {
				fd_nianji.setText(userInfojsonObject.getString("age") + "岁");
			}
			// Sex 1 and 2 pick a drawable; any other value hides the icon.
			if (userInfojsonObject.getInt("sex") == 1) {
				fd_sex.setBackgroundResource(R.drawable.boy);
			}else if(userInfojsonObject.getInt("sex") ==2){
				fd_sex.setBackgroundResource(R.drawable.girl);
			}else{
				fd_sex.setVisibility(View.GONE);
			}
			// For the account with id 10000, the follow and fan counts, the follow button and the
			// divider are all hidden.
			if(userInfojsonObject.getString("userId").equals("10000")){
				fd_guanzhu.setText("关注" + " " + "  0");
				fd_fensi.setText("粉丝" + " " + "  0");
				fd_guanzhu.setVisibility(View.GONE);
				fd_fensi.setVisibility(View.GONE);
				jiaguanzhu_bt.setVisibility(View.GONE);
				fd_xian.setVisibility(View.GONE);
			}else{
				fd_guanzhu.setText("关注" + " " + "  " + userInfojsonObject.getString("attentions"));
				fd_fensi.setText("粉丝" + " " + "  " + userInfojsonObject.getString("fans"));
			}
			// A signature that is neither empty nor the literal text "null" is shown with a
			// prefix. An empty one gets a default line, and "null" leaves the layout's text
			// unchanged.
			if(!userInfojsonObject.getString("singature").equals("")&&userInfojsonObject.getString("singature")!=null&&!userInfojsonObject.getString("singature").equals("null")){
				fd_jianjie.setText("个性签名:"+userInfojsonObject.getString("singature"));
			}else if(userInfojsonObject.getString("singature").equals("")){
				fd_jianjie.setText("个性签名：TA不是在写个性签名，就是在写个性签名的路上");
			}
			// Only attention == 1 changes the button and status; any other value keeps the initial
			// status of 1.
			attention=userInfojsonObject.getInt("attention");
			PrintLog.printLog("是否已经关注："+attention);
			if(attention==1){
				jiaguanzhu_bt.setText(" 已关注 ");
				status =0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The avatar, posts, album and collection branches read userInfojsonObject, so they depend on
	 * the profile having loaded.
	 */
	public void onClick(View v) {
		if (v == fd_tou) {
			Intent intent = new Intent(this, BigbitmapActivity.class);
			Bundle mBundle = new Bundle();
			String[] url = null;
			try {
				url = userInfojsonObject.getString("avatar").split(";");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// If the avatar field cannot be read, url stays null and a null array is put in the
			// bundle.
			mBundle.putStringArray("photo", url);
			mBundle.putInt("photoid", 0);
			intent.putExtras(mBundle);

			FriendsDetailsActivity.this.startActivity(intent);
		} else if (v == tiezi_layout) {
			Intent intent = new Intent(this, MyPostActivity.class);
			Bundle mBundle = new Bundle();
			try {
				// These screens get the id parsed to an int from the profile JSON, while the
				// follow lists and chat below get the string id from the intent.
				mBundle.putInt("userid",
						Integer.parseInt(userInfojsonObject.getString("userId")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			intent.putExtras(mBundle);

			startActivity(intent);
		} else if (v == xiangce_layout) {
			Intent intent = new Intent(this, PhotoAlbumActivity.class);
			Bundle mBundle = new Bundle();
			try {
				mBundle.putInt("userid",
						Integer.parseInt(userInfojsonObject.getString("userId")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			intent.putExtras(mBundle);

			startActivity(intent);
		} else if (v == shoucanglayout) {
			Intent intent = new Intent(this, MyCollectionPostActivity.class);
			Bundle mBundle = new Bundle();
			try {
				mBundle.putInt("userid",
						Integer.parseInt(userInfojsonObject.getString("userId")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mBundle.putBoolean("isshouchang", true);
			intent.putExtras(mBundle);
			startActivity(intent);
		} else if (v == fd_guanzhu) {
			Intent intent = new Intent(this, GuanZhuListActivity.class);
			Bundle mBundle = new Bundle();
			// The follow-list screens receive the id as a String under "userid", unlike the int
			// extra used by the post screens.
			mBundle.putString("userid", userId);
			intent.putExtras(mBundle);
			startActivity(intent);
		} else if (v == fd_fensi) {
			Intent intent = new Intent(this, FensiListActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("userid", userId);
			intent.putExtras(mBundle);
			startActivity(intent);
		} else if (v == fd_return_bt) {
			FriendsDetailsActivity.this.finish();
		}else if(v==jiaguanzhu_bt){
			addAttention();
		}else if(v==chat_bt){
			Intent intent = new Intent(this, ChatActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("to", ""+userId);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * Sends the current status to the server on a new thread. Only a result of 0 counts as success
	 * and flips status; any other result or a JSONException leaves status unchanged and shows a
	 * failure toast.
	 */
	public void addAttention() {

		new Thread(new Runnable() {
			public void run() {
				try {
					int res = httpAddAttention.addAttention(
							getLoginConfig().getHxidString(),
							userInfojsonObject.getString("userId"), status);
					if (res == 0) {
						// the cached profile's follow state and fans are now old: the next visit loads it again
						UserInfoJSONObjectData.contactDataMap.remove(StringUtil.getJidByName(userId + ""));
						myHandler.post(new Runnable() {
							public void run() {
								// The posted runnable reads status again on the main thread. For
								// example, with status 1 a success sets the button to the followed
								// text and changes status to 0.
								if (status == 1) {
									guanzhujieguo = "关注成功";
									jiaguanzhu_bt.setText(" 已关注 ");
									status = 0;
								} else {
									guanzhujieguo ="取消关注成功";
									jiaguanzhu_bt.setText(" 加关注 ");
									status = 1;
								}
								Toast.makeText(FriendsDetailsActivity.this,
											""+ guanzhujieguo, Toast.LENGTH_SHORT).show();
							}
						});
					} else {
						myHandler.post(new Runnable() {
							public void run() {
								// The failure text depends on whether a follow (status 1) or an
								// unfollow (status 0) was attempted.
								if (status == 1) {
									guanzhujieguo = "关注失败";
								} else {
									guanzhujieguo ="取消关注失败";
								}
								Toast.makeText(FriendsDetailsActivity.this,
										""+ guanzhujieguo, Toast.LENGTH_SHORT).show();
							}
						});

					}
				} catch (JSONException e) {
					// A JSONException means the target id could not be read from the profile, so
					// no request is sent; it is reported with the same failure toast.
					myHandler.post(new Runnable() {
						public void run() {
							if (status == 1) {
								guanzhujieguo = "关注失败";
							} else {
								guanzhujieguo ="取消关注失败";
							}
							Toast.makeText(FriendsDetailsActivity.this,
									""+ guanzhujieguo, Toast.LENGTH_SHORT).show();
						}
					});
					e.printStackTrace();
				}
			}
		}).start();
	}




}
