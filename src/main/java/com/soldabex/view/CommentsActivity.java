/*
 * Activity that posts a comment on the item whose id arrives in the "ptId" extra, optionally as a
 * reply that is prefixed with the "hfUserId" extra. onCreate reads the logged-in user's id, and a
 * submit click shows a progress dialog that cannot be dismissed, then sends the request on a new
 * thread. Each outcome posts back through mHandler to dismiss that dialog. On success the activity
 * sends message 100 to the application's comment handler, if one is set, and finishes; on failure
 * it clears the text and shows a hint.
 */
package com.soldabex.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtanix.hxtd.MyApplication;
import com.evtanix.hxtd.R;
import com.evtanix.hxtd.tools.EmojiFilter;
import com.evtanix.hxtd.chat.xmpp.ActivitySupport;
import com.solmemex.http.SendTheRequest;
import com.testin.commplatform.TestinAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论窗口
 */
public class CommentsActivity extends Activity implements OnClickListener {

	private RelativeLayout comments_quxiao_bt;
	private RelativeLayout comments_fatie_bt;
	private TextView comments_username;
	private EditText comments_edittext;
	private ProgressDialog pdialog;
	/**
	 * Set to -1 in onCreate when the intent has no "ptId" extra.
	 */
	public int ptId = 0;
	public int userId = 0;
	public Handler mHandler = new Handler();
	private String hfUserId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TestinAgent.onError(this);
		TestinAgent.postBaseData(this);
		setContentView(R.layout.comments_layout);

		String fromUser = ActivitySupport.getactivitySupport(this)
				.getLoginConfig().getHxidString();
		// Throws NumberFormatException, failing onCreate, if the stored login id is not a decimal
		// int.
		userId = Integer.parseInt(fromUser);
		ptId = getIntent().getIntExtra("ptId", -1);
		// Null when the extra is absent. Null means a plain comment; otherwise the "@id:" label is
		// shown and the sent text gets the same prefix.
		hfUserId = getIntent().getStringExtra("hfUserId");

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

	public void init() {
		comments_quxiao_bt = (RelativeLayout) findViewById(R.id.comments_quxiao_bt);
		comments_fatie_bt = (RelativeLayout) findViewById(R.id.comments_fatie_bt);
		comments_edittext = (EditText) findViewById(R.id.comments_edittext);
		comments_username = (TextView) findViewById(R.id.comments_username);

		comments_quxiao_bt.setOnClickListener(this);
		comments_fatie_bt.setOnClickListener(this);
		
		if(hfUserId!=null){
			comments_username.setVisibility(View.VISIBLE);
			comments_username.setText("@"+hfUserId+":");
		}
	}

	@Override
	public void onClick(View v) {
		if (v == comments_quxiao_bt) {
			finish();
		} else if (v == comments_fatie_bt) {
			// Only fully empty text is rejected; whitespace such as "  " passes and is sent.
			if (comments_edittext.getText().toString() != ""
					&& !comments_edittext.getText().toString().equals("")) {
				pdialog = new ProgressDialog(this);
				pdialog.setTitle("请稍等");
				pdialog.setMessage("正在提交...");
				pdialog.show();
				// Not cancelable, so it stays up until one of the posted runnables below dismisses
				// it.
				pdialog.setCancelable(false);
				pdialog.setCanceledOnTouchOutside(false);
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							JSONObject jsonObject = SendTheRequest
									.readPostsData("http://203.0.113.5:8989/hxApi/"
											+ "0501.json", createJSONObject());
							// Only an "iskong" of 1 counts as success; any other value takes the
							// failure path.
							if (jsonObject.getInt("iskong") == 1) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										pdialog.dismiss();
										Toast toast = Toast.makeText(
												CommentsActivity.this, "评论成功",
												Toast.LENGTH_SHORT);
										toast.show();
										MyApplication mAPP = (MyApplication) getApplication();
										// The application's comment handler may be null when no
										// screen has registered one; in that case nothing is
										// notified.
										if(mAPP.getCommentHandler()!=null){
											mAPP.getCommentHandler().sendEmptyMessage(100);
										}
										finish();
									}
								});
							} else {
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										pdialog.dismiss();
										showtishi("评论失败");
										comments_edittext.setText("");
									}
								});
							}
						} catch (Exception e) {
							// A failed request or a missing "iskong" key gets the same failure UI
							// as a rejected comment.
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									pdialog.dismiss();
									showtishi("评论失败");
									comments_edittext.setText("");
								}
							});
							e.printStackTrace();
						}
					}
				}).start();
			} else {
				// Runs on the UI thread already; posting only delays the dialog until this click
				// has been handled.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						showtishi("请输入评论内容");
					}
				});
			}
		}
	}

	// 生成JSONObject
	public JSONObject createJSONObject() {
		// Example: ptId 7, userId 3, hfUserId "5", text "hi" gives content
		// {"ptId":7,"userId":3,"comment":"@5: hi"}, with emoji removed from the comment text by
		// the filter.
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject1 = new JSONObject();
		try {
			jsonObject.put("ptId", ptId);
			jsonObject.put("userId", userId);
			String str = "";
			if (hfUserId != null) {
				str = EmojiFilter.filterEmoji("@" + hfUserId + ": "
						+ comments_edittext.getText().toString());
			} else {
				str = EmojiFilter.filterEmoji(comments_edittext.getText()
						.toString());
			}
			jsonObject.put("comment", str);
			jsonObject1.put("authcode", "YOUR_AUTHCODE");
			jsonObject1.put("content", jsonObject);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject1;
	}

	public void showtishi(String str) {
		// 初始化一个LayoutInflater，获取Xml中定义的View
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.tishi, null);

		final Dialog alertDialog = new Dialog(this, R.style.MyDialog);

		// 为这个对话框设置布局
		alertDialog.setContentView(layout);

		// Unlike the hint dialog on the contact search screen, this one ignores back and outside
		// touches; only the confirm area closes it.
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		// 显示对话框
		alertDialog.show();

		// 窗口设置
		RelativeLayout tishiqueding = (RelativeLayout) layout
				.findViewById(R.id.tishiqueding);
		TextView tishiwenzi = (TextView) layout.findViewById(R.id.tishiwenzi);
		tishiwenzi.setText("" + str);

		// 确定按钮功能代码
		tishiqueding.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
}
