/*
 * Password-reset screen reached with a user ID in the "userID" extra. yanzheng checks the new
 * password and the 6-character code on the UI thread, then opens a blocking progress dialog and
 * sends the request from a worker thread. Each server result is posted through mHandler, which
 * dismisses the dialog and shows a message. On success, after the user presses the dialog's
 * button, it closes both this screen and the activity the application keeps under
 * "RetrievePasswordActivity".
 */
package com.evtanix.hxtd.view.reg;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.evtanix.hxtd.HXApplication;
import com.evtanix.hxtd.R;
import com.evtanix.hxtd.activity.BaseActivity;
import com.evtanix.hxtd.http.HttpResetPassword;
import com.evtanix.hxtd.mycontrols.MyPromptDialog;

public class ResetPasswordActivty extends BaseActivity {

	private RelativeLayout reset_fanhui_lyout; // 标题返回按钮
	private EditText new_password; // 新密码
	private EditText new_password2; // 新密码2
	private EditText yz_edittext; // 验证码
	/**
	 * Null if the starting intent has no "userID" extra. It is sent to the server as the user
	 * name.
	 */
	private String usetID; // 上个界面传来的参数
	private Button resetbt; // 提交事件
	private Handler mHandler = new Handler();
	private HttpResetPassword httpResetPassword; // 重置密码接口
	private ProgressDialog pdialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		setContentView(R.layout.reset_password_activity);
		// 获取上个界面传来的ID
		usetID = getIntent().getStringExtra("userID");
		// 重置密码接口
		httpResetPassword = new HttpResetPassword();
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
		reset_fanhui_lyout = (RelativeLayout) findViewById(R.id.reset_fanhui_lyout);
		new_password = (EditText) findViewById(R.id.new_password);
		new_password2 = (EditText) findViewById(R.id.new_password2);
		yz_edittext = (EditText) findViewById(R.id.yz_edittext);
		resetbt = (Button) findViewById(R.id.resetbt);

		reset_fanhui_lyout.setOnClickListener(this);
		resetbt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == reset_fanhui_lyout) {
			// 返回
			finish();
		} else if (v == resetbt) {
			// 确认提交
			yanzheng();
		}
	}

	// 输入验证
	public void yanzheng() {
		// Checks stop at the first failure: empty password, fewer than 6 characters, mismatch with
		// the confirmation, then a code that is not exactly 6 characters. For example, passwords
		// "abc123" and "abc124" stop at the mismatch prompt.
		String password = new_password.getText().toString();
		String password1 = new_password2.getText().toString();
		String yzma = yz_edittext.getText().toString();
		if (password.equals("")) {
			showPrompt("请输入密码");
		} else if (password.length() < 6) {
			showPrompt("6-20位密码");
		} else if (!password.equals(password1)) {
			showPrompt("两次输入的密码不同");
		} else if (yzma.equals("") || yzma.length() != 6) {
			showPrompt("请输入6位验证码");
		} else {
			// Neither the back key nor an outside touch can cancel this dialog, so each result
			// branch below must dismiss it.
			pdialog = new ProgressDialog(ResetPasswordActivty.this);
			pdialog.setTitle("请稍等");// 标题
			pdialog.setMessage("正在提交...");// 内容
			pdialog.setCancelable(false);// 是否按返回按钮取消
			pdialog.setCanceledOnTouchOutside(false);// 点击屏幕不消失
			pdialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					String userName = usetID;
					// The fields are read again inside the worker, so the request carries whatever
					// text is present when the thread runs.
					String newPass = new_password.getText().toString();
					String msgCode = yz_edittext.getText().toString();
					int ret = httpResetPassword.resetPassword(userName, newPass,
							msgCode);
					// -2 means the code has expired, -1 a wrong code, 0 success, and any other
					// value a generic failure.
					switch (ret) {
					case -2: // 验证码超时
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								pdialog.dismiss();
								showPrompt("修改失败,验证码失效");
							}
						});
						break;
					case -1:
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								pdialog.dismiss();
								showPrompt("修改失败,验证码错误");
							}
						});
						break;
					case 0: // 修改密码成功
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								pdialog.dismiss();
								MyPromptDialog mDialog = new MyPromptDialog(
										ResetPasswordActivty.this, "修改成功",
										false);
								mDialog.setMyPromptDialogListener(new MyPromptDialog.MyPromptDialogListener() {
									// 关闭找回密码界面和本界面
									@Override
									public void onClickBt() {
										HXApplication mAPP = (HXApplication) getApplication();
										// Expects the password-retrieval screen to have stored
										// itself in the application's activitymap under this key
										// before this screen opened.
										mAPP.activitymap.get("RetrievePasswordActivity").finish();
										finish();
									}
								});
							}
						});

						break;
					default:
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								pdialog.dismiss();
								showPrompt("修改失败");
							}
						});
						break;
					}
				}
			}).start();
		}
	}

	// 显示提示
	public void showPrompt(String Prompt) {
		super.showPrompt(Prompt, true);
	}

}
