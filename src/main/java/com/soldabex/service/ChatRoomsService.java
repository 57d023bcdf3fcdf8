/*
 * Background service that keeps the logged-in user inside their XMPP group chats. On each start it
 * adds an invitation listener and fetches the group list over HTTP on a worker thread; on success,
 * handler message 0 joins every group and attaches a MultiListener. A successful reconnect
 * broadcast sends message 3, which rejoins every room in MultiUserChatMAP. Incoming group messages
 * become a notification, a "roster.newmessage" broadcast and a stored message. The static maps and
 * listGroups are shared by the handler's worker threads and the invitation callback.
 */
package com.soldabex.service;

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

import com.evtanix.hxtd.MyApplication;
import com.evtanix.hxtd.R;
import com.evtanix.hxtd.Manager.MessageManager;
import com.evtanix.hxtd.Manager.NoticeManager;
import com.soldabex.chat.ChatRoomsActivity;
import com.soldabex.data.CacheUserData;
import com.soldabex.data.Urldata;
import com.evtanix.hxtd.tools.Notice;
import com.evtanix.hxtd.tools.StringUtil;
import com.evtanix.hxtd.chat.xmpp.ActivitySupport;
import com.evtanix.hxtd.chat.xmpp.IMMessage;
import com.evtanix.hxtd.chat.xmpp.LoginConfig;
import com.evtanix.hxtd.chat.xmpp.XmppConnectionManager;
import com.solmemex.http.SendTheRequest;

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

public class ChatRoomsService extends Service {
	public ActivitySupport activitySupport;
	private LoginConfig loginConfig;
	private NotificationManager notificationManager;
	private MultiListener mListener;
	/**
	 * Keyed by bare group id; case 3 uses these keys as the room list to rejoin.
	 */
	public static HashMap<String, MultiUserChat> MultiUserChatMAP = new HashMap<String, MultiUserChat>();
	// 各群已加在连接上的消息监听, 重新加群时据此移除旧的
	private static HashMap<String, MultiListener> ListenerMAP = new HashMap<String, MultiListener>();
	private ConnectivityManager connectivityManager;
	public String fromUser;
	private Context context;
	/**
	 * Null until a group-list request succeeds; each later success replaces the whole list.
	 */
	public static ArrayList<JSONObject> listGroups;

