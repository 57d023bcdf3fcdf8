/*
 * Receives one-to-one chat messages on the shared XMPP connection, saves each through
 * MessageManager, broadcasts it as "roster.newmessage" and posts a notification. initChatManager
 * runs in onCreate and again on every start; it removes pListener before adding it, so pListener
 * stays registered once. A connection listener is attached on a worker thread. After a reconnect
 * it sends an available presence and broadcasts "action_reconnect_state" as true, which
 * ChatRoomsService uses to rejoin rooms. Group messages are left to ChatRoomsService, because the
 * listener's filter accepts only chat-type messages.
 */
package com.evtanix.hxtd.chat.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.evtanix.hxtd.Manager.MessageManager;
import com.evtanix.hxtd.R;
import com.evtanix.hxtd.chat.xmpp.ActivitySupport;
import com.evtanix.hxtd.chat.xmpp.IMMessage;
import com.evtanix.hxtd.chat.xmpp.LoginConfig;
import com.evtanix.hxtd.chat.xmpp.XmppConnectionManager;
import com.evtanix.hxtd.view.chat.ChatActivity;

import java.util.Calendar;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

/**
 * 监听XMPP服务器端传送过来的消息
 * 
 */
@SuppressLint("NewApi")
public class IMChatService extends Service{
	
	private NotificationManager notificationManager;//通知栏消息
	public  ActivitySupport activitySupport;
	
	private LoginConfig loginConfig;
	private Context context;
	/**
	 * Set by initChatManager. coListener uses this field, so it acts on whichever connection the
	 * latest init fetched.
	 */
	XMPPConnection xmppConnection;
	
