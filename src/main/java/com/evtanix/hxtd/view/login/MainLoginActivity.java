/*
 * Runs the app's entry login screen. The account button opens a separate login page, the register
 * text opens a popup, the browse text opens a viewer, and two third-party buttons start QQ or
 * Weibo authorization. Both third-party flows post codes to mHandler2, which calls httpLogin.login
 * on a worker thread and routes the returned code back through the same handler. On success the
 * handler stores the provider's user id as both username and password in loginConfig, runs
 * LoginTask and opens MainTabActivity; error codes dismiss the progress dialog and show a prompt.
 * loginDialog, usersex, QQUserId, accessToken and mSinaUser are shared by these callbacks.
 */
package com.evtanix.hxtd.view.login;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtanix.hxtd.HXApplication;
import com.evtanix.hxtd.MainTabActivity;
import com.evtanix.hxtd.R;
import com.evtanix.hxtd.activity.BaseActivity;
import com.evtanix.hxtd.chat.xmpp.LoginConfig;
import com.evtanix.hxtd.chat.xmpp.LoginTask;
import com.evtanix.hxtd.http.HttpLogin;
import com.evtanix.hxtd.sinasdk.SinaUser;
import com.evtanix.hxtd.sinasdk.UsersAPI;
import com.evtanix.hxtd.view.post.BrowseViewActivity;
import com.evtanix.hxtd.view.reg.RegisteredBottomMenuPopupWindow;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/*************************************************************************
 * 
 * 登录界面
 * @function: 用户登录界面及使用第三方登录
 *  
 * ***********************************************************************
 */
public class MainLoginActivity extends BaseActivity {
		
	private Button login_bt = null;
	private RelativeLayout qq_login_bt = null;
	private RelativeLayout xinlang_login_bt = null;
	private TextView browse_login_text = null;
	private TextView reg_login_text = null;
	/**
	 * Openid from QQ authorization, later sent and saved as both username and password.
	 */
	private String QQUserId;
	private LoginConfig loginConfig;
	private ProgressDialog loginDialog;
	/**
	 * Sex code sent to the server: 1 male, 2 female, 0 unknown; set from the provider profile
	 * before each login request.
	 */
	private int usersex = 0;
	public String mAppid="YOUR_QQ_APP_ID";
	public Tencent mTencent;
	// 微博 Web 授权类，提供登录等功能
	public  WeiboAuth mWeiboAuth;
	// 微博授权得到的 Token
	public  Oauth2AccessToken accessToken;
	// 新浪微博
	// 获取用户信息接口
	public	UsersAPI mUsersAPI;
	// 返回的用户信息
	public	SinaUser mSinaUser;

	/** 注意：SsoHandler 仅当 sdk 支持 sso 时有效，*/
	public SsoHandler mSsoHandler;
	/** 注意：http请求登录对象 */
	public HttpLogin httpLogin;


	
	
