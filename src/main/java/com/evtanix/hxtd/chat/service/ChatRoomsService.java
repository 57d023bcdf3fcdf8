/*
 * Keeps the logged-in user joined to their XMPP group rooms and turns incoming room messages into
 * notifications, broadcasts and stored records. On each start it adds an invitation listener if
 * the connection is live. It then fetches the user's groups over HTTP on a worker thread and sends
 * handler code 0 to join them. The static map of group id to room is shared across the handler
 * codes: 0, 2 and 3 fill it from background threads and 4 removes entries. A successful-reconnect
 * broadcast (sent by IMChatService) triggers code 3, which rejoins every room already in the map.
 * Each joined room feeds MultiListener, which drops the user's own messages and the room's own
 * system messages before notifying and saving.
 */
package com.evtanix.hxtd.chat.service;

import com.evtanix.hxtd.data.Urldata;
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
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.evtanix.hxtd.HXApplication;
import com.evtanix.hxtd.Manager.MessageManager;
import com.evtanix.hxtd.Manager.NoticeManager;
import com.evtanix.hxtd.R;
import com.evtanix.hxtd.chat.xmpp.ActivitySupport;
import com.evtanix.hxtd.chat.xmpp.IMMessage;
import com.evtanix.hxtd.chat.xmpp.LoginConfig;
import com.evtanix.hxtd.chat.xmpp.XmppConnectionManager;
import com.evtanix.hxtd.data.UserInfoJSONObjectData;
import com.evtanix.hxtd.tools.Notice;
import com.evtanix.hxtd.tools.StringUtil;
import com.evtanix.hxtd.tools.basehttp.HttpRequestData;
import com.evtanix.hxtd.view.chat.ChatRoomsActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群聊service
 * 
 */
