/*
 * Keeps the chat login alive across network changes by listening for connectivity-change
 * broadcasts. When a network becomes available after the first event, it drops the shared XMPP
 * connection and runs a LoginTask to log in again without a dialog. When no network is available,
 * it broadcasts "action_reconnect_state" with false. The receiver, reConnect and LoginTask all go
 * through the XmppConnectionManager singleton, and every relogin here uses the LoginConfig object
 * taken from ActivitySupport in onCreate.
 */
package com.evtanix.hxtd.chat.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;

import com.evtanix.hxtd.chat.xmpp.ActivitySupport;
import com.evtanix.hxtd.chat.xmpp.LoginConfig;
import com.evtanix.hxtd.chat.xmpp.LoginTask;
import com.evtanix.hxtd.chat.xmpp.XmppConnectionManager;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

public class ReConnectService extends Service {
	public ActivitySupport activitySupport; 
	private Handler handler = new Handler();
	private NetworkInfo info;
	private ConnectivityManager connectivityManager;
	/**
	 * Registering for CONNECTIVITY_CHANGE delivers the current state at once, so that first event is
	 * skipped when the network is available, to avoid relogging in right at service start.
	 */
	public boolean firstLogin = true;
	private LoginConfig loginConfig;
	private Context context;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		context = this;
		IntentFilter mFilter  = new IntentFilter();//注册一个广播
		mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");//监听网络状态改变的广播
		// The receiver is registered here and unregistered in onDestroy, so it only runs while the
		// service exists.
		registerReceiver(reConnectionBroadcastReceiver, mFilter);
		activitySupport = ActivitySupport.getactivitySupport(context);
		loginConfig = activitySupport.getLoginConfig();
		super.onCreate();
	}
	//监听广播
	BroadcastReceiver reConnectionBroadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if(intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE"))
			{
				 connectivityManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
				 XMPPConnection  iMConnection = XmppConnectionManager.getInstance().getConnection();
				 
				 info = connectivityManager.getActiveNetworkInfo();
				 
				 System.out.println("++++++++++网络状态改变+++++++++++");
				 // getActiveNetworkInfo returns null when there is no active network, so null
				 // counts as offline. Trace: the service starts online, the first event only
				 // clears firstLogin, and the next available event relogs in.
				 if(info != null && info.isAvailable())
				 {
					 if(firstLogin)
					 {
						 firstLogin = false;
					 }else
					 {
						 // The old connection is closed before LoginTask connects and logs in
						 // afresh; false is its isShowDialog argument.
						 XmppConnectionManager.disconnect();
						 LoginTask loginTask = new LoginTask(ReConnectService.this, loginConfig, false);
						 loginTask.execute();
					 }
				 }else
				 {
					 //网络断开
					 System.out.println("++++++++++无网络+++++++++++");
					 // Clearing the flag here means that if the service starts offline, the first
					 // available event after that still triggers a relogin.
					 firstLogin = false;
					 sendInentAndPre(false);
				 }
				
			}
			
		}
	};

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("++++++++++ReConnectService重新运行+++++++++++");
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		unregisterReceiver(reConnectionBroadcastReceiver);
		super.onDestroy();
	}
	
	
	
	/**
	 * Tries to reopen an existing connection; on success it announces available presence and
	 * broadcasts true, and on any exception it falls back to a full relogin.
	 */
	public void reConnect(final XMPPConnection connection)
	{
		try {
			// Network I/O runs on a new thread because Android forbids it on the main thread.
			Thread connServer = new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						connection.connect();
						if (connection.isConnected()) {
							System.out.println("++++++++++ReConnectService网络重新连接成功+++++++++++");
							Presence presence = new Presence(Presence.Type.available);
							connection.sendPacket(presence);
							//重新连接成功
							sendInentAndPre(true);
						}
						
					} catch (Exception e) {

						// The failure is handled the same way as a network return: disconnect,
						// then a fresh LoginTask.
						System.out.println("++++++++++ReConnectService网络重新连接失败1" + e + "++++++++++++");
						XmppConnectionManager.disconnect();
						LoginTask loginTask = new LoginTask(ReConnectService.this, loginConfig, false);
						loginTask.execute();
					}
				}
			});
			connServer.start();
		} catch (Exception e) {

			// This outer catch only covers creating or starting the thread, not the connect
			// itself.
			System.out.println("++++++++++ReConnectService网络重新连接失败2" + e + "++++++++++++");
			XmppConnectionManager.disconnect();
			LoginTask loginTask = new LoginTask(this, loginConfig, false);
			loginTask.execute();
		}
	}
	
	//发出重连状态广播
	private void sendInentAndPre(boolean isSuccess){
		System.out.println("++++++++++发出重新连接成功的广播+++++++++++");
		Intent intent = new Intent();
		// Listeners read the boolean extra "reconnect_state", which is true after a successful
		// reconnect and false when the network is lost.
		intent.setAction("action_reconnect_state");
		intent.putExtra("reconnect_state", isSuccess);
		ReConnectService.this.sendBroadcast(intent);
		
	}
}