	/**
	 * Codes: 101 means the Weibo profile is parsed, 201 carries the QQ profile JSON in obj, and
	 * 102 or 202 mean the server login succeeded for Weibo or QQ. -3 is wrong credentials and 200
	 * is a timeout. Every other code, including 500 from the SDK listeners and other nonzero
	 * server codes, falls to default. The handler is created with the activity, so worker threads
	 * post codes here and dialog and activity work runs on that thread.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 101:
				new Thread(new Runnable() {											
					@Override
					public void run() {		
						// Coordinates come from the "hxtdlocation" preferences; when absent they
						// are sent as empty strings.
						SharedPreferences prefs = getSharedPreferences("hxtdlocation", MODE_PRIVATE);
		            	int code;
		            	// Weibo gender "m" becomes 1, "f" becomes 2, anything else 0.
		            	if (mSinaUser.gender.equals("m")){
		            		usersex = 1;
		            	}else if(mSinaUser.gender.equals("f")) {
		            		usersex = 2;
		            	}else{
		            		usersex = 0;
		            	}
		            	
		            	 // The Weibo uid fills the first two fields, followed by screen name,
		            	 // large avatar URL and register type 1; a return of 0 means success.
		            	 code = httpLogin.login(
									httpLogin.createJSONObject(""+accessToken.getUid(),""+accessToken.getUid(),
											""+mSinaUser.screen_name,""+mSinaUser.avatar_large,1,
											prefs.getString("longitude", ""), prefs.getString("latitude", ""),
											 usersex)
									);
			        	// A result of 0 becomes 102; any other code is posted unchanged, so -3 and
			        	// 200 get their own prompts and the rest reach default.
			        	if ( code == 0){
			        		mHandler2.sendEmptyMessage(102);
			        	}
			        	else{
			        		mHandler2.sendEmptyMessage(code);
			        	}
					}	
				}).start();	
				break;
			case 102:
	        	loginDialog.dismiss();
	    		// The same uid is saved as username and password, with auto-login on and register
	    		// type 1, matching what was sent to the server, plus the hxid that httpLogin kept
	    		// from its response.
	    		loginConfig.setUsername(""+accessToken.getUid());
				loginConfig.setPassword(""+accessToken.getUid());
				loginConfig.setAutoLogin(true);
				loginConfig.setRegisterType(1);
				loginConfig.setHxidString(httpLogin.hxidString);
	
				saveLoginConfig(loginConfig);
	
				// LoginTask runs with the just-saved config, then MainTabActivity replaces this
				// screen and finish() removes it from the back stack.
				LoginTask mLoginTask = new LoginTask(MainLoginActivity.this, loginConfig, false);
	
				mLoginTask.execute();
	
				Intent mainTabactivity = new Intent(MainLoginActivity.this,MainTabActivity.class);
				startActivity(mainTabactivity);
				finish();
				break;
			case -3:
				loginDialog.dismiss();
	        	showPrompt("帐号或密码错误");
				break;
			case 200:
				loginDialog.dismiss();
	        	showPrompt("(＞﹏＜)网络不给力，连接超时");
				break;
			case 201:
				
				// QQ gender arrives as Chinese text: "男" gives 1, "女" gives 2, otherwise 0. If the
				// field is missing, the JSONException leaves usersex at its previous value.
				final JSONObject response = (JSONObject) msg.obj;
				try {
					if (response.getString("gender").equals("男")){
						usersex = 1;
					}else if(response.getString("gender").equals("女")) {
						usersex = 2;
					}else{
						usersex = 0;
					}
				} catch (JSONException e3) {
					e3.printStackTrace();
				}
				new Thread(new Runnable() {											
					@Override
					public void run() {		
						SharedPreferences prefs = getSharedPreferences("hxtdlocation", MODE_PRIVATE);
		            	// Starts at 1000 so that a failed read of nickname or figureurl_qq_2 still
		            	// hands a nonzero code to the handler's default branch.
		            	int code = 1000;
		            	try {
							 // The QQ login sends the openid twice, the nickname, the
							 // figureurl_qq_2 avatar and register type 2.
							 code = httpLogin.login(
										httpLogin.createJSONObject(""+QQUserId,""+QQUserId,
												""+response.getString("nickname"),""+response
												.getString("figureurl_qq_2"),2,
												prefs.getString("longitude", ""), prefs.getString("latitude", ""),
												 usersex)
										);
		            	
						} catch (JSONException e2) {
							mHandler2.sendEmptyMessage(code);
							e2.printStackTrace();
						}
			        	if ( code == 0){
			        		mHandler2.sendEmptyMessage(202);
			        	}
			        	else{
			        		mHandler2.sendEmptyMessage(code);
			        	}
					}	
				}).start();	
				break;
			case 202:
				loginDialog.dismiss();
	    		// Same steps as 102, but with the QQ openid and register type 2.
	    		loginConfig.setUsername(""+QQUserId);
				loginConfig.setPassword(""+QQUserId);
				loginConfig.setAutoLogin(true);
				loginConfig.setRegisterType(2);
				loginConfig.setHxidString(httpLogin.hxidString);
	
				saveLoginConfig(loginConfig);
	
				LoginTask mLoginTask2 = new LoginTask(MainLoginActivity.this, loginConfig, false);
	
				mLoginTask2.execute();
	
				Intent mainTabactivity2 = new Intent(MainLoginActivity.this,MainTabActivity.class);
				startActivity(mainTabactivity2);
				finish();
				break;
			default:				
				// Generic failure: the dialog shown on click is closed and a prompt is shown.
				loginDialog.dismiss();
				showPrompt("登录失败");
			}
		}
	};
	

	//实现登录信息反馈
		private RequestListener mRequestListener = new RequestListener() {
			@Override
			public void onComplete(String response) {
				// An empty response and a parse returning null both post 500; only a parsed
				// SinaUser posts 101, which starts the server login.
				if (!TextUtils.isEmpty(response)) {
					// 调用 User#parse 将JSON串解析成User对象
					mSinaUser = SinaUser.parse(response);
					if ( mSinaUser != null)
						mHandler2.sendEmptyMessage(101);
					else {
						mHandler2.sendEmptyMessage(500);
						// The unparseable response text is also shown in a toast.
						Toast.makeText(MainLoginActivity.this, response, Toast.LENGTH_LONG).show();
					}
				}
				else {
					mHandler2.sendEmptyMessage(500);
				}
			}

			@Override
			public void onWeiboException(WeiboException e) {
				Toast.makeText(MainLoginActivity.this,
						"" + e.getMessage(), Toast.LENGTH_LONG).show();
				mHandler2.sendEmptyMessage(500);
			}
			
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		((HXApplication)getApplication()).addMapActivity("LoginActivity",this, null);
		// Loaded before the layout so that the handler's success branches can update and save it.
		loginConfig = getLoginConfig();
		
		setContentView(R.layout.main_login_activity);
		// 	首先创建链接对象
		httpLogin = new HttpLogin();
		// Builds the QQ SDK instance from mAppid with the application context.
		mTencent = Tencent.createInstance(mAppid, this.getApplicationContext());
		
		// SSO 授权, 必须初始化SsoHandler
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler(this, mWeiboAuth);		
		initView();
	}

	/**
	 * 初始化控件
	 */
	@Override
	public void initView() {
		// The dialog cannot be closed by back or by an outside touch, so only the handler branches
		// dismiss it.
		loginDialog = new ProgressDialog(this);
		loginDialog.setTitle("请稍等");
		loginDialog.setMessage("正在登录...");
		loginDialog.setCancelable(false);
		loginDialog.setCanceledOnTouchOutside(false);		
		
		login_bt = (Button) findViewById(R.id.login_bt);
		qq_login_bt = (RelativeLayout) findViewById(R.id.qq_login_bt);
		xinlang_login_bt = (RelativeLayout) findViewById(R.id.xinlang_login_bt);
		browse_login_text = (TextView) findViewById(R.id.browse_login_text);
		reg_login_text = (TextView) findViewById(R.id.reg_login_text);

		// The activity listens for all five views, and onClick tells them apart by reference.
		login_bt.setOnClickListener(this);
		reg_login_text.setOnClickListener(this);
		browse_login_text.setOnClickListener(this);
		qq_login_bt.setOnClickListener(this);
		xinlang_login_bt.setOnClickListener(this);

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	protected void onResume() {
		super.onResume();
		

	}

	protected void onStop() {
		super.onStop();

	}

	/**
	 * 按钮点击事件
	 */
	public void onClick(View v) {
		 
		// Both third-party buttons show the dialog before authorization starts.
		if (v == qq_login_bt) {
			loginDialog.show();
			doLogin();
		} else if (v == xinlang_login_bt) {
			loginDialog.show();
			// The Weibo authorization result arrives in AuthListener.
			mSsoHandler.authorize(new AuthListener());
		} else if (v == login_bt) {
			Intent loginViewIntent = new Intent(MainLoginActivity.this,
					LoginViewAcitivity.class);
			startActivity(loginViewIntent);

		} else if (v == reg_login_text) {
			RegisteredBottomMenuPopupWindow reg = new RegisteredBottomMenuPopupWindow(
					MainLoginActivity.this);

			// Shows the registration popup centred in the window of the clicked view.
			reg.showAtLocation(v, Gravity.CENTER, 0, 0);
		} else if (v == browse_login_text) {
			Intent browseViewIntent = new Intent(MainLoginActivity.this,
					BrowseViewActivity.class);
			startActivity(browseViewIntent);

		}
		
	}
		
	/**
	 * Error and cancel both post 500; completion casts the response to JSONObject and hands it to
	 * doComplete, which subclasses override.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {
            
		}

		@Override
		public void onError(UiError e) {
			mHandler2.sendEmptyMessage(500);
		}

		@Override
		public void onCancel() {
			mHandler2.sendEmptyMessage(500);
		}
	}
		
		//QQ登录
		private void doLogin() {			
			IUiListener listener = new BaseUiListener() {
				@Override
				protected void doComplete(JSONObject values) {
					try {
						// Reads the openid from the authorization response, then updateUserInfo
						// fetches the profile.
						QQUserId = values.getString("openid");
					} catch (JSONException e) {
						mHandler2.sendEmptyMessage(500);
						e.printStackTrace();
					}
					updateUserInfo();
				}
			};
	
			// Ends any existing QQ session before login is called with the "all" scope.
			mTencent.logout(this);	
			mTencent.login(this, "all", listener);
		
		}

	
		private void updateUserInfo() {
			// The profile is requested only with a valid session; otherwise nothing is posted.
			if (mTencent != null && mTencent.isSessionValid()) {
				IUiListener listener = new IUiListener() {
					@Override
					public void onError(UiError e) {
						
						mHandler2.sendEmptyMessage(500);
					}
	
					@Override
					public void onComplete(final Object response) {
						// Wraps the profile JSON as obj of code 201, so gender parsing and the
						// login thread start from the handler.
						Message msg = new Message();
						msg.obj = response;
						msg.what = 201;
						mHandler2.sendMessage(msg);				
					}
	
					@Override
					public void onCancel() {
						
						mHandler2.sendEmptyMessage(500);
					}
	
				};
				UserInfo mInfo = new UserInfo(this, mTencent.getQQToken());
				mInfo.getUserInfo(listener);
			}
		}

			private class AuthListener implements WeiboAuthListener {

			@Override
			public void onComplete(Bundle values) {
				
				// 从 Bundle 中解析 Token
				accessToken = Oauth2AccessToken.parseAccessToken(values);				
				
				if (accessToken != null && accessToken.isSessionValid()) {
					// 创建微博 API 接口类, 用于获取用户信息
					mUsersAPI = new UsersAPI(accessToken);
					// 使用用户 ID 获取用户信息
					long uid = Long.parseLong(accessToken.getUid());
					mUsersAPI.show(uid, mRequestListener);
							
				} 

			}

			@Override
			public void onWeiboException(WeiboException e) {				
				mHandler2.sendEmptyMessage(500);
				Toast.makeText(MainLoginActivity.this, e.getMessage(),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {
				mHandler2.sendEmptyMessage(500);
				Toast.makeText(MainLoginActivity.this, "取消登录", Toast.LENGTH_SHORT)
						.show();
			}
		}
		
	
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
	
			// SSO 授权回调
			// 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResults
			if (mSsoHandler != null) {
				// Passes the result to SsoHandler so that Weibo SSO completes and AuthListener is
				// called.
				mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
		
		/**
		  * 展示提示信息
		  */
		 public void showPrompt(String Prompt) {
			 // Delegates to BaseActivity's two-argument showPrompt with the flag set to true.
			 super.showPrompt(Prompt,true);
		 }
		

}