public class ChatRoomsService extends Service {
	private NotificationManager notificationManager;// 通知栏消息
	/**
	 * Static map from group id string to joined room, visible to other classes. Code 3 rejoins
	 * exactly the keys present here.
	 */
	public static HashMap<String, MultiUserChat> MultiUserChatMAP = new HashMap<String, MultiUserChat>();
	public ActivitySupport activitySupport;
	private ConnectivityManager connectivityManager;
	private LoginConfig loginConfig;
	private MultiListener mListener;
	private Context context;
	/**
	 * Filled by getGroupsList from the server's group records and null until the first successful
	 * response. Code 0 is only sent after the list has been filled.
	 */
	public static ArrayList<JSONObject> listGroups;
	public String fromUser;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:// 加入当前用户的所有群
				// Joining runs on a worker thread because it waits on the server. A JSONException
				// on one record ends the loop, so the remaining groups are not joined.
				new Thread(new Runnable() {
					public void run() {
						try {
							for (JSONObject jsonObject : listGroups) {
								MultiUserChat multiUserChat = XmppConnectionManager
										.getInstance().joinMultiUserChat(
												fromUser,
												jsonObject.getString("groupId"),
												"");
								if (multiUserChat != null) {// 加群成功
									MultiUserChatMAP.put(
											jsonObject.getString("groupId"),
											multiUserChat);
									// 添加消息监听器
									mListener = new MultiListener();
									multiUserChat
											.removeMessageListener(mListener);
									multiUserChat.addMessageListener(mListener);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					};
				}).start();
				break;
			case 1:// 为已加入的群添加消息监听
				// arg1 becomes the map key as a string; for example, arg1 123 looks up "123".
				MultiUserChat multiUserChat = MultiUserChatMAP.get(""
						+ msg.arg1);
				if (multiUserChat != null) {
					// 添加消息监听器
					mListener = new MultiListener();
					multiUserChat.addMessageListener(mListener);
				}
				break;
			case 2:// 重新加群
				// Rejoins every group from the server list with a one-second pause between groups.
				// Each failure is caught per group, so the rest still run. Unlike code 0, no
				// message listener is added here.
				new Thread(new Runnable() {
					public void run() {
						if (listGroups != null) {
							for (JSONObject jsonObject : listGroups) {
								try {
									Thread.sleep(1000); 
									MultiUserChat multic = XmppConnectionManager
											.getInstance().joinMultiUserChat(
													fromUser,
													jsonObject
															.getString("groupId"),
													"");
									if (multic != null) {
										// 保存群聊信息
										MultiUserChatMAP.put(
												jsonObject.getString("groupId"),
												multic);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}).start();
				break;
			case 3:// 网络断开重连
				new Thread(new Runnable() {
					public void run() {
						// Putting a new value for an existing key is not a structural change to a
						// HashMap, so the put inside this key-set loop does not throw
						// ConcurrentModificationException.
						Set<String> roomIds = MultiUserChatMAP.keySet();
						for (String roomName : roomIds){
							MultiUserChat roomChat = XmppConnectionManager
									.getInstance().joinMultiUserChat(fromUser,
											roomName, "");
							if (roomChat != null) {// 加群成功
								MultiUserChatMAP.put(roomName, roomChat);
							}
						}
						
					}
				}).start();
				break;
			case 4:// 自己退出群聊，则本地移除
				MultiUserChat leaveChat = MultiUserChatMAP.get(""
						+ msg.arg1);
				// Only leave() is guarded by the null check; the removal on the next line runs
				// either way.
				if (leaveChat != null)
					leaveChat.leave();
					MultiUserChatMAP.remove(""+msg.arg1);
					break;
			}
		};
	};

	/**
	 * 重连状态广播，重连成功后重新加群
	 */
	BroadcastReceiver reConnectionBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Connectivity changes also reach this receiver through CONNECTIVITY_ACTION, but only
			// a successful reconnect leads to rejoining.
			if ("action_reconnect_state".equals(action)) {
				boolean isSuccess = intent.getBooleanExtra(
						"reconnect_state", false);
				if (isSuccess) {
					mHandler.sendEmptyMessage(3);
				}
			}
		}
	};

	@Override
	public void onCreate() {
		// The context is stored first so that MultiListener can reach the login config and
		// managers through it.
		context = this;
		super.onCreate();
		activitySupport = ActivitySupport.getactivitySupport(this);
		loginConfig = activitySupport.getLoginConfig();
		fromUser = ActivitySupport.getactivitySupport(context)
				.getLoginConfig().getHxidString();
		// 动态注册网络连接广播
		IntentFilter mFilter = new IntentFilter();
		// 网络状态发生变化
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// 自定义发送重连状态的广播
		mFilter.addAction("action_reconnect_state");
		registerReceiver(reConnectionBroadcastReceiver, mFilter);
		HXApplication mAPP = (HXApplication) getApplication();
		mAPP.addMapActivity("ChatRoomsService", null, mHandler);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on every start command: another invitation listener is added whenever the
		// connection is live, and the group list is fetched again.
		initChatManager();
		this.getGroupsList();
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

	/**
	 * 多人聊天管理器实例化
	 */
	private void initChatManager() {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 收到入会邀请
		XMPPConnection connection = XmppConnectionManager.getInstance()
				.getConnection();
		// Without a live connection, this start adds no invitation listener.
		if (connection != null && connection.isConnected()) {
			try {
				MultiUserChat.addInvitationListener(connection,
						new InvitationListener() {
							@Override
							public void invitationReceived(Connection conn,
									String roomid, String inviter, String reason,
									String password, org.jivesoftware.smack.packet.Message msg) {
								/** 收到群邀请，直接加群 */
								System.out.println("收到加群邀请：+++++++++++++++++++"
										+ roomid);
								// The notification opens ChatRoomsActivity, with the room id as
								// its extra.
								setNotiType(R.drawable.ic_launcher,
										getResources().getString(
												R.string.new_message), "收到群邀请",
										ChatRoomsActivity.class, roomid);
								IMMessage newMessage = new IMMessage();
								// 消息类型
								newMessage.setMsgType(0);
								// 好友ID
								newMessage.setFromSubJid(msg.getFrom().split(
										"/")[0]);
								// 消息内容
								newMessage.setContent(msg.getBody());
								Calendar calendar = Calendar.getInstance();
								long curDate = calendar.getTimeInMillis();
								String time = "" + curDate;
								// 时间
								newMessage.setTime(time);

								Intent intent = new Intent(
										"roster.newmessage");
								intent.putExtra("immessage.key",
										newMessage);
								sendBroadcast(intent);
								// 直接加群
								MultiUserChat multiUserChat = XmppConnectionManager
										.getInstance().joinMultiUserChat(
												fromUser,
												StringUtil.getUserNameByJid(newMessage
														.getFromSubJid()), "");
								if (multiUserChat != null) {// 加群成功
									// 保存群聊信息
									MultiUserChatMAP.put(
											StringUtil.getUserNameByJid(roomid),
											multiUserChat);
									// 添加消息监听器
									mListener = new MultiListener();
									multiUserChat.addMessageListener(mListener);

								}
							}
						});
			} catch (Exception e) {
				// Failures while adding the invitation listener are swallowed, and the posted
				// runnable does nothing.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
					}
				});

			}
		}
	}

	/**
	 * 获取当前登陆用户的所有群信息
	 */
	public void getGroupsList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject result = HttpRequestData.RequestData(
							Urldata.Group_list, createJSONObject());
					// Only a REQUEST_RESULTS of 0 is accepted; any other value leaves listGroups
					// unchanged.
					if (result.getInt("REQUEST_RESULTS") == 0) {
						JSONArray jsonArray = result
								.getJSONArray("content");
						listGroups = new ArrayList<JSONObject>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							listGroups.add(jsonObject);
							// Each record is also cached under its group id plus the
							// conference-domain suffix, which is the room-JID form MultiListener
							// compares against.
							UserInfoJSONObjectData.saveMapdata(
									jsonObject.getString("groupId")
											+ "@conference.chat.example",
									jsonObject);
						}
						// Code 0 is sent only when at least one group came back.
						if (listGroups.size() > 0) {
							mHandler.sendEmptyMessage(0);
						}
					}
				} catch (Exception e) {
					// Network errors, JSON errors and a NumberFormatException from
					// createJSONObject all end here and are only printed.
					e.printStackTrace();
				}
			};
		}).start();
	}

	// 点击通知栏消息后事件激活
	private void setNotiType(int iconId, String contentTitle,
			String contentText, Class activity, String fromUser) {
		// Here fromUser is the parameter (a room id), which shadows the field. The same value goes
		// into both "to" and "from".
		Intent notifyIntent = new Intent(this, activity);
		notifyIntent
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 目标activity已在栈中时，清除其上的activity而不新建实例
		notifyIntent.putExtra("to", fromUser);
		notifyIntent.putExtra("from", fromUser);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
		// with the latest room.
		PendingIntent appIntent = PendingIntent.getActivity(this, 0,
				notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 设置通知显示的参数
		Notification myNoti = new Notification.Builder(this).setContentTitle(contentTitle)
				.setContentText(contentText).setContentIntent(appIntent).build();
		// 点击自动消失
		myNoti.flags = Notification.FLAG_AUTO_CANCEL;
		myNoti.icon = iconId;
		myNoti.tickerText = contentTitle;
		// 通知时发出的默认声音
		myNoti.defaults = Notification.DEFAULT_SOUND;

		// 发出通知
		notificationManager.notify(0, myNoti);
	}

	/**
	 * 创建json对象
	 * 
	 * @return
	 */
	public JSONObject createJSONObject() {
		JSONObject jsonObject = new JSONObject();
		JSONObject entityJsonObject = new JSONObject();
		try {
			// fromUser must be numeric. parseInt throws NumberFormatException, which the
			// JSONException catch does not handle, so it reaches the caller.
			int loginHxid = Integer.parseInt(fromUser);
			entityJsonObject.put("userId", loginHxid);
			jsonObject.put("authcode",
					"YOUR_AUTHCODE");
			jsonObject.put("content", entityJsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * 群聊，监听xmpp服务器端传送过来的消息
	 */
	public class MultiListener implements PacketListener {
		@Override
		public void processPacket(Packet packet) {
			org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;
			IMMessage newMessage = new IMMessage();
			newMessage.setMsgType(0);
			// box[0] is the room JID and box[1] is the sender's nickname when present.
			String box[] = message.getFrom().split("/");
			if(box.length>=2){
				newMessage.setFromSubJid(box[1]);
			}else{
				newMessage.setFromSubJid(box[0]);
			}
			newMessage.setContent(message.getBody());
			Calendar calendar = Calendar.getInstance();
			long curDate = calendar.getTimeInMillis();
			String time = "" + curDate;
			newMessage.setTime(time);
			String meJidStr = ActivitySupport.getactivitySupport(context)
					.getLoginConfig().getHxidString();// 当前登录用户的hxid
			// 通知列表
			NoticeManager.getInstance(context);
			Notice notice = new Notice();
			notice.setTitle("会话信息");
			notice.setNoticeType(3);
			notice.setContent(message.getBody());
			notice.setFrom(box[0]);
			notice.setStatus(1);
			notice.setNoticeTime(time);
			// 不是自己发的消息
			if (!newMessage.getFromSubJid().equals(meJidStr)) {
				//屏蔽群自身发出的系统消息
				if(box.length>=2){
					String datas[] = message.getFrom().split("/");
					// Skips messages whose nickname equals the room's own id; for example, a
					// sender of room 123 plus the suffix with nickname "123" is treated as the
					// room itself.
					if(!datas[0].equals(datas[1]+"@conference.chat.example")){
						setNotiType(R.drawable.ic_launcher, getResources()
								.getString(R.string.new_message), notice
								.getContent(), ChatRoomsActivity.class, box[0]);
						Intent intent = new Intent("roster.newmessage");
						// The broadcast carries the room JID so receivers can route the message to
						// the room. The message is then reset to the nickname for the copy saved
						// under box[0].
						newMessage.setFromSubJid(box[0]);
						intent.putExtra("immessage.key",
								newMessage);
						sendBroadcast(intent);
								if(box.length>=2){
									newMessage.setFromSubJid(box[1]);
								}else{
									newMessage.setFromSubJid(box[0]);
								}
								MessageManager.getInstance(
										context).saveIMMessage(box[0],
										newMessage);
							}
					}
			}
		}
	}

}
