/*
 * Login screen that validates the account and password fields and runs the login request on a
 * worker thread. The numeric result code is handled on the main thread through mHandler2. On code
 * 0 it saves the credentials and the chat id from httpLogin into the shared LoginConfig and starts
 * LoginTask. It then opens MainTabActivity and closes both itself and any activity registered as
 * "LoginActivity". Every other code reports the outcome in a dialog built by showtishi.
 */
package com.soldabex.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtanix.hxtd.MainTabActivity;
import com.evtanix.hxtd.MyApplication;
import com.evtanix.hxtd.R;
import com.soldabex.tools.Constant;
import com.evtanix.hxtd.tools.StringUtil;
import com.evtanix.hxtd.tools.Tools;
import com.evtanix.hxtd.chat.xmpp.ActivitySupport;
import com.evtanix.hxtd.chat.xmpp.LoginConfig;
import com.soldabex.xmpp.LoginTask;
import com.evtanix.hxtd.chat.xmpp.XmppConnectionManager;
import com.solmemex.http.HttpLogin;
import com.testin.commplatform.TestinAgent;

public class LoginView extends Activity implements View.OnClickListener {
	private EditText login_userid, login_password;// 账号、密码
	private RelativeLayout login_queding_lyout, login_fanhui_lyout;// 确定、返回按钮
	private TextView forgot_password_textview;
	private String login_userid_str, login_password_str, hxidString;
	public HttpLogin httpLogin;// 网络请示登入登出对象
	private LoginConfig loginConfig;// 用户信息对象
	public ActivitySupport activitySupport;// 获得用户信息本地保存对象
	private ProgressDialog loginDialog;// 等待

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TestinAgent.onError(this);
		// 错误收集
		TestinAgent.postBaseData(this);
		
		setContentView(R.layout.login_view);
		// init runs first so the views and click listeners exist; httpLogin is created right
		// after, before any click can use it.
		init();
		Tools.getTools();
		Tools.hideIM(this, this.getCurrentFocus());
		httpLogin = new HttpLogin();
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
		loginDialog = new ProgressDialog(this);
		login_userid = (EditText) findViewById(R.id.login_userid);
		login_password = (EditText) findViewById(R.id.login_password);
		login_queding_lyout = (RelativeLayout) findViewById(R.id.login_queding_lyout);
		login_fanhui_lyout = (RelativeLayout) findViewById(R.id.login_fanhui_lyout);
		forgot_password_textview = (TextView) findViewById(R.id.forgot_password_textview);
		login_fanhui_lyout.setOnClickListener(this);// 返回按钮
		login_queding_lyout.setOnClickListener(this);// 登入按钮
		forgot_password_textview.setOnClickListener(this);// 忘记密码

		/** 用户信息本地存储对象 */
		activitySupport = ActivitySupport.getactivitySupport(this);
		/** 获取用户信息保存对象 */
		loginConfig = activitySupport.getLoginConfig();
		/** 实例化即时通讯类 */
		XmppConnectionManager.getInstance().init();
	}

	@Override
	public void onClick(View v) {
		// The three clickable views are told apart by identity.
		if (v == login_fanhui_lyout) {
			finish();
		} else if (v == login_queding_lyout) {
			// Without a connection the click ends here with no dialog shown by this method.
			if (!Tools.getTools().isconnection(this)) {
				return;
			}
			if (StringUtil.empty(login_userid.getText().toString())) {
				showtishi("请输入帐号");
			} else if (StringUtil.empty(login_password.getText().toString())) {
				showtishi("请输入密码");
			} else {
				// The progress dialog cannot be cancelled, so the user waits until mHandler2
				// dismisses it.
				loginDialog.setTitle("请稍等");
				loginDialog.setMessage("正在登录...");
				loginDialog.setCancelable(false);
				loginDialog.setCanceledOnTouchOutside(false);
				loginDialog.show();
				// The inputs are copied into fields so the worker thread and the success handler
				// use the same values.
				login_userid_str = login_userid.getText().toString();// 账号
				login_password_str = login_password.getText().toString();// 密码
				closeInput();// 隐藏输入法
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The trailing 4 matches the register type saved on success.
						final int con = httpLogin.login(login_userid_str,
								login_password_str, "", "", 4);
						// The result code travels as msg.what to mHandler2 on the main thread.
						mHandler2.sendEmptyMessage(con);
						System.out.println("错误码：" + con);
					}
				}).start();

			}
		} else if (v == forgot_password_textview) {
			Intent intent = new Intent(LoginView.this,
					RetrievePasswordActivity.class);
			startActivity(intent);
		}
	}

	public void closeInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus is null when no view has focus, so both checks are needed before asking
		// for a window token.
		if (imm != null && getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the activity, so
	 * handleMessage can update views.
	 */
	public Handler mHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress dialog is dismissed first, whatever the result code.
			loginDialog.dismiss();
			switch (msg.what) {
			// -1 shows both a toast and a dialog.
			case -1:
				Toast.makeText(LoginView.this, "帐号不存在", Toast.LENGTH_SHORT).show();
				showtishi("帐号不存在");
				break;
			case -3:
				showtishi("登录失败,帐号或密码错误");
				break;
			// 200 here is the login call's timeout code.
			case 200:
				showtishi("登录失败,连接超时");// 超时
				break;
			case 0:
				// Alias and avatar are cleared before the new account is saved.
				loginConfig.setAlias(null);
				loginConfig.setAvatar(null);
				loginConfig.setRegisterType(4);
				loginConfig.setUsername(login_userid_str);
				loginConfig.setPassword(login_password_str);
				loginConfig.setAutoLogin(true);
				Constant.isOnline = true;
				// httpLogin.hxidString is read after login has set it; GuanZhuListActivity later
				// parses this value as the user id.
				loginConfig.setHxidString(httpLogin.hxidString);
				activitySupport.saveLoginConfig(loginConfig);
				new LoginTask(LoginView.this, loginConfig, false).execute();
			   Intent intent = new Intent(LoginView.this,MainTabActivity.class);
			   startActivity(intent);
			   // An earlier login activity registered in the application's map is finished too, so
			   // going back from the main tab does not return to it.
			   Activity activity = ((MyApplication)getApplication()).activitymap.get("LoginActivity");
			   if (activity != null) {
				   activity.finish();
			   }
			   finish();
	            break;
			// Any code not matched above is reported as an unknown error.
			default:
				showtishi("登录失败，未知错误");// 未知错误
				break;
			}
		}
	};

	public void showtishi(String message) {
		View view = getLayoutInflater().inflate(R.layout.tishi, null);
		// The dialog ignores back presses and outside taps; only the confirm area closes it.
		final Dialog alertDialog = new Dialog(LoginView.this, R.style.MyDialog);
		alertDialog.setContentView(view);
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
		RelativeLayout tishiqueding = (RelativeLayout) view
				.findViewById(R.id.tishiqueding);
		TextView tishiwenzi = (TextView) view.findViewById(R.id.tishiwenzi);
		// Appending "" turns a null message into the text "null".
		tishiwenzi.setText(message + "");
		tishiqueding.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
}
