/*
 * Base class that the app's screens extend to share setup and helpers. onCreate sets context to
 * the activity, sets up the shared ImageLoader if none exists, opens the "hxtd" preferences and
 * registers the activity with HXApplication. The other helpers rely on those fields, so they
 * should only run after onCreate. Clicks on views that use this activity as their listener go
 * through onClick to widgetClick, which subclasses override. Login settings go to and from the
 * same preferences through saveLoginConfig and getLoginConfig.
 */
package com.evtanix.hxtd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.evtanix.hxtd.HXApplication;
import com.evtanix.hxtd.R;
import com.evtanix.hxtd.chat.service.ChatRoomsService;
import com.evtanix.hxtd.chat.service.IMChatService;
import com.evtanix.hxtd.chat.xmpp.LoginConfig;
import com.evtanix.hxtd.mycontrols.MyPromptDialog;
import com.evtanix.hxtd.mycontrols.MyPromptDialogTwoBt;
import com.testin.agent.TestinAgent;
import com.wangjie.imageloadersample.imageloader.CacheConfig;
import com.wangjie.imageloadersample.imageloader.ImageLoader;

/**
 * 
 * 各个模块Activity的封装类
 */
public class BaseActivity extends Activity implements BaseInterfaceActitity,
		View.OnClickListener {
	/**
	 * Set to this in onCreate and used by nearly every helper, so any call made before onCreate
	 * sees null here.
	 */
	protected Activity context = null;
	protected SharedPreferences preferences;
	protected HXApplication myApplication;
	public Dialog progressDialog = null;
	/**
	 * Held only in memory on this activity instance and only changed through setUserOnlineState;
	 * it is not written to preferences.
	 */
	public boolean userOnlineState;
	// 主线程Handler,用于在主线程操作UI控件
	public Handler basehandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** testin start **/
		TestinAgent.init(this, "YOUR_TESTIN_APP_KEY");
		/** testin end **/
		context = this;
		// The loader is set up only when no instance exists yet, so later activities reuse the
		// cache config of the first one.
		if (ImageLoader.getInstances() == null)
			initImageLoader(this);
		preferences = getSharedPreferences("hxtd",
				Context.MODE_PRIVATE);
		myApplication = (HXApplication) getApplication();
		// Registration lets isExit end the session through myApplication.exit().
		myApplication.addActivity(this);

	}

	/**
	 * The memory cache is capped at one fifth of the maximum heap, for example 256 MB gives about
	 * 51 MB. RGB_565 stores 2 bytes per pixel instead of 4. The file cache lives under
	 * hxtdsdcard/BitmapCache on external storage.
	 */
	public void initImageLoader(Activity context) {
		ImageLoader.init(context,
				new CacheConfig().setDefRequiredSize(400).setDefaultResId(0)
						.setBitmapConfig(Bitmap.Config.RGB_565)
						.setMemoryCachelimit(Runtime.getRuntime().maxMemory() / 5)
						.setFileCachePath(Environment
								.getExternalStorageDirectory().toString()
								+ "/hxtdsdcard/"
								+ "BitmapCache"));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		TestinAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		TestinAgent.onStop(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 获取app实例
	 * 
	 * @return
	 */
	@Override
	public HXApplication getMyApplication() {
		return myApplication;
	}

	/**
	 * 服务
	 */
	@Override
	public void startService() {
		// Both chat services are started together here and stopped together in stopService.
		// Starting a service that is already running sends it another start command and does not
		// create a second instance.
		Intent intent = new Intent(context, IMChatService.class);
		// 启动服务
		context.startService(intent);
		Intent intents = new Intent(context, ChatRoomsService.class);
		// 启动聊天室服务
		context.startService(intents);
	}

	/**
	 * 服务
	 */
	@Override
	public void stopService() {
		Intent intent = new Intent(context, IMChatService.class);
		// 停止服务
		context.stopService(intent);
		Intent intents = new Intent(context, ChatRoomsService.class);
		// 停止聊天室服务
		context.stopService(intents);
	}

	/**
	 * 验证是否有网络
	 * 
	 * @return
	 */
	@Override
	public boolean validateInternet() {
		// Unlike hasInternetConnected, this scans every network for CONNECTED and shows the
		// settings prompt on failure. If the only network is CONNECTING, it returns false and
		// shows the dialog.
		boolean netSataus = false;
		ConnectivityManager cm;
		cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			openWirelessSet();
		} else {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				// Stops at the first connected network; an empty or null array leaves the result
				// false.
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						netSataus = true;
						break;
					}
				}
			}
			if (!netSataus) {
				openWirelessSet();
			}
		}
		return netSataus;
	}

	/**
	 * Runs on the calling thread, so it must be called from the UI thread. The positive button
	 * opens the system wireless settings and the negative button only closes the prompt.
	 */
	public void openWirelessSet() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.prompt)
				.setMessage(context.getString(R.string.check_connection))
				.setPositiveButton(R.string.menu_settings,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								Intent intent = new Intent(
										android.provider.Settings.ACTION_WIRELESS_SETTINGS);
								context.startActivity(intent);
							}
						})
				.setNegativeButton(R.string.close,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						}).create();
		builder.show();
	}

	/**
	 * 网络是否连接正常
	 * 
	 * @return
	 */
	@Override
	public boolean hasInternetConnected() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo ni = cm.getActiveNetworkInfo();
			// Only the active network counts, and CONNECTING also counts as connected. No UI is
			// shown, so callers must handle false themselves.
			if (ni == null || !ni.isConnectedOrConnecting()) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * 安全退出
	 */
	@Override
	public void isExit() {
		// The chat services are stopped before the application-wide exit runs.
		stopService();
		myApplication.exit();
	}

	/**
	 * 返回上下文
	 */
	@Override
	public Context getContext() {
		return context;
	}

	/**
	 * 保存用户登录信息
	 */
	@Override
	public void saveLoginConfig(LoginConfig loginConfig) {
		// Each value is committed on its own editor. The key names must match the ones read in
		// getLoginConfig, or saved values will not be read back.
		preferences.edit().putString("xmpp_host",
				loginConfig.getXmppHost()).commit();
		preferences.edit().putInt("xmpp_port",
				loginConfig.getXmppPort()).commit();
		preferences.edit().putString("xmpp_service_name",
				loginConfig.getXmppServiceName()).commit();
		preferences.edit().putString("username",
				loginConfig.getUsername()).commit();
		preferences.edit().putString("password",
				loginConfig.getPassword()).commit();
		preferences.edit().putBoolean("isAutoLogin",
				loginConfig.isAutoLogin()).commit();
		preferences.edit().putBoolean("isNovisible",
				loginConfig.isNovisible()).commit();
		preferences.edit().putBoolean("isRemember",
				loginConfig.isRemember()).commit();
		preferences.edit().putBoolean("isFirstStart",
				loginConfig.isFirstStart()).commit();
		preferences.edit().putString("alias",
				loginConfig.getAlias()).commit();
		preferences.edit().putString("avatar",
				loginConfig.getAvatar()).commit();
		preferences.edit().putInt("registerType",
				loginConfig.getRegisterType()).commit();
		preferences.edit().putString("hxid",
				loginConfig.getHxidString()).commit();
	}

	/**
	 * 获取用户登录信息
	 */
	@Override
	public LoginConfig getLoginConfig() {
		// When a key is missing, host, port, service name, auto-login, invisible and remember fall
		// back to resource values. Username falls back to "", registerType to 0, isFirstStart to
		// true, and password, alias, avatar and hxid to null.
		LoginConfig loginConfig = new LoginConfig();
		loginConfig.setXmppHost(preferences.getString(
				"xmpp_host", context.getResources()
						.getString(R.string.xmpp_host)));
		loginConfig.setXmppPort(preferences.getInt(
				"xmpp_port", context.getResources()
						.getInteger(R.integer.xmpp_port)));
		loginConfig.setXmppServiceName(preferences.getString(
				"xmpp_service_name", context.getResources()
						.getString(R.string.xmpp_service_name)));
		String username = preferences.getString("username",
				"");
		loginConfig.setUsername(username);
		loginConfig.setPassword(preferences.getString(
				"password", null));
		loginConfig.setAutoLogin(preferences.getBoolean(
				"isAutoLogin", context.getResources()
						.getBoolean(R.bool.is_autologin)));
		loginConfig.setNovisible(preferences.getBoolean(
				"isNovisible", context.getResources()
						.getBoolean(R.bool.is_novisible)));
		loginConfig.setRemember(preferences.getBoolean(
				"isRemember", context.getResources()
						.getBoolean(R.bool.is_remember)));
		loginConfig.setFirstStart(preferences.getBoolean(
				"isFirstStart", true));
		loginConfig.setAlias(preferences.getString(
				"alias", null));
		loginConfig.setAvatar(preferences.getString(
				"avatar", null));
		loginConfig.setRegisterType(preferences.getInt(
				"registerType", 0));
		loginConfig.setHxidString(preferences.getString(
				"hxid", null));
		return loginConfig;
	}

	/**
	 * 获取用户在线状态
	 */
	@Override
	public boolean getUserOnlineState() {
		return userOnlineState;
	}

	/**
	 * 设置用户在线状态
	 */
	@Override
	public void setUserOnlineState(boolean isOnline) {
		this.userOnlineState = isOnline;
	}

	/**
	 * 设置通知
	 */
	@Override
	public void setNotiType(int iconId, String contentTitle,
			String contentText, Class activity, String from) {
	}

	/**
	 * 控件监听
	 */
	@Override
	public void onClick(View v) {
		// Subclasses that register this activity as a click listener handle clicks by overriding
		// widgetClick.
		widgetClick(v);
	}

	/**
	 * 输入法
	 */
	public void closeInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Does nothing when no view has focus, since there is no window token to hide from.
		if (imm != null && getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * This hook and the next two have empty bodies here and do nothing unless a subclass overrides
	 * them.
	 */
	@Override
	public void initView() {
	}

	@Override
	public void getViewdata() {
	}

	@Override
	public void widgetClick(View v) {
	}

	/**
	 * 获取EditText中的String
	 */
	@Override
	public String getEditTextString(EditText editText) {
		// A null EditText throws NullPointerException.
		return editText.getText().toString();
	}

	@Override
	public void showTopPopupWindow(String Prompt) {

	}

	@Override
	public MyPromptDialog showPrompt(String Prompt, boolean cancelable) {
		// Builds a new dialog on context on each call; the caller holds the returned instance.
		return new MyPromptDialog(context, Prompt, cancelable);
	}

	@Override
	public MyPromptDialogTwoBt showPromptTwo(String Prompt, boolean cancelable) {
		return new MyPromptDialogTwoBt(context, Prompt,
				cancelable);
	}

	/**
	 * 显示Toast
	 */
	@Override
	public void showToast(String text, int longint) {
		// longint is passed straight to Toast as the duration, so Toast.LENGTH_SHORT or
		// Toast.LENGTH_LONG is expected.
		Toast.makeText(context, text, longint).show();
	}

	/**
	 * 显示Toast
	 */
	@Override
	public void showToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示旋转框
	 */
	public void showProgressDialog() {
		// Each call overwrites progressDialog, so dismissProgressDialog closes only the dialog
		// from the latest call.
		View progressView = getLayoutInflater().inflate(
				R.layout.my_progress_dialog, null);
		progressDialog = new Dialog(context, R.style.MyDialog);
		progressDialog.setContentView(progressView);
		// With back and outside touches disabled, the dialog stays until dismissProgressDialog is
		// called.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/**
	 * 关闭旋转框
	 */
	public void dismissProgressDialog() {
		// Does nothing if no dialog was ever shown; the field keeps the dismissed dialog
		// afterwards.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at
		// density 1.5 gives 15.5 and then 15.
		return (int) (dpValue * scale + 0.5f);
	}

}
