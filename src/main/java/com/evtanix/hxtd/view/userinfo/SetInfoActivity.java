/*
 * Profile editing screen: it fills nickname, signature, sex, city, birthday and avatar from the
 * JSON in the "info" extra, lets the user change them through a toggle, a city wheel, a date
 * dialog and the photo picker, and saves them with HttpSetUserInfo on a worker thread. The save is
 * given the activity itself and the avatar path list. After a successful save the application's
 * handler for the fourth page, when there is one, gets message 100, and the screen closes once the
 * prompt is acknowledged.
 */
package com.evtanix.hxtd.view.userinfo;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtanix.hxtd.HXApplication;
import com.evtanix.hxtd.R;
import com.evtanix.hxtd.activity.BaseActivity;
import com.evtanix.hxtd.http.HttpSetUserInfo;
import com.evtanix.hxtd.mycontrols.MyCitysWheel;
import com.evtanix.hxtd.mycontrols.MyPromptDialog;
import com.evtanix.hxtd.tools.BitmapTools;
import com.evtanix.hxtd.view.SetHead;
import com.wangjie.imageloadersample.imageloader.ImageLoader;

/**
 * 修改资料: 头像, 昵称, 性别, 签名, 城市, 生日. extra "info": 当前资料的 JSON
 * HttpSetUserInfo 读取这里的公开字段
 */
public class SetInfoActivity extends BaseActivity {

	/**
	 * Starts as the logged-in user's id and is replaced by the info JSON's userId when present;
	 * typed Object, so it is cast back to String for the fallback.
	 */
	public Object userid;
	public EditText set_edittext2, set_edittext4;
	public TextView set_edittext5, set_edittext6, set_edittext7;
	private ImageView set_avatar;
	private TextView set_fanhui, set_baocun;
	/**
	 * Empty until an avatar is picked, then holds just the latest avatar file path.
	 */
	private ArrayList<String> bitmapUrl = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_info_activity);
		initView();
		getViewdata();
	}

	@Override
	public void initView() {
		set_avatar = (ImageView) findViewById(R.id.set_avatar);
		set_edittext2 = (EditText) findViewById(R.id.set_edittext2);
		set_edittext4 = (EditText) findViewById(R.id.set_edittext4);
		set_edittext5 = (TextView) findViewById(R.id.set_edittext5);
		set_edittext6 = (TextView) findViewById(R.id.set_edittext6);
		set_edittext7 = (TextView) findViewById(R.id.set_edittext7);
		set_fanhui = (TextView) findViewById(R.id.set_fanhui);
		set_baocun = (TextView) findViewById(R.id.set_baocun);
		for (View v : new View[] { set_avatar, set_edittext5, set_edittext6, set_edittext7, set_fanhui, set_baocun }) {
			v.setOnClickListener(this);
		}
	}

	/** 用 "info" 预填 */
	@Override
	public void getViewdata() {
		userid = getLoginConfig().getHxidString();
		try {
			// Any parse failure lands in the catch: fields set before it keep their new values,
			// the rest stay as the layout had them, and userid stays the login id.
			JSONObject info = new JSONObject(getIntent().getStringExtra("info"));
			userid = info.optString("userId", (String) userid);
			set_edittext2.setText(info.optString("alias"));
			set_edittext4.setText(info.optString("singature"));
			// Any sex value other than 1, including a missing one (optInt gives 0), shows 女.
			set_edittext5.setText(info.optInt("sex") == 1 ? "男" : "女");
			set_edittext6.setText(info.optString("city"));
			set_edittext7.setText(info.optString("birthDay"));
			// The avatar string may hold several ';'-separated URLs; only the first is shown, and
			// an empty string skips the load.
			String avatar = info.optString("avatar").split(";")[0];
			if (!"".equals(avatar)) {
				ImageLoader.getInstances().displayImage(avatar, set_avatar, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void widgetClick(View v) {
		if (v == set_fanhui) {
			finish();
		} else if (v == set_baocun) {
			save();
		} else if (v == set_edittext5) {
			// Toggles by the text's last character, so any text not ending in 男 becomes 男.
			set_edittext5.setText(set_edittext5.getText().toString().endsWith("男") ? "女" : "男");
		} else if (v == set_edittext6) {
			MyCitysWheel citysWheel = new MyCitysWheel(this);
			citysWheel.setBtCallBack(new MyCitysWheel.BtCallBack() {
				@Override
				public void onClickBt(String data) {
					set_edittext6.setText(data);
				}
			});
			citysWheel.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		} else if (v == set_edittext7) {
			// The birthday dialog opens twenty years before today, same month and day; months are
			// zero-based, hence month + 1 when writing.
			Calendar c = Calendar.getInstance();
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					set_edittext7.setText(String.format("%d-%02d-%02d", year, month + 1, day));
				}
			}, c.get(Calendar.YEAR) - 20, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
		} else if (v == set_avatar) {
			PopupWindow popupWindow = new PopupWindow(this);
			popupWindow.setContentView(new SetHead(this, popupWindow));
			popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		}
	}

	/** 保存, 成功后通知 "我的" 页面重新加载 */
	private void save() {
		// Only the nickname is required; other fields go as they stand.
		if ("".equals(set_edittext2.getText().toString().trim())) {
			showPrompt("请输入昵称", true);
			return;
		}
		showProgressDialog();
		// Created here on the UI thread so its posts run there; the worker thread uses it to
		// return the result.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 0 means saved; bitmapUrl is empty unless a new avatar was picked.
				final int code = new HttpSetUserInfo(SetInfoActivity.this).setUserInfo(bitmapUrl);
				handler.post(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						if (code != 0) {
							showPrompt("保存失败", true);
							return;
						}
						// Only when the application holds a handler for that page is it sent
						// message 100.
						Handler page4 = ((HXApplication) getApplication()).getFragmentPage4Handler();
						if (page4 != null) {
							page4.sendEmptyMessage(100);
						}
						showPrompt("保存成功", false).setMyPromptDialogListener(new MyPromptDialog.MyPromptDialogListener() {
							@Override
							public void onClickBt() {
								finish();
							}
						});
					}
				});
			}
		}).start();
	}

	/** 相册 (1) 或拍照 (2) 返回的头像 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String path = SetHead.getPicturePath(this, requestCode, resultCode, data);
		if (path != null) {
			Bitmap bitmap = BitmapTools.getthumbnailBitmap(path, 240, 240);
			Uri uri = BitmapTools.writeBitmapSd(BitmapTools.compressBitmapbyte(bitmap, 200), "uploadbitmap", "avatar");
			// Clearing first keeps one avatar path; picking twice sends only the second.
			bitmapUrl.clear();
			bitmapUrl.add(uri.getPath());
			set_avatar.setImageBitmap(bitmap);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