	@Override
	public void onCreate() {
		// Set first because MultiListener and the notification code read this context.
		context = this;
		super.onCreate();
		activitySupport = ActivitySupport.getactivitySupport(this);
		loginConfig = activitySupport.getLoginConfig();
		// The logged-in user's hx id; it is used as the nickname when joining rooms, and
		// createJSONObject parses it as an integer.
		fromUser = ActivitySupport.getactivitySupport(context).getLoginConfig()
				.getHxidString();

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mFilter.addAction("WAKE_UP_ACTIVITY");
		mFilter.addAction("action_reconnect_state");
		// Three actions are registered, but onReceive acts only on "action_reconnect_state".
		// onDestroy unregisters the receiver.
		registerReceiver(reConnectionBroadcastReceiver, mFilter);

		MyApplication mAPP = (MyApplication) this.getApplication();
		// Hands mHandler to the application under "ChatRoomsService"; this service itself never
		// sends codes 1 or 2.
		mAPP.addMapActivity("ChatRoomsService", null, mHandler);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on every start request, so each one adds another invitation listener and starts
		// another group fetch and join.
		initChatManager();
		getGroupsList();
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
	 * With no live connection this does nothing, and invitations are not handled until a later
	 * start finds the connection up.
	 */
	private void initChatManager() {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		XMPPConnection conn = XmppConnectionManager.getInstance()
				.getConnection();
		if (conn != null && conn.isConnected()) {
			try {
				MultiUserChat.addInvitationListener(conn,
						new InvitationListener() {

							@Override
							public void invitationReceived(Connection conn,
									String room, String inviter,
									String reason, String password,
									org.jivesoftware.smack.packet.Message message) {
								System.out.println("收到加群邀请："
										+ "+++++++++++++++++++" + room);
								setNotiType(
										R.drawable.ic_launcher,
										getResources().getString(
												R.string.new_message),
										"收到群邀请", ChatRoomsActivity.class, room);

								IMMessage newMessage = new IMMessage();
								newMessage.setMsgType(0);
								// Keeps only the bare JID of the invitation message's sender,
								// dropping everything after "/".
								newMessage.setFromSubJid(message.getFrom()
										.split("/")[0]);
								newMessage.setContent(message.getBody());
								Calendar calendar = Calendar.getInstance();
								long d = calendar.getTimeInMillis();
								String time = "" + d;
								newMessage.setTime(time);
								Intent intent2 = new Intent("roster.newmessage");
								intent2.putExtra("immessage.key", newMessage);
								sendBroadcast(intent2);

								// The room joined is the user-name part of that sender JID. The
								// result is stored under the user-name part of the room argument,
								// so case 3 rejoins it after a reconnect.
								MultiUserChat multiUserChat = XmppConnectionManager
										.getInstance().joinMultiUserChat(
												fromUser,
												StringUtil
														.getUserNameByJid(newMessage
																.getFromSubJid()),
												"");
								if (multiUserChat != null) {
									MultiUserChatMAP.put(StringUtil
											.getUserNameByJid(room),
											multiUserChat);
									mListener = new MultiListener();
									ListenerMAP.put(StringUtil.getUserNameByJid(room), mListener);
									multiUserChat.addMessageListener(mListener);
								}

							}
						});
			} catch (Exception e1) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {

					}
				});
			}

		}

	}

	/**
	 * A no-argument Handler binds to the looper of the thread that creates the service. The joins
	 * therefore run on new threads instead of on the handler's own thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 获取群聊
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {

							// A JSONException aborts the remaining groups, because the try block
							// wraps the whole loop.
							for (JSONObject jsonObject : listGroups) {
								MultiUserChat multiUserChat = XmppConnectionManager
										.getInstance().joinMultiUserChat(
												fromUser,
												jsonObject
														.getString("groupId"),
												"");
								if (multiUserChat != null) {
									MultiUserChatMAP.put(
											jsonObject.getString("groupId"),
											multiUserChat);
									mListener = new MultiListener();
									// put returns the listener from an earlier join of this group,
									// which is removed before the new listener is added.
									MultiListener oldListener = ListenerMAP.put(
											jsonObject.getString("groupId"), mListener);
									if (oldListener != null) {
										multiUserChat.removeMessageListener(oldListener);
									}
									multiUserChat.addMessageListener(mListener);
								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}).start();

				break;

			case 1:// 创建群聊

				// The group id arrives in arg1; for example, arg1 12 looks up key "12". Nothing
				// happens unless that room is already in MultiUserChatMAP.
				String groupId = "" + msg.arg1;

				MultiUserChat multiUserChat = MultiUserChatMAP.get(groupId);

				if (multiUserChat != null) {
					mListener = new MultiListener();
					ListenerMAP.put(groupId, mListener);
					multiUserChat.addMessageListener(mListener);
				}

				break;

			case 2:// 主动加群

				new Thread(new Runnable() {

					@Override
					public void run() {
						// Waits one second before each join, so five groups take at least five
						// seconds. Failures are caught per group, and this path adds no message
						// listener.
						if (listGroups != null) {
							for (JSONObject jsonObject : listGroups) {
								try {
									Thread.sleep(1000);
									System.out
											.println("主动加入群组："
													+ jsonObject
															.getString("groupId"));
									MultiUserChat multiUserChat = XmppConnectionManager
											.getInstance().joinMultiUserChat(
													fromUser,
													jsonObject
															.getString("groupId"),
													"");
									if (multiUserChat != null) {
										MultiUserChatMAP.put(
												jsonObject.getString("groupId"),
												multiUserChat);

									}
								} catch (Exception e) {
									e.printStackTrace();
								}

							}

						}
					}
				}).start();

				break;

			case 3:// 重连后重新加入已知群组
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Only existing keys receive new values, which is not a structural change
						// to the HashMap. Iterating the key set while putting is therefore
						// allowed, and listeners are not reattached here.
						Set<String> keysetSet = MultiUserChatMAP.keySet();

						for (String string : keysetSet) {
							MultiUserChat multiUserChat3 = XmppConnectionManager
									.getInstance().joinMultiUserChat(fromUser, string,
											"");
							if (multiUserChat3 != null) {
								MultiUserChatMAP.put(string, multiUserChat3);

							}
						}
					}
				}).start();

				break;

			default:
				break;
			}

		}
	};

	/**
	 * Handles each group message. It drops messages from the user's own nickname, messages without
	 * a nickname and messages sent by the room itself; the rest trigger a notification, a
	 * broadcast and storage.
	 */
	public class MultiListener implements PacketListener {
		@Override
		public void processPacket(Packet packet) {
			org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;

			IMMessage newMessage = new IMMessage();

			newMessage.setMsgType(0);
			// A group sender has the form room JID "/" nickname, so str[0] is the room and str[1]
			// the nickname. Without a "/" only str[0] exists.
			String[] str = message.getFrom().split("/");

			if (str.length >= 2) {
				newMessage.setFromSubJid(str[1]);
			} else {
				newMessage.setFromSubJid(str[0]);

			}

			newMessage.setContent(message.getBody());
			Calendar calendar = Calendar.getInstance();
			long d = calendar.getTimeInMillis();
			String time = "" + d;
			newMessage.setTime(time);

			String fromUserJid = ActivitySupport
					.getactivitySupport(context).getLoginConfig().getHxidString();

			NoticeManager.getInstance(context);
			Notice notice2 = new Notice();
			notice2.setTitle("会话信息");
			notice2.setNoticeType(3);
			notice2.setContent(message.getBody());
			notice2.setFrom(str[0]);
			notice2.setStatus(1);
			notice2.setNoticeTime(time);

			// A sender nickname equal to the logged-in hx id produces no notification, broadcast
			// or storage.
			if (newMessage.getFromSubJid().equals(fromUserJid)) {

			} else {
				if (str.length >= 2) {
					String[] FromSubJidStr = message.getFrom().split("/");
					// For example, a sender of "12@conference." + xmppserver + "/12" has a
					// nickname equal to the room name and is dropped as a room-generated message.
					if (FromSubJidStr[0].equals(FromSubJidStr[1] + "@conference."
							+ Urldata.xmppserver)) {
						return;
					}

					setNotiType(R.drawable.ic_launcher, getResources()
							.getString(R.string.new_message),
							notice2.getContent(), ChatRoomsActivity.class,
							str[0]);

					Intent intent = new Intent("roster.newmessage");
					// The broadcast carries the room JID as sender, so receivers can match it to a
					// chat. The nickname is restored before saving.
					newMessage.setFromSubJid(str[0]);
					intent.putExtra("immessage.key", newMessage);
					sendBroadcast(intent);

					if (str.length >= 2) {
						newMessage.setFromSubJid(str[1]);
					} else {
						newMessage.setFromSubJid(str[0]);

					}

					// Stored under the room JID, with the nickname as the message's sender.
					MessageManager.getInstance(context).saveIMMessage(
							str[0],
							newMessage);

				}

			}
		}
	}

	/**
	 * Every notification uses id 0 and request code 0, so a new one replaces the previous
	 * notification. FLAG_UPDATE_CURRENT updates the shared PendingIntent's extras to the latest
	 * "from".
	 */
	private void setNotiType(int iconId, String contentTitle,
			String contentText, Class activity, String from) {
		Intent notifyIntent = new Intent(this, activity);

		notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notifyIntent.putExtra("to", from);
		notifyIntent.putExtra("from", from);

		PendingIntent appIntent = PendingIntent.getActivity(this, 0,
				notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification myNoti = new Notification();

		// 点击的意图ACTION是跳转到Intent
		myNoti.flags = Notification.FLAG_AUTO_CANCEL;
		myNoti.icon = iconId;
		myNoti.tickerText = contentTitle;
		myNoti.defaults = Notification.DEFAULT_SOUND;
		myNoti.setLatestEventInfo(this, contentTitle, contentText, appIntent);
		notificationManager.notify(0, myNoti);
	}

	/**
	 * Only a reconnect broadcast with "reconnect_state" true triggers a rejoin; a failed reconnect
	 * or the other registered actions are ignored.
	 */
	BroadcastReceiver reConnectionBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("action_reconnect_state".equals(action)) {
				boolean isSuccess = intent.getBooleanExtra("reconnect_state",
						false);
				if (isSuccess) {
					System.out
							.println("++++++++++网络已经重新连接成功+++++++++++");
					mHandler.sendEmptyMessage(3);
				}
			}
		}
	};

	// 获取群组列表
	public void getGroupsList() {
		// Runs the request on a new thread. On "iskong" 1 it rebuilds listGroups, caches each
		// group in CacheUserData under groupId + "@conference." + server, and sends message 0 only
		// when at least one group came back.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					JSONObject jsonObject = SendTheRequest
							.readPostsData(Urldata.Group_list, createJSONObject());
					// A non-numeric fromUser makes createJSONObject throw NumberFormatException,
					// which is caught below along with any request or JSON failure.
					if (jsonObject.getInt("iskong") == 1) {
						JSONArray jsonArray = jsonObject
								.getJSONArray("content");
						listGroups = new ArrayList<JSONObject>();

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							listGroups.add(jsonObject2);
							CacheUserData.saveMapdata(
									jsonObject2.getString("groupId") + "@conference."
									+ Urldata.xmppserver, jsonObject2);
						}

						if (listGroups.size() > 0) {
							System.out.println("获取到群组："
									+ listGroups.size() + "个");
							mHandler.sendEmptyMessage(0);
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

	}
	/**
	 * For fromUser "42" this returns {"authcode": ..., "content": {"userId": 42}}, with the id
	 * sent as a number. NumberFormatException is not caught here.
	 */
	public JSONObject createJSONObject() {
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject2 = new JSONObject();
		try {
			int userId = Integer.parseInt(fromUser);
			jsonObject.put("userId", userId);
			jsonObject2.put("authcode", "YOUR_AUTH_CODE");
			jsonObject2.put("content", jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject2;
	}
}
