/*
 * Login screen. It checks that the account and password fields are filled, then calls
 * HttpLogin.login on a background thread with the stored location and passes the returned int code
 * to mHandler2 as msg.what. On code 0 the handler saves the credentials and the server-returned hx
 * id into the login config, starts an XMPP LoginTask, opens MainTabActivity and finishes this
 * screen and any activity registered as "LoginActivity". Other codes show a prompt. initView also
 * initializes the XMPP connection manager and may pre-fill the account.
 */
package com.evtanix.hxtd.view.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.hxtd.HXApplication;
import com.evtanix.hxtd.MainTabActivity;
import com.evtanix.hxtd.R;
import com.evtanix.hxtd.activity.BaseActivity;
import com.evtanix.hxtd.chat.xmpp.LoginConfig;
import com.evtanix.hxtd.chat.xmpp.LoginTask;
import com.evtanix.hxtd.chat.xmpp.XmppConnectionManager;
import com.evtanix.hxtd.http.HttpLogin;
import com.evtanix.hxtd.tools.StringUtil;
import com.evtanix.hxtd.tools.Tools;
import com.evtanix.hxtd.view.reg.RetrievePasswordActivity;

public class LoginViewAcitivity extends BaseActivity {

	private EditText login_userid;

	private TextView forgot_password_textview;

	private EditText login_password;

	private RelativeLayout login_queding_lyout,login_fanhui_lyout;

	private ProgressDialog loginDialog;

	public  HttpLogin httpLogin;
	private String login_userid_str;
	private String login_password_str;
	private LoginConfig loginConfig;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_view);
		initView();
		closeInput();
		 // Created after initView. login() can only be reached from a click, which comes after
		 // onCreate has finished.
		 httpLogin = new HttpLogin();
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
		this.loginDialog = new ProgressDialog(this);
		login_userid = (EditText) findViewById(R.id.login_userid);
		//登录界面显示用户名
		if(getLoginConfig().getRegisterType() >= 3){
			login_userid.setText(getLoginConfig().getUsername());
		}
		login_password = (EditText) findViewById(R.id.login_password);
		login_queding_lyout=(RelativeLayout) findViewById(R.id.login_queding_lyout);
		login_fanhui_lyout=(RelativeLayout) findViewById(R.id.login_fanhui_lyout);
		forgot_password_textview = (TextView) findViewById(R.id.forgot_password_textview);
		this.login_fanhui_lyout.setOnClickListener(this);
		this.login_queding_lyout.setOnClickListener(this);
		this.forgot_password_textview.setOnClickListener(this);
		this.loginConfig = getLoginConfig();
		XmppConnectionManager.getInstance().init();
	}

	@Override
	public void widgetClick(View v) {
		// Clicks are matched by view identity. Login is attempted only when Tools reports a
		// connection, and otherwise nothing happens.
		if (v == login_fanhui_lyout) {
			this.finish();
		} else if (v == login_queding_lyout) {
			if (Tools.getTools().isconnection(this)) {
				login();
			}

		} else if (v == forgot_password_textview) {
			Intent intent = new Intent(this, RetrievePasswordActivity.class);
			startActivity(intent);
		}
	}

	public void login() {
		// Each empty field stops the login with a prompt before the blocking dialog is shown.
		if (StringUtil.empty(login_userid.getText().toString())) {
			showPrompt("请输入帐号");
			return;
		} else if (StringUtil.empty(login_password.getText().toString())) {
			showPrompt("请输入密码");
			return;
		}
		loginDialog.setTitle("请稍等");
		loginDialog.setMessage("正在登录...");
		loginDialog.setCancelable(false);
		loginDialog.setCanceledOnTouchOutside(false);
		loginDialog.show();
		// The text is copied into fields so the success branch saves exactly the values that were
		// sent.
		login_userid_str= login_userid.getText().toString();
		login_password_str= login_password.getText().toString();
		closeInput();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Location is read from the "hxtdlocation" preferences. Missing keys are sent as
				// empty strings.
				SharedPreferences preferences = getSharedPreferences("hxtdlocation", Context.MODE_PRIVATE);
				int con = httpLogin.login(httpLogin.createJSONObject(login_userid_str, 
						login_password_str, "", "", 4,preferences.getString("longitude", ""),preferences.getString("latitude", ""), 0));
				mHandler2.sendEmptyMessage(con);
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed first, so the dialog closes for every result code, including unknown ones.
			loginDialog.dismiss();
			switch (msg.what) {
			case 0:
				// 登录成功
				loginConfig.setAlias(null);
				loginConfig.setAvatar(null);
				loginConfig.setRegisterType(4);
				loginConfig.setUsername(login_userid_str);
				loginConfig.setPassword(login_password_str);
				loginConfig.setAutoLogin(true);
				loginConfig.setHxidString(httpLogin.hxidString);
				saveLoginConfig(loginConfig);
				LoginTask loginTask = new LoginTask(LoginViewAcitivity.this,
						loginConfig, false);
				loginTask.execute();
				Intent intent = new Intent(LoginViewAcitivity.this,MainTabActivity.class);
				startActivity(intent);
				HXApplication mAPP = (HXApplication) LoginViewAcitivity.this.getApplication();
				// Closes the activity registered under this key, if there is one, so it does not
				// stay beneath the main tabs.
				Activity activity = mAPP.activitymap.get("LoginActivity");
				if (activity != null)
					activity.finish();
				LoginViewAcitivity.this.finish();
				break;
			case -3:
				showPrompt("登录失败,帐号或密码错误");
				break;
			case 200:
				showPrompt("登录失败,连接超时");
				break;
			case -1:
				showPrompt("帐号不存在");
				break;
			default:
				// 登录失败，未知错误
				showPrompt("登录失败，未知错误");
			}
		}
	};
	
    public void showPrompt(String Prompt) {
    	// Passes true as the second argument to the base class prompt.
    	super.showPrompt(Prompt, true);
    }
}
