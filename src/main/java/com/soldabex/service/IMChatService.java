/*
 * Runs as an unbound service that, when created, takes the shared XMPP connection, registers
 * pListener for chat-type messages, and on a separate thread attaches a connection listener. Each
 * incoming message with a body is stamped with the current epoch milliseconds, saved through
 * MessageManager under the sender's bare address, broadcast as "roster.newmessage", and shown as a
 * status-bar notification that opens ChatActivity. After a successful reconnection the service
 * sends available presence and broadcasts "action_reconnect_state". onDestroy removes pListener
 * from whatever connection the manager then holds.
 */
package com.soldabex.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.evtanix.hxtd.R;
import com.evtanix.hxtd.Manager.MessageManager;
import com.evtanix.hxtd.Manager.NoticeManager;
import com.evtanix.hxtd.view.chat.ChatActivity;
import com.evtanix.hxtd.tools.Notice;
import com.evtanix.hxtd.chat.xmpp.IMMessage;
import com.evtanix.hxtd.chat.xmpp.XmppConnectionManager;

import java.util.Calendar;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

@SuppressLint("NewApi")
public class IMChatService extends Service {
	private Context context;

	/**
	 * Handles a packet exactly as pListener does; only pListener is registered on the connection
	 * in this class.
	 */
	public class chatListener implements PacketListener {
		@Override
		public void processPacket(Packet packet) {
			Message message = (Message) packet;
			// Drops packets with no body, and bodies that are literally the text "null".
			if (message == null || message.getBody() == null
					|| message.getBody().equals("null")) {
				return;
			}
			IMMessage msg = new IMMessage();
			Calendar calendar = Calendar.getInstance();
			long curDate = calendar.getTimeInMillis();
			// The decimal string of epoch milliseconds is shared by the broadcast message, the
			// stored message and the notice, so all three carry the same time.
			String time = curDate + "";
			msg.setTime(time);
			msg.setContent(message.getBody());
			// Error-type messages are marked 1 and all others 0.
			if (Message.Type.error == message.getType()) {
				msg.setType(1);
			} else {
				msg.setType(0);
			}
			// Keeps the bare address before the resource, e.g. "alice@host/phone" becomes
			// "alice@host", so every resource of one sender is stored and notified under one key.
			String from = message.getFrom().split("/")[0];
			msg.setFromSubJid(from);
			NoticeManager.getInstance(context);
			Notice n = new Notice();
			n.setTitle("会话信息");
			n.setNoticeType(3);
			n.setContent(message.getBody());
			n.setFrom(from);
			n.setStatus(1);
			n.setNoticeTime(time);
			
			// msgg is the copy that is persisted (msgType 0), while msg, which carries the error
			// flag, is the one broadcast.
			IMMessage msgg = new IMMessage();
			msgg.setMsgType(0);
			msgg.setFromSubJid(from);
			msgg.setContent(message.getBody());
			msgg.setTime(time);
			new Message(message.toXML());
			MessageManager.getInstance(context).saveIMMessage(from, msgg);
			Intent intent = new Intent("roster.newmessage");
			// putExtra accepts the IMMessage only as a Parcelable or Serializable value, so
			// receivers read it back under "immessage.key".
			intent.putExtra("immessage.key", msg);
			sendBroadcast(intent);
			setNotiType(R.drawable.ic_launcher, getResources().getString(R.string.new_message), n.getContent(), ChatActivity.class,from);
		}
	}

	// 通知管理器
	private NotificationManager notificationManager;

