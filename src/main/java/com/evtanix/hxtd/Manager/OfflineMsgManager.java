/*
 * Fetches the messages the server held while the user was offline and saves each one through
 * MessageManager, broadcasting it to the app. If the server supports flexible offline retrieval,
 * all messages are read and then deleted on the server. Otherwise the method sends available
 * presence and collects delayed chat messages for as long as each next one arrives within a
 * second. Any exception is logged and swallowed.
 */
package com.evtanix.hxtd.Manager;

import java.util.Date;
import java.util.Iterator;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.jivesoftware.smackx.packet.DelayInformation;

import android.content.Context;
import android.content.Intent;

import com.evtanix.hxtd.chat.xmpp.ActivitySupport;
import com.evtanix.hxtd.chat.xmpp.IMMessage;
import com.evtanix.hxtd.tools.printlog.PrintLog;

/**
 * 登录后取离线消息, 存入 MessageManager; 出错只记日志, 不影响登录
 */
public class OfflineMsgManager {

	private final Context context;

	private OfflineMsgManager(Context context) {
		this.context = context;
	}

	public static OfflineMsgManager getInstance(ActivitySupport activitySupport) {
		// Each call returns a new instance bound to the ActivitySupport's context.
		return new OfflineMsgManager(activitySupport.getContext());
	}

	public void dealOfflineMsg(XMPPConnection connection) {
		try {
			OfflineMessageManager offlineManager = new OfflineMessageManager(connection);
			if (offlineManager.supportsFlexibleRetrieval()) {
				Iterator<Message> it = offlineManager.getMessages();
				while (it.hasNext()) {
					save(it.next());
				}
				// Deletion happens only after every message was saved; an exception while saving
				// skips it, so the messages stay on the server.
				offlineManager.deleteMessages();
				return;
			}
			// 服务器不支持 XEP-0013 时, 上线后服务器立即补发带 delay 标记的离线消息
			PacketCollector collector = connection.createPacketCollector(new AndFilter(new MessageTypeFilter(
					Message.Type.chat), new PacketExtensionFilter("delay", "urn:xmpp:delay")));
			connection.sendPacket(new Presence(Presence.Type.available));
			Message message;
			// nextResult returns null when no matching packet arrives within 1000 ms, which ends
			// the loop; cancel then unregisters the collector.
			while ((message = (Message) collector.nextResult(1000)) != null) {
				save(message);
			}
			collector.cancel();
		} catch (Exception e) {
			PrintLog.printLog("离线消息处理失败: " + e);
		}
	}

	private void save(Message message) {
		// Messages without a body are not saved.
		if (message.getBody() == null) {
			return;
		}
		// Drops the resource part, so "a@host/phone" becomes "a@host" and all of a contact's
		// devices share one conversation.
		String from = message.getFrom().split("/")[0];
		Object delay = message.getExtension("delay", "urn:xmpp:delay");
		// Uses the server's delay stamp when it is present, or the current time otherwise; the
		// time is stored as a decimal millisecond string.
		Date stamp = delay instanceof DelayInformation ? ((DelayInformation) delay).getStamp() : new Date();
		IMMessage msg = new IMMessage();
		// 0 marks the message as received, which also makes MessageManager store it as unread.
		msg.setMsgType(0);
		msg.setFromSubJid(from);
		msg.setContent(message.getBody());
		msg.setTime("" + stamp.getTime());
		MessageManager.getInstance(context).saveIMMessage(from, msg);
		// Listeners for "roster.newmessage" get the message under "immessage.key"; this works
		// because IMMessage is Parcelable.
		Intent intent = new Intent("roster.newmessage");
		intent.putExtra("immessage.key", msg);
		context.sendBroadcast(intent);
	}
}
