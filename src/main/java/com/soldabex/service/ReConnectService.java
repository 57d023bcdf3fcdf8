/*
 * Unbound service that, when created, registers a receiver for connectivity-change broadcasts and
 * reads the login configuration from ActivitySupport; onDestroy unregisters that receiver.
 * reConnect connects the given connection on a new thread and, once connected, sends available
 * presence and broadcasts "action_reconnect_state" with true. A failed connect starts another
 * attempt.
 */
package com.soldabex.service;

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

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

/**
 * xmpp后台重连
 * 
 * @package com.soldabex.service
 */
public class ReConnectService extends Service {
	private LoginConfig loginConfig;
	public ActivitySupport activitySupport;
	private Context context;
	private Handler handler = new Handler();
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	static {
		try {
			// Loading the class runs Smack's reconnection setup before any connection is used
			// here.
			Class.forName("org.jivesoftware.smack.ReconnectionManager");
			System.out
					.println("初始化org.jivesoftware.smack.ReconnectionManager");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onCreate() {
		// Assigned before getactivitySupport so it receives this service as its context.
		context = this;
		IntentFilter mFilter = new IntentFilter();  
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);  
		// Registered in onCreate to pair with the unregister in onDestroy; unregistering a
		// receiver that was never registered throws IllegalArgumentException.
		registerReceiver(reConnectionBroadcastReceiver, mFilter);  
		activitySupport = ActivitySupport.getactivitySupport(context);
		loginConfig = activitySupport.getLoginConfig();
		super.onCreate();
	}

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onDestroy() {
		unregisterReceiver(reConnectionBroadcastReceiver);
		super.onDestroy();
	}
	
	@SuppressLint("NewApi")  
	BroadcastReceiver reConnectionBroadcastReceiver = new BroadcastReceiver() {  
		@Override  
		public void onReceive(Context context, Intent intent) {  
			intent.getAction();
		}  
	}; 
	/**
	 * Each call returns at once; the work runs on a newly started thread.
	 */
	public void reConnect(final XMPPConnection connection){
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						connection.connect();
						// Presence is sent only when connect left the connection connected.
						if (connection.isConnected()) {
							Presence presence = new Presence(Presence.Type.available);
							connection.sendPacket(presence);
							sendInentAndPre(true);
						}
					} catch (XMPPException e) {
						// Starts the next attempt right away on another new thread, with no delay
						// between attempts.
						reConnect(connection);
						e.printStackTrace();
					}
				}
			}).start();
		} catch (Exception e1) {
			// Thread creation or start failing also leads to another attempt.
			reConnect(connection);
		}
	}
	private void sendInentAndPre(boolean isSuccess) {
		Intent intent = new Intent();
		intent.setAction("action_reconnect_state");
		intent.putExtra("reconnect_state", isSuccess);
		sendBroadcast(intent);
	}
}