	@Override
	public void onCreate() {
		context=this;
		super.onCreate();
		// Runs here and again in onStartCommand. Because it removes pListener before adding it,
		// pListener is registered only once.
		initChatManager();
		activitySupport = ActivitySupport.getactivitySupport(this);
		loginConfig = activitySupport.getLoginConfig();
		//动态注册网络连接广播
		IntentFilter mFilter = new IntentFilter();
		//网络状态发生变化
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		//自定义发送重连状态的广播
		mFilter.addAction("action_reconnect_state");
		registerReceiver(reConnectionBroadcastReceiver, mFilter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		initChatManager();
		System.out.println("++++++++++IMChatService重新运行+++++++++++");
		return super.onStartCommand(intent, flags, startId);
	}


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Detaches pListener from the current connection and unregisters the receiver; coListener
	 * stays attached.
	 */
	@Override
	public void onDestroy() {
		//获取xmpp连接
		XMPPConnection conn = XmppConnectionManager.getInstance().getConnection();
		//移除消息监听
    	conn.removePacketListener(pListener);
		unregisterReceiver(reConnectionBroadcastReceiver);
		super.onDestroy();
	}
	
	private void initChatManager(){
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		//获取xmpp连接
		xmppConnection = XmppConnectionManager.getInstance().getConnection();
		registerConnectionListener(xmppConnection);
    	// Removing first keeps a single registration across repeated calls. MessageTypeFilter
    	// limits delivery to chat-type messages.
    	xmppConnection.removePacketListener(pListener);
		//添加新消息接收监听器
		xmppConnection.addPacketListener(pListener, new MessageTypeFilter(Message.Type.chat));
	}
	
	/**
	 * 注册断线重连的监听器
	 */
	private void registerConnectionListener(final XMPPConnection xmppConnection){
		// Registration runs off the calling thread, and any exception is only printed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 断线重连的监听器
					xmppConnection.removeConnectionListener(coListener);
					xmppConnection.addConnectionListener(coListener);
				} catch (Exception e) {
					System.out.println("++++++++++通信连接异常"+e+"+++++++++++");
				}
			}
		}).start();
	}
	
	/**发送重连状态广播*/
	private void sendInentAndPre(boolean success) {
		// ChatRoomsService rejoins its rooms when it receives true; this class only ever sends
		// true.
		Intent intent = new Intent();
		intent.setAction("action_reconnect_state");
		intent.putExtra("reconnect_state", success);
		sendBroadcast(intent);
		
		
	}
	
	public ConnectionListener coListener = new ConnectionListener() {

		@Override
		public void reconnectionSuccessful() {
			// 重新连接成功，发送Presence包
			System.out.println("通信重连成功");
			// Announces availability again on the new session before telling other components that
			// the reconnect succeeded.
			Presence presence = new Presence(Presence.Type.available);
			xmppConnection.sendPacket(presence);
			sendInentAndPre(true);

		}

		@Override
		public void reconnectionFailed(Exception e) {
			System.out.println("通信重连失败:" + e.getMessage());
		}

		@Override
		public void reconnectingIn(int seconds) {
			System.out.println("通信重连中..." + seconds);
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			System.out.println("+++++++++++++++++++++++++++++++++++++++连接异常，通信关闭："
					+ e.getMessage());
		}

		@Override
		public void connectionClosed() {
			//移除消息监听
	    	xmppConnection.removePacketListener(pListener);
			System.out.println("++++++++++通信连接关闭+++++++++++");
		}
	};

	PacketListener pListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			Message message = (Message) packet;
			// Messages with a missing body, or a body that is the literal text "null", are dropped
			// before saving or notifying.
			if (message != null && message.getBody() != null && !message.getBody().equals("null")) {
				IMMessage msg = new IMMessage();
				Calendar calendar = Calendar.getInstance();
				long curDate = calendar.getTimeInMillis();
				String time = "" + curDate;
				msg.setTime(time);
				msg.setContent(message.getBody());
				// Two copies are built: msg for the broadcast carries type 1 for error messages
				// and 0 otherwise, while newMessage for the database always has msgType 0.
				if (Message.Type.error == message.getType()) {
					msg.setType(1);
				} else {
					msg.setType(0);
				}
				
				// The resource is stripped, so "user@host/res" becomes "user@host", and this bare
				// JID keys the stored conversation.
				String from = message.getFrom().split("/")[0];
				
				msg.setFromSubJid(from);
				
				IMMessage newMessage = new IMMessage();
				//消息类型
				newMessage.setMsgType(0);
				//好友JID
				newMessage.setFromSubJid(from);
				//消息内容
				newMessage.setContent(message.getBody());
				//时间
				newMessage.setTime(time);
				//保存到DB
				MessageManager.getInstance(context).saveIMMessage(from, newMessage);

				Intent intent = new Intent("roster.newmessage");
				intent.putExtra("immessage.key", msg);
				sendBroadcast(intent);
				//添加通知提醒
				setNotiType(R.drawable.ic_launcher, getResources().getString(R.string.new_message), message.getBody(), ChatActivity.class,from);
			}
		}
	};
	
	/**
	 * 此函数用于设置Notification
	 * @param iconId
	 * @param contentTitle
	 * @param contentText
	 * @param activity
	 * @param from
	 */	
	@SuppressWarnings("deprecation")
	private void setNotiType(int iconId, String contentTitle, String contentText, Class activity,String from) {
		// A custom layout with an icon, title and text serves as the notification's content view.
		RemoteViews rv = new RemoteViews(getPackageName(), R.layout.xiaoxi_item);
		rv.setImageViewResource(R.id.notification_bar_image, R.drawable.ic_launcher);
		rv.setTextViewText(R.id.notification_bar_titie, contentTitle);
		rv.setTextViewText(R.id.notification_bar_text, contentText);
		
		Intent notifyIntent = new Intent(this, activity);
		notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//目标activity已在栈中时，清除其上的activity而不新建实例
		Bundle bundle = new Bundle();
		// Only "to" is set, so ChatActivity opens the conversation with this sender.
		bundle.putString("to", from);
		notifyIntent.putExtras(bundle);
		
		PendingIntent appIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 设置通知显示的参数
		Notification myNoti = new Notification.Builder(this).setContentTitle(contentTitle)
				.setContentText(contentText).setContentIntent(appIntent).build();
		//点击自动消失
		myNoti.flags = Notification.FLAG_AUTO_CANCEL;
		myNoti.icon = iconId;
		myNoti.contentView=rv;
		// 通知时发出的默认声音
		myNoti.defaults = Notification.DEFAULT_SOUND;

		// 发出通知
		notificationManager.notify(0, myNoti);
	}
	
	/**
	 * 重连状态广播
	 */
	BroadcastReceiver reConnectionBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("action_reconnect_state".equals(action)) {
				// The extra is read and its value discarded; this receiver takes no action.
				intent.getBooleanExtra(
						"reconnect_state", false);
			}
		}
	};
}
