/*
 * Connects and logs in to the XMPP server off the UI thread with the credentials from LoginConfig,
 * then handles offline messages and sends available presence. login maps the outcome to a code: 0
 * for success, 3 when the server rejects the credentials, 4 for other XMPP errors and 5 for any
 * other exception. onPostExecute runs on the UI thread; it logs the code and, on success, restarts
 * the service through ActivitySupport.
 */
package com.evtanix.hxtd.chat.xmpp;

import android.content.Context;
import android.os.AsyncTask;

import com.evtanix.hxtd.Manager.OfflineMsgManager;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;

public class LoginTask extends AsyncTask<String, Integer, Integer> {
	private Context context;
	private LoginConfig loginConfig;
	public ActivitySupport activitySupport;
	private boolean isShowDialog;
	
	public LoginTask(Context context , LoginConfig loginConfig ,boolean isShowDialog)
	{
		this.context = context;
		this.loginConfig = loginConfig;
		activitySupport = ActivitySupport.getactivitySupport(context);
		this.isShowDialog = isShowDialog;
	}
	@Override
	protected void onPreExecute(){
		super.onPreExecute();
	}
	@Override
	protected Integer doInBackground(String... params) {
		return login();
	}
	@Override
	protected void onProgressUpdate(Integer... values) {

	}
	@Override
	protected void onPostExecute(Integer result) {
		// Every path through login assigns a result, so the switch never sees null.
		switch (result) {
		case 0:
			System.out.println("++++++++++聊天服务器登录成功+++++++++++");
			//重启服务
			activitySupport.stopService();
			activitySupport.startService();
			break;
		case 3:
			System.out.println("++++++++++账户或者密码错误+++++++++++");
			break;
		case 4:
			System.out.println("++++++++++服务器连接失败+++++++++++");
			break;
		case 5:
			System.out.println("++++++++++未知异常+++++++++++");
			break;
		default:
			break;
		}
		super.onPostExecute(result);
	}
	

	private Integer login() {
		Integer result;
		String username = loginConfig.getHxidString();
		String password = loginConfig.getPassword();
		XMPPConnection connection;
 
		try {
			connection = XmppConnectionManager.getInstance().getConnection();
			connection.connect();
			connection.login(username, password);
			// Offline messages are processed before available presence is sent.
			OfflineMsgManager.getInstance(activitySupport)
					.dealOfflineMsg(connection);
			Presence presence = new Presence(Presence.Type.available);
			connection.sendPacket(presence);
			result = 0;
		} catch (Exception xee) {
			if (xee instanceof XMPPException) {
				XMPPException xe = (XMPPException) xee;
				final XMPPError error = xe.getXMPPError();
				// If the exception carries no XMPPError, the code stays 0 and the result is 4. For
				// example, code 401 gives 3, and code 503 gives 4.
				int errorCode = 0;
				if (error != null) {
					errorCode = error.getCode();
				}
				if (errorCode == 401) {
					result = 3;
				} else if (errorCode == 403) {
					result = 3;
				} else {
					result = 4;
				}
			} else {
				System.out.println("++++++++++未知异常"+ xee + "+++++++++++");
				result = 5;
			}
		}
		return result;
	}
}
