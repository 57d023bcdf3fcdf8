/*
 * Looks up a user by the ID typed into the input box and shows the match as a single tappable
 * result row. A click on the search button runs findUser, which calls HttpGetUserInfo on a
 * background thread and posts each outcome back through the handler, so views are changed only on
 * the UI thread. A non-zero REQUEST_RESULTS, an empty or "null" content, or any exception all lead
 * to the same not-found prompt and text. Otherwise refreshView fills the row and makes a tap open
 * FriendsDetailsActivity with that user's ID.
 */
package com.evtanix.hxtd.view.contact;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.hxtd.R;
import com.evtanix.hxtd.activity.BaseActivity;
import com.evtanix.hxtd.http.HttpGetUserInfo;
import com.evtanix.hxtd.view.userinfo.FriendsDetailsActivity;
import com.wangjie.imageloadersample.imageloader.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索添加联系人
 * 
 */
public class AddContactActivity extends BaseActivity {

	private ImageView ac_return_bt;// 返回键
	private RelativeLayout ac_chazhao;// 查找按钮
	private EditText add_edittext;// 输入框
	private RelativeLayout add_Contact_item;// 结果条目
	private ImageView add_touxiang;
	private TextView add_name;
	private ImageView add_sex;
	private TextView add_id;
	private TextView jieguotext;// 没有结果搜索
	public HttpGetUserInfo httpGetUserInfo;

	/**
	 * Created on the UI thread when the activity is built, so runnables posted to it from the
	 * search thread run on the main looper.
	 */
	private Handler handler = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		httpGetUserInfo = new HttpGetUserInfo();
		// Android requires window features to be requested before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_contact);
		initView();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void initView() {
		ac_return_bt = (ImageView) findViewById(R.id.ac_return_bt);
		ac_chazhao = (RelativeLayout) findViewById(R.id.ac_chazhao);
		add_edittext = (EditText) findViewById(R.id.add_edittext);
		add_Contact_item = (RelativeLayout) findViewById(R.id.add_Contact_item);
		add_touxiang = (ImageView) findViewById(R.id.add_touxiang);
		add_name = (TextView) findViewById(R.id.add_name);
		add_sex = (ImageView) findViewById(R.id.add_sex);
		add_id = (TextView) findViewById(R.id.add_id);
		jieguotext = (TextView) findViewById(R.id.jieguotext);

		ac_return_bt.setOnClickListener(this);
		ac_chazhao.setOnClickListener(this);
		// Until a search succeeds, a tap on the result row reaches onClick, which has no branch
		// for it; refreshView later replaces this listener with its own.
		add_Contact_item.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == ac_return_bt) {// 返回键
			finish();
		} else if (v == ac_chazhao) {// 按钮
			// 根据输入框输入值查找跳转相关账号
			String userId = add_edittext.getText().toString();
			// Only an empty string is rejected here; whitespace-only input is sent to the server
			// unchanged.
			if (userId == null || userId.equals("")) {
				showPrompt("请输入用户荷心号");
			} else {
				findUser(userId);
			}
		}
	}

	
	/**
	 * Written by the search thread; jsonObject1 holds the "content" object of the last successful
	 * lookup for the posted runnable to display.
	 */
	private JSONObject jsonObject;
	private JSONObject jsonObject1;

	public void findUser(final String userId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Blocking network call, which is why it runs off the UI thread; the second
					// argument is the logged-in user's hxid from the login config.
					jsonObject = HttpGetUserInfo.getUsetInfo(userId, getLoginConfig().getHxidString());
					int results = jsonObject.getInt("REQUEST_RESULTS");
					if (results != 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								showPrompt("用户不存在");
								jieguotext.setVisibility(View.VISIBLE);
								add_Contact_item.setVisibility(View.GONE);
							}
						});
					} else {
						String content = jsonObject.getString("content");
						// JSON null comes back from getString as the text "null", so that string
						// counts as no result just like an empty one.
						if (content == null || content.equals("null")
								|| "".equals(content)) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									showPrompt("用户不存在");
									add_Contact_item.setVisibility(View.GONE);
									jieguotext.setVisibility(View.VISIBLE);
								}
							});
						} else {
							// If content is present but is not an object, getJSONObject throws and
							// the catch block below shows the not-found state.
							jsonObject1 = jsonObject.getJSONObject("content");
							handler.post(new Runnable() {
								@Override
								public void run() {
									// 服务器返回的结果。有数据在这里刷新视图
									refreshView(jsonObject1);
									jieguotext.setVisibility(View.GONE);
								}
							});
						}
					}
				} catch (Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							showPrompt("用户不存在");
							add_Contact_item.setVisibility(View.GONE);
							jieguotext.setVisibility(View.VISIBLE);
						}
					});

					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Runs on the UI thread; the parameter shadows the field of the same name and is what the
	 * row's click listener captures.
	 */
	public void refreshView(final JSONObject jsonObject1) {
		add_Contact_item.setVisibility(View.VISIBLE);
		try {
			// avatar may hold several URLs joined by semicolons and only the first is loaded, e.g.
			// "a.jpg;b.jpg" loads "a.jpg".
			String[] touurl = jsonObject1.getString("avatar").split(";");
			// 定义回调函数显示图片
			ImageLoader.getInstances().displayImage(touurl[0],
					add_touxiang, new ImageLoader.OnImageLoaderListener() {

						@Override
						public void onProgressImageLoader(
								ImageView imageView, int currentSize, int totalSize) {

						}

						@Override
						public void onFinishedImageLoader(
								ImageView imageView, Bitmap bitmap) {
							// A failed load falls back to the launcher icon instead of leaving the
							// avatar empty.
							if (bitmap != null) {
								imageView
										.setBackgroundDrawable(null);
								imageView
										.setImageBitmap(bitmap);
							} else {
								imageView
										.setImageResource(R.drawable.ic_launcher);
							}
						}
					});
			add_id.setText("荷心号： " + jsonObject1.getString("userId"));
			add_name.setText(jsonObject1.getString("alias"));
			// sex 1 shows the boy icon, 2 the girl icon, and any other value hides the icon.
			if (jsonObject1.getInt("sex") == 1) {
				add_sex.setVisibility(View.VISIBLE);
				add_sex.setBackgroundResource(R.drawable.boy);
			} else if (jsonObject1.getInt("sex") == 2) {
				add_sex.setVisibility(View.VISIBLE);
				add_sex.setBackgroundResource(R.drawable.girl);
			} else {
				add_sex.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		add_Contact_item.setOnClickListener(new View.OnClickListener() {  //跳转到好友详情界面

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddContactActivity.this,
						FriendsDetailsActivity.class);
				Bundle bundle = new Bundle();
				try {
					// The detail screen receives the ID as the int extra "userId"; if the key is
					// missing the bundle is sent empty.
					bundle.putInt("userId",
							jsonObject1.getInt("userId"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});
	}

	/**
	 * 显示提示信息
	 * 
	 * @param Prompt
	 *            提示信息字符串
	 */
	public void showPrompt(String Prompt) {
		super.showPrompt(Prompt, true);
	}
}
