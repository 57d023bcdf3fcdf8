/*
 * Email sign-up screen: it gathers an email, a password typed twice, a nickname, a sex chosen from
 * a two-item dialog and an optional avatar photo. validateInput checks the fields in a fixed order
 * and shows only the first problem; register then sends them through HttpRegistered on a worker
 * thread and maps the return code to a prompt on the UI thread. On success the prompt's button
 * opens the login screen and closes this one. A picked avatar is compressed to a file whose path
 * is kept in avatarPath for the request.
 */
package com.evtanix.hxtd.view.reg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtanix.hxtd.R;
import com.evtanix.hxtd.activity.BaseActivity;
import com.evtanix.hxtd.http.HttpRegistered;
import com.evtanix.hxtd.mycontrols.MyPromptDialog;
import com.evtanix.hxtd.mycontrols.MyTwoMenuDialog;
import com.evtanix.hxtd.tools.BitmapTools;
import com.evtanix.hxtd.view.SetHead;
import com.evtanix.hxtd.view.login.LoginViewAcitivity;

/**
 * 邮箱注册: 邮箱, 两次密码, 昵称, 性别, 可选头像; 成功后到登录界面
 */
public class EmailRegActivity extends BaseActivity {

	private EditText email_reg_email, email_reg_password, email_reg_password2, email_reg_alias;
	private TextView email_reg_sex, email_reg_fanhui, email_reg_queding;
	private ImageView email_reg_avatar;
	/**
	 * Null until an avatar is picked; then the path of the compressed file written in
	 * onActivityResult.
	 */
	private String avatarPath = null;
	/**
	 * Sex code sent to the server: 1 until the dialog changes it, which sets 1 for its first item
	 * and 2 for its second.
	 */
	private int sex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.email_reg_activity);
		initView();
	}

	@Override
	public void initView() {
		email_reg_email = (EditText) findViewById(R.id.email_reg_email);
		email_reg_password = (EditText) findViewById(R.id.email_reg_password);
		email_reg_password2 = (EditText) findViewById(R.id.email_reg_password2);
		email_reg_alias = (EditText) findViewById(R.id.email_reg_alias);
		email_reg_sex = (TextView) findViewById(R.id.email_reg_sex);
		email_reg_avatar = (ImageView) findViewById(R.id.email_reg_avatar);
		email_reg_fanhui = (TextView) findViewById(R.id.email_reg_fanhui);
		email_reg_queding = (TextView) findViewById(R.id.email_reg_queding);
		// All four views share the activity as listener; widgetClick tells them apart.
		for (View v : new View[] { email_reg_sex, email_reg_avatar, email_reg_fanhui, email_reg_queding }) {
			v.setOnClickListener(this);
		}
	}

	@Override
	public void widgetClick(View v) {
		if (v == email_reg_fanhui) {
			finish();
		} else if (v == email_reg_queding) {
			// Nothing is sent unless validateInput passes.
			if (validateInput()) {
				register();
			}
		} else if (v == email_reg_sex) {
			MyTwoMenuDialog mDialog = new MyTwoMenuDialog(this, "男", "女", true);
			mDialog.setMyTwoMenuDialogListener(new MyTwoMenuDialog.MyTwoMenuDialogListener() {
				@Override
				public void onClickBt1() {
					email_reg_sex.setText("男");
					// Label and code are set together, so what is shown is what gets sent.
					sex = 1;
				}

				@Override
				public void onClickBt2() {
					email_reg_sex.setText("女");
					sex = 2;
				}
			});
		} else if (v == email_reg_avatar) {
			PopupWindow popupWindow = new PopupWindow(this);
			popupWindow.setContentView(new SetHead(this, popupWindow));
			popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		}
	}

	private boolean validateInput() {
		String email = email_reg_email.getText().toString().trim();
		// The password is not trimmed, so spaces count toward the six-character minimum and must
		// match in the second field.
		String password = email_reg_password.getText().toString();
		if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
			showPrompt("请输入正确的邮箱", true);
		} else if (password.length() < 6) {
			showPrompt(getString(R.string.phone_reg_prompt23), true);
		} else if (!password.equals(email_reg_password2.getText().toString())) {
			showPrompt(getString(R.string.phone_reg_prompt24), true);
		} else if ("".equals(email_reg_alias.getText().toString().trim())) {
			showPrompt("请输入昵称", true);
		} else {
			return true;
		}
		// Reached by every branch that showed a prompt.
		return false;
	}

	private void register() {
		final String email = email_reg_email.getText().toString().trim();
		final String password = email_reg_password.getText().toString();
		final String alias = email_reg_alias.getText().toString().trim();
		showProgressDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// sex and avatarPath are read on the worker thread as they are at that moment; 0
				// is success, -1 and -3 get their own prompts (-3 says emoji are not allowed), any
				// other value the generic failure prompt.
				final int ret = new HttpRegistered().emailReg(avatarPath, email, password, alias, 4, "", sex);
				basehandler.post(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						if (ret == 0) {
							showPrompt(getString(R.string.phone_reg_prompt25), false).setMyPromptDialogListener(
									new MyPromptDialog.MyPromptDialogListener() {
										@Override
										public void onClickBt() {
											// The login screen is started before this one
											// finishes, so the user lands on it.
											startActivity(new Intent(EmailRegActivity.this, LoginViewAcitivity.class));
											finish();
										}
									});
						} else if (ret == -1) {
							showPrompt(getString(R.string.phone_reg_prompt10), true);
						} else if (ret == -3) {
							showPrompt("不能输入表情符号哦 亲", true);
						} else {
							showPrompt(getString(R.string.phone_reg_prompt18), true);
						}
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
			// The thumbnail is requested at 240 by 240 and written under a fixed name; picking
			// again reassigns avatarPath, so only the last pick is sent.
			Bitmap bitmap = BitmapTools.getthumbnailBitmap(path, 240, 240);
			avatarPath = BitmapTools.writeBitmapSd(BitmapTools.compressBitmapbyte(bitmap, 200), "uploadbitmap", "regavatar")
					.getPath();
			email_reg_avatar.setImageBitmap(bitmap);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