	static {
		try {
			// Loading the class runs its static initialization, so Smack's automatic reconnection
			// is in place before this service uses a connection.
			Class.forName("org.jivesoftware.smack.ReconnectionManager");
			System.out.println("初始化org.jivesoftware.smack.ReconnectionManager");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate() {
		// Set before initChatManager so the listeners pass a non-null context to MessageManager
		// and NoticeManager.
		context = this;
		super.onCreate();
		initChatManager();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null lets components start this service but not bind to it.
		return null;
	}

	@Override
	public void onDestroy() {
		XMPPConnection connection = XmppConnectionManager.getInstance()
				.getConnection();
		// Without this the connection would keep delivering packets to a listener of a destroyed
		// service.
		connection.removePacketListener(pListener);
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	private void initChatManager() {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		XMPPConnection connection = XmppConnectionManager.getInstance()
				.getConnection();
		// This call returns at once; the connection listener is attached later on its own thread,
		// so the packet listener may be registered first.
		initChatManager2(connection);
		// Removing before adding keeps this instance's listener from being registered twice on the
		// same connection if initChatManager runs again.
		connection.removePacketListener(pListener);
		connection.addPacketListener(pListener, new MessageTypeFilter(Message.Type.chat));
	}

	private PacketListener chatListener = null;
	/**
	 * Registered with a chat-only filter, so under that filter the error branch below never sets
	 * type 1.
	 */
	PacketListener pListener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {
			Message message = (Message) packet;
			if (message == null || message.getBody() == null
					|| message.getBody().equals("null")) {
				return;
			}
			IMMessage msg = new IMMessage();
			Calendar calendar = Calendar.getInstance();
			long curDate = calendar.getTimeInMillis();
			String time = curDate + "";
			msg.setTime(time);
			msg.setContent(message.getBody());
			if (Message.Type.error == message.getType()) {
				msg.setType(1);
			} else {
				msg.setType(0);
			}
			String from = message.getFrom().split("/")[0];
			msg.setFromSubJid(from);
			NoticeManager.getInstance(context);
			Notice n = new Notice();
			n.setTitle("会话信息");
			n.setNoticeType(3);
			n.setContent(message.getBody());
			n.setFrom(from);
			n.setStatus(1);
			n.setNoticeTime(time);
			
			IMMessage msgg = new IMMessage();
			msgg.setMsgType(0);
			msgg.setFromSubJid(from);
			msgg.setContent(message.getBody());
			msgg.setTime(time);
			new Message(message.toXML());
			MessageManager.getInstance(context).saveIMMessage(from, msgg);
			Intent intent = new Intent("roster.newmessage");
			intent.putExtra("immessage.key", msg);
			sendBroadcast(intent);
			setNotiType(R.drawable.ic_launcher, getResources().getString(R.string.new_message), n.getContent(), ChatActivity.class,from);
		}
	};
	
	private void initChatManager2(final XMPPConnection connection) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					connection.addConnectionListener(new ConnectionListener() {
						
						@Override
						public void reconnectionSuccessful() {
							System.out.println("通信重连成功");
							// The new session is announced as available again, then listeners in
							// the app are told the reconnection succeeded.
							Presence presence = new Presence(Presence.Type.available);
							connection.sendPacket(presence);
							sendInentAndPre(true);
						}
						
						@Override
						public void reconnectionFailed(Exception e) {
							System.out.println("通信重连失败"+e.getMessage());
						}
						
						@Override
						public void reconnectingIn(int seconds) {
							System.out.println("通信重连中..."+seconds);
						}
						
						@Override
						public void connectionClosedOnError(Exception e) {
							System.out.println("通信重连失败" + e.getMessage());
							// A close reason containing "conflict" makes the shared manager
							// disconnect the connection.
							if(e.getMessage() != null && e.getMessage().contains("conflict")){
								XmppConnectionManager.getInstance().disconnect();
							}
						}
						
						@Override
						public void connectionClosed() {
							// After a normal close, messages stop reaching this service until
							// initChatManager registers the listener again.
							connection.removePacketListener(pListener);
							System.out.println("++++++++++通信连接关闭+++++++++++");
						}
					});
				} catch (Exception e) {
					System.out.println("通信连接异常:" + e);
				}
			}
		}).start();

	}
	/**
	 * 发送广播
	 * @param isSuccess 连接状态
	 */
	private void sendInentAndPre(boolean isSuccess) {
		Intent intent = new Intent();
		intent.setAction("action_reconnect_state");
		intent.putExtra("reconnect_state", isSuccess);
		sendBroadcast(intent);
	}

	/**
	 * 消息通知类型方法
	 * 
	 * @param drawId
	 * @param title
	 * @param text
	 * @param activity
	 * @param from
	 */
	private void setNotiType(int drawId, String title, String text,
			Class activity, String from) {
		Intent notifyIntent = new Intent(this,// 上下文
				activity);// 制定跳转哪个activity
		// 设置跳转时的模式
		notifyIntent
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The "to" extra gives ChatActivity the sender's bare address to open that conversation.
		Bundle n = new Bundle();
		n.putString("to", from);
		notifyIntent.putExtras(n);
		// With request code 0 and FLAG_UPDATE_CURRENT every notification shares one PendingIntent,
		// whose extras are replaced by the latest sender's.
		PendingIntent appIntent = PendingIntent.getActivity(this, 0,
				notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification myNoti = new Notification();// 通过Notification 这个类创建Notification
		// ,用它创建通知,
		myNoti.flags = Notification.FLAG_AUTO_CANCEL;// 设置标识位
		myNoti.icon = drawId;// 设置状态栏图标
		myNoti.tickerText = title;// 设置状态信息
		myNoti.defaults = Notification.DEFAULT_SOUND;// 设置提示音(声音文件)
		myNoti.setLatestEventInfo(this,// 上下文
				title,// 设置展开通知的标题
				text,// 设置展开通知的内容
				appIntent);// 点击通知后跳转
		// The fixed id 0 means each new message replaces the previous notification instead of
		// adding another.
		notificationManager.notify(0, // 标识
				myNoti);
	}
}
