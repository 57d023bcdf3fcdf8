/*
 * Keeps one static XMPPConnection shared by the app. getConnection builds it on first use from
 * Urldata's host and service name on port 5222, and disconnect discards it so the next call builds
 * a new one. init only configures the connection; it does not connect or log in. The group-chat
 * helpers join or create rooms on the CONFERENCE domain and return null when Smack throws an
 * XMPPException.
 */
package com.evtanix.hxtd.chat.xmpp;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;

import com.evtanix.hxtd.data.Urldata;

/**
 * XMPP 连接管理: 全局一个连接, 用到时才创建
 */
public class XmppConnectionManager {

	/** 群聊服务域名 */
	public static final String CONFERENCE = "@conference.chat.example";
	/**
	 * The usual XMPP client port; it is not taken from Urldata.
	 */
	private static final int PORT = 5222;

	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static XmppConnectionManager xmppConnectionManager = new XmppConnectionManager();
	private static XMPPConnection connection;

	public static XmppConnectionManager getInstance() {
		return xmppConnectionManager;
	}

	/** 按 Urldata 的服务器地址建立 (未连接的) 连接 */
	public synchronized XMPPConnection init() {
		// Each call replaces the static connection with a new unconnected one, even if one already
		// exists.
		ConnectionConfiguration config = new ConnectionConfiguration(Urldata.xmppip, PORT, Urldata.xmppserver);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setSASLAuthenticationEnabled(true);
		config.setReconnectionAllowed(true);
		// Login does not send presence on its own; OfflineMsgManager's fallback path sends
		// available presence itself.
		config.setSendPresence(false);
		// Registers PLAIN at preference index 0, the front of Smack's mechanism list.
		SASLAuthentication.supportSASLMechanism("PLAIN", 0);
		connection = new XMPPConnection(config);
		return connection;
	}

	public synchronized XMPPConnection getConnection() {
		if (connection == null) {
			init();
		}
		return connection;
	}

	/** 断开并丢弃连接, 下次 getConnection 得到新的连接 */
	public static synchronized void disconnect() {
		if (connection != null) {
			connection.disconnect();
			// Clearing the field makes the next getConnection build a new connection instead of
			// reusing the disconnected one.
			connection = null;
		}
	}

	/** 以 user 为昵称加入群 roomName, 不取历史消息; 失败返回 null */
	public MultiUserChat joinMultiUserChat(String user, String roomName, String password) {
		try {
			MultiUserChat muc = new MultiUserChat(getConnection(), roomName + CONFERENCE);
			DiscussionHistory history = new DiscussionHistory();
			// Zero stanzas asks the room to send no earlier messages on join.
			history.setMaxStanzas(0);
			// Waits up to Smack's packet reply timeout for the join to be confirmed.
			muc.join(user, password, history, SmackConfiguration.getPacketReplyTimeout());
			return muc;
		} catch (XMPPException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 创建群 roomName, user 为群主; 失败返回 null */
	public MultiUserChat createRoom(String roomName, String password, String user) {
		try {
			MultiUserChat muc = new MultiUserChat(getConnection(), roomName + CONFERENCE);
			muc.join(user, password);
			// Submitting an empty submit form accepts the server's default room settings, which
			// unlocks the newly created room.
			muc.sendConfigurationForm(new Form(Form.TYPE_SUBMIT));
			return muc;
		} catch (XMPPException e) {
			e.printStackTrace();
			return null;
		}
	}
}
