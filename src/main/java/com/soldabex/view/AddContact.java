/*
 * Activity that looks up one user by the numeric id typed into a text field and shows the match in
 * a result row. A search click parses the id, and findUser sends the request on a new thread. The
 * worker thread stores the response in the two JSONObject fields and posts a runnable to the
 * handler, which updates the views on the UI thread. refreshView fills the row and makes it open
 * the user's details screen. A lookup with no match shows a hint dialog and the "no result" text
 * instead.
 */
package com.soldabex.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.hxtd.view.userinfo.FriendsDetailsActivity;
import com.evtanix.hxtd.R;
import com.evtanix.hxtd.tools.CacheFile;
import com.evtanix.hxtd.tools.Tools;
import com.solmemex.http.AsyncImageTask;
import com.solmemex.http.UseDataJson;
import com.testin.commplatform.TestinAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加联系人
 */
public class AddContact extends Activity implements OnClickListener {

	private ImageView ac_return_bt;
	private RelativeLayout ac_chazhao;
	private EditText add_edittext;

	
	private RelativeLayout add_jieguo;
	private ImageView add_touxiang;
	private TextView add_name;
	private ImageView add_sex;
	private TextView add_id;
	
	private TextView jieguotext;
	
	/**
	 * Created with the activity on the main thread, so runnables posted from the lookup thread run
	 * where views may be touched.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Written by the lookup thread and read by the runnable it posts: jsonObject holds the whole
	 * response and jsonObject1 holds its "content" object.
	 */
	private JSONObject jsonObject;
	private JSONObject jsonObject1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TestinAgent.onError(this);
		TestinAgent.postBaseData(this);
		setContentView(R.layout.add_contact);
		init();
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
	 * Must run after setContentView, since findViewById searches the layout set there. The result
	 * row gets this listener, but onClick has no branch for it, so tapping the row does nothing
	 * until refreshView replaces the listener.
	 */
	public void init() {
		ac_return_bt = (ImageView) findViewById(R.id.ac_return_bt);
		ac_chazhao = (RelativeLayout) findViewById(R.id.ac_chazhao);
		add_edittext = (EditText) findViewById(R.id.add_edittext);
		add_jieguo = (RelativeLayout) findViewById(R.id.add_jieguo);
		add_touxiang = (ImageView) findViewById(R.id.add_touxiang);
		add_name = (TextView) findViewById(R.id.add_name);
		add_sex = (ImageView) findViewById(R.id.add_sex);
		add_id = (TextView) findViewById(R.id.add_id);
		jieguotext = (TextView) findViewById(R.id.jieguotext);
		
		ac_return_bt.setOnClickListener(this);
		ac_chazhao.setOnClickListener(this);
		add_jieguo.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v == ac_return_bt) {
			finish();
		} else if (v == ac_chazhao) {
			String str=add_edittext.getText().toString();
			// Empty input does nothing. Text that is not an int, such as "abc" or "99999999999"
			// (beyond int range), throws NumberFormatException and shows the not-found hint
			// without any request.
			if(str!=null && !str.equals("")){
				try {
					int userId=Integer.parseInt(str);
					findUser(userId);
				} catch (NumberFormatException e) {
					showHintWindow("用户不存在");
				}
			}
		} 
	}
	
	public void findUser(final int userId){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					jsonObject = UseDataJson.getUseDataJson("http://203.0.113.5:8989/hxApi/0203.json",
									createJSONObject(userId));
					// An "iskong" of 0 is the not-found case; any other value goes on to check
					// "content".
					if (jsonObject.getInt("iskong") == 0) {
						handler.post(new Runnable() {
							
							@Override
							public void run() {
									showHintWindow("用户不存在");
									jieguotext.setVisibility(View.VISIBLE);
									add_jieguo.setVisibility(View.GONE);
							}
						});
						
						
					} else {
						String str = jsonObject.getString("content");
						// A JSON null in "content" comes back from getString as the text "null",
						// so it is handled like a missing value.
						if (str == null || str.equals("null") || str.equals("")) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									showHintWindow("用户不存在");
									add_jieguo.setVisibility(View.GONE);
									jieguotext.setVisibility(View.VISIBLE);
								}
							});
						} else {
							// Throws if "content" is a non-empty string that is not an object; the
							// catch below only logs it, so the screen stays as it was.
							jsonObject1 = jsonObject.getJSONObject("content");

							handler.post(new Runnable() {

								@Override
								public void run() {
									refreshView(jsonObject1);
									jieguotext.setVisibility(View.GONE);
								}
							});
						}
					}
				} catch (Exception e) {
					// Network errors and missing keys end up here and are only logged, with no
					// dialog shown to the user.
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Must run on the UI thread. Only the first avatar URL is loaded: "a.jpg;b.jpg" splits to
	 * ["a.jpg","b.jpg"] and "a.jpg" is used. The sex value 1 picks the boy icon, 2 the girl icon,
	 * and anything else hides the icon.
	 */
	public void refreshView(final JSONObject jsonObject1){
		add_jieguo.setVisibility(View.VISIBLE);
		// The image task is sized to 80dp on each side, converted to pixels for this screen's
		// density.
		AsyncImageTask task=new AsyncImageTask(add_touxiang, CacheFile.CreateCacheFile("BitmapCache"), Tools.dip2px(this, 80), Tools.dip2px(this, 80), 20, true);
		try {
			String[] touurl=jsonObject1.getString("avatar").split(";");
			task.execute(touurl[0]);
			add_id.setText("荷心号： "+ jsonObject1.getString("userId"));
			add_name.setText( jsonObject1.getString("alias") );
			if(jsonObject1.getInt("sex")==1){
				add_sex.setBackgroundResource(R.drawable.boy);
			}else if(jsonObject1.getInt("sex")==2){
				add_sex.setBackgroundResource(R.drawable.girl);
			}else{
				add_sex.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			// A missing key stops filling the remaining fields, but the click listener below is
			// still attached.
			e.printStackTrace();
		}
		// Replaces the listener set in init; the id is read from the object captured here when the
		// row is tapped.
		add_jieguo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddContact.this,FriendsDetailsActivity.class);
				Bundle bundle=new Bundle();
				try {
					bundle.putInt("userId", jsonObject1.getInt("userId"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
	/*
	 * 生成JSONObject
	 * 
	 * @userId
	 */
	public JSONObject createJSONObject(int userId) {
		// Wraps the id in a request envelope. For userId 42 it builds {"authcode":<fixed
		// code>,"content":{"userId":42}}.
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject1 = new JSONObject();
		try {
			jsonObject.put("userId", userId);

			jsonObject1.put("authcode", "YOUR_AUTHCODE");
			jsonObject1.put("content", jsonObject);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject1;
	}
	
	/*
	 * 提示窗口
	 */
	public void showHintWindow(String str) {

		// 初始化一个LayoutInflater，获取Xml中定义的View
		LayoutInflater inflater = getLayoutInflater();
		// Must be called on the UI thread; the dialog can be closed with back, an outside touch or
		// the confirm area.
		View layout = inflater.inflate(R.layout.tishi, null);

		final Dialog alertDialog = new Dialog(this, R.style.MyDialog);

		// 为这个对话框设置布局
		alertDialog.setContentView(layout);

		alertDialog.setCancelable(true);
		alertDialog.setCanceledOnTouchOutside(true);
		// 显示对话框
		alertDialog.show();

		// 窗口设置
		RelativeLayout tishiqueding = (RelativeLayout) layout
				.findViewById(R.id.tishiqueding);
		TextView tishiwenzi = (TextView) layout.findViewById(R.id.tishiwenzi);
		// The empty-string prefix makes a null argument display as "null" instead of throwing.
		tishiwenzi.setText(""+str);

		// 确定按钮功能代码
		tishiqueding.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
}
