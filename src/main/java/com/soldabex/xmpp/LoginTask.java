/*
 * Logs in to the XMPP server on a background thread and restarts the service through
 * ActivitySupport when login succeeds. doInBackground runs login, which connects and authenticates
 * the shared connection from XmppConnectionManager, hands offline messages to OfflineMsgManager,
 * announces an available presence and returns an integer code that onPostExecute reads on the main
 * thread.
 */
package com.soldabex.xmpp;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.evtanix.hxtd.Manager.OfflineMsgManager;
import com.evtanix.hxtd.chat.xmpp.ActivitySupport;
import com.evtanix.hxtd.chat.xmpp.LoginConfig;
import com.evtanix.hxtd.chat.xmpp.XmppConnectionManager;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;

public class LoginTask extends AsyncTask<String, Integer, Integer> {
	private Context context;
	private LoginConfig loginConfig;
	public ActivitySupport activitySupport;
	private ProgressDialog pDialog;
	private ProgressDialog pd;
	private boolean isShowDialog;
	
	public LoginTask(Context context,LoginConfig loginConfig, boolean isShowDialog) {
		this.context=context;
		this.loginConfig=loginConfig;
		activitySupport = ActivitySupport.getactivitySupport(context);
		this.isShowDialog = isShowDialog;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	@Override
	protected Integer doInBackground(String... arg0) {
		return login();
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Only code 0 leads to a restart, and stop is called before start; codes 3, 4 and 5 are
		// left unhandled here.
		switch (result) {
		case 0:
			activitySupport.stopService();
			activitySupport.startService();
			break;
		default:
			break;
		}
		super.onPostExecute(result);
	}

	
	/**
	 * 登陆xmpp服务器
	 */
	private Integer login(){
		// Returns 0 on success, 3 when the server answers with XMPP error 401 or 403, 4 for any
		// other XMPPException and 5 for any other exception.
		String username = loginConfig.getHxidString();
		String password = loginConfig.getPassword();
		Integer result;
		try {
			XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
			connection.connect();
			connection.login(username, password);
			OfflineMsgManager.getInstance(activitySupport).dealOfflineMsg(connection);
			// 更改在线状态
			// Presence.Type.available上线
			Presence presence = new Presence(Presence.Type.available);
			connection.sendPacket(presence);
			result = 0;
		} catch (Exception xee) {
			if(xee instanceof XMPPException){
				Log.v("+++++++++++++\u5f02\u5e38", "" + xee);
				XMPPException xe = (XMPPException) xee;
				final XMPPError error = xe.getXMPPError();
				// Stays 0 when the exception carries no XMPPError; 0 is neither 401 nor 403, so
				// such a failure gives 4, not 3.
				int errorCode = 0;
				if (error != null) {
					errorCode = error.getCode();
				}
				if(errorCode == 401 || errorCode == 403){
					result = 3;
				}else{
					result = 4;
				}
			}else{
				result = 5;
			}
		}
		return result;
	}
}
