/*
 * Gives services and other code without an Activity access to the login settings in the private
 * "hxtd" SharedPreferences, and starts and stops the chat services. Each getactivitySupport call
 * builds a new instance bound to the application context. saveLoginConfig and getLoginConfig use
 * the same keys, so a config written by one is read back by the other. Keys that were never
 * written come back with resource or literal defaults.
 */
package com.evtanix.hxtd.chat.xmpp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evtanix.hxtd.R;
import com.evtanix.hxtd.chat.service.ChatRoomsService;
import com.evtanix.hxtd.chat.service.IMChatService;
import com.evtanix.hxtd.chat.service.ReConnectService;

/**
 * 给服务和非界面代码使用: 与 BaseActivity 相同的 "hxtd" 登录配置和聊天服务的启停
 */
public class ActivitySupport {

	private Context context;
	private SharedPreferences preferences;

	private ActivitySupport(Context context) {
		// Uses the application context so a stored Context does not hold an Activity; the given
		// context is used only if there is no application context.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		preferences = this.context.getSharedPreferences("hxtd", Context.MODE_PRIVATE);
	}

	public static ActivitySupport getactivitySupport(Context context) {
		return new ActivitySupport(context);
	}

	/**
	 * OfflineMsgManager takes its context from here.
	 */
	public Context getContext() {
		return context;
	}

	/** 启动聊天服务和断线重连服务 */
	public void startService() {
		// All three services are started with plain intents, so calling this again only delivers a
		// new start to services that are already running.
		context.startService(new Intent(context, IMChatService.class));
		context.startService(new Intent(context, ChatRoomsService.class));
		context.startService(new Intent(context, ReConnectService.class));
	}

	/** 停止聊天服务 */
	public void stopService() {
		// Only the chat and chat-room services are stopped; ReConnectService, started by
		// startService, keeps running.
		context.stopService(new Intent(context, IMChatService.class));
		context.stopService(new Intent(context, ChatRoomsService.class));
	}

	/** 键与默认值同 BaseActivity.saveLoginConfig */
	public void saveLoginConfig(LoginConfig loginConfig) {
		// commit writes on the calling thread, so all fields land together before the method
		// returns.
		preferences.edit().putString("xmpp_host", loginConfig.getXmppHost())
				.putInt("xmpp_port", loginConfig.getXmppPort())
				.putString("xmpp_service_name", loginConfig.getXmppServiceName())
				.putString("username", loginConfig.getUsername())
				.putString("password", loginConfig.getPassword())
				.putBoolean("isAutoLogin", loginConfig.isAutoLogin())
				.putBoolean("isNovisible", loginConfig.isNovisible())
				.putBoolean("isRemember", loginConfig.isRemember())
				.putBoolean("isFirstStart", loginConfig.isFirstStart())
				.putString("alias", loginConfig.getAlias())
				.putString("avatar", loginConfig.getAvatar())
				.putInt("registerType", loginConfig.getRegisterType())
				.putString("hxid", loginConfig.getHxidString()).commit();
	}

	/** 键与默认值同 BaseActivity.getLoginConfig */
	public LoginConfig getLoginConfig() {
		LoginConfig loginConfig = new LoginConfig();
		// Resource defaults apply only to keys that were never saved; after the first save, the
		// stored values win.
		loginConfig.setXmppHost(preferences.getString("xmpp_host", context.getResources().getString(R.string.xmpp_host)));
		loginConfig.setXmppPort(preferences.getInt("xmpp_port", context.getResources().getInteger(R.integer.xmpp_port)));
		loginConfig.setXmppServiceName(preferences.getString("xmpp_service_name", context.getResources().getString(R.string.xmpp_service_name)));
		// A missing username reads as an empty string, while a missing password, alias, avatar or
		// hxid reads as null.
		loginConfig.setUsername(preferences.getString("username", ""));
		loginConfig.setPassword(preferences.getString("password", null));
		loginConfig.setAutoLogin(preferences.getBoolean("isAutoLogin", context.getResources().getBoolean(R.bool.is_autologin)));
		loginConfig.setNovisible(preferences.getBoolean("isNovisible", context.getResources().getBoolean(R.bool.is_novisible)));
		loginConfig.setRemember(preferences.getBoolean("isRemember", context.getResources().getBoolean(R.bool.is_remember)));
		// isFirstStart reads as true until a config with it set to false is saved.
		loginConfig.setFirstStart(preferences.getBoolean("isFirstStart", true));
		loginConfig.setAlias(preferences.getString("alias", null));
		loginConfig.setAvatar(preferences.getString("avatar", null));
		loginConfig.setRegisterType(preferences.getInt("registerType", 0));
		loginConfig.setHxidString(preferences.getString("hxid", null));
		return loginConfig;
	}
}
