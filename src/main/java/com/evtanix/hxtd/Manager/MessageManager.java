/*
 * Stores chat messages in an SQLite table and also keeps each conversation's newly saved messages
 * in the static map namedata. getInstance creates one shared instance on the application context.
 * saveIMMessage writes a row and moves the conversation to the end of namedata. The read methods
 * query only the table: getRecentContactsWithLastMsg takes the newest row per conversation, and
 * the paging methods read a conversation's rows by descending row id. delChatHisWithSb deletes
 * rows only and leaves namedata as it is.
 */
package com.evtanix.hxtd.Manager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evtanix.hxtd.chat.xmpp.ChartHisBean;
import com.evtanix.hxtd.chat.xmpp.IMMessage;
import com.evtanix.hxtd.db.DBKeyword;

/**
 * 聊天记录: 保存在 SQLite 中 (列名见 DBKeyword.Chat_Record), 每个会话的最近消息另存在 namedata 中
 * FROM 为会话 (好友 JID 或群 JID), HXID 为发送者, MSGTYPE 0 收到 1 发出, READ 已读标记
 */
public class MessageManager {

	/** 会话 -> 消息 (旧到新); 最近有消息的会话排在最后 */
	public static Map<String, ArrayList<IMMessage>> namedata = Collections
			.synchronizedMap(new LinkedHashMap<String, ArrayList<IMMessage>>());
	/**
	 * Set once by getInstance and reused after that.
	 */
	public static MessageManager messageManager;

	private static final String TABLE = "chat_record";
	/**
	 * By their use here, C[0] is the autoincrement id that orders messages, C[1] the conversation
	 * key, C[2] the sender, C[3] the content, C[4] the time, C[5] the message type and C[6] the
	 * read flag.
	 */
	private static final String[] C = DBKeyword.Chat_Record;
	private final SQLiteOpenHelper helper;

	private MessageManager(Context context) {
		helper = new SQLiteOpenHelper(context, "hxtd_chat.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// C[0] and C[1] are double-quoted here and in every later statement, so those
				// names are always used as quoted identifiers. onCreate runs only when the
				// database file does not exist yet.
				db.execSQL("CREATE TABLE " + TABLE + " (\"" + C[0] + "\" INTEGER PRIMARY KEY AUTOINCREMENT, \"" + C[1]
						+ "\" TEXT, " + C[2] + " TEXT, " + C[3] + " TEXT, " + C[4] + " TEXT, " + C[5] + " INTEGER, " + C[6]
						+ " INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized MessageManager getInstance(Context context) {
		if (messageManager == null) {
			Context app = context.getApplicationContext();
			// Holding the application context keeps the singleton from pinning an Activity; the
			// caller's context is used only if no application context is returned.
			messageManager = new MessageManager(app != null ? app : context);
		}
		return messageManager;
	}

	/** 保存一条消息, 并加到 namedata 中该会话的末尾 */
	public long saveIMMessage(String from, IMMessage msg) {
		ContentValues values = new ContentValues();
		// The key is quoted to match the quoted column name in the CREATE statement.
		values.put("\"" + C[1] + "\"", from);
		values.put(C[2], msg.getFromSubJid());
		values.put(C[3], msg.getContent());
		values.put(C[4], msg.getTime());
		values.put(C[5], msg.getMsgType());
		// Received messages (type 0) are stored with read flag 0, and any other type is stored as
		// already read (1).
		values.put(C[6], msg.getMsgType() == 0 ? 0 : 1);
		long id = helper.getWritableDatabase().insert(TABLE, null, values);
		// Removing the key and then putting it again moves the conversation to the end of the
		// LinkedHashMap, because put on an existing key keeps its old position. The lock makes
		// this remove, add and put one step for other code that also synchronizes on namedata.
		synchronized (namedata) {
			ArrayList<IMMessage> list = namedata.remove(from);
			if (list == null) {
				list = new ArrayList<IMMessage>();
			}
			list.add(msg);
			namedata.put(from, list);
		}
		return id;
	}

	/** 每个会话一条, 按最后一条消息的先后排列 (最新的在最后) */
	public List<ChartHisBean> getRecentContactsWithLastMsg() {
		List<ChartHisBean> list = new ArrayList<ChartHisBean>();
		// The subquery picks the largest id in each conversation, which is its last inserted
		// message. Ordering by id then puts the conversation with the newest message last.
		Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT \"" + C[1] + "\", " + C[3] + ", " + C[4] + " FROM "
				+ TABLE + " WHERE \"" + C[0] + "\" IN (SELECT MAX(\"" + C[0] + "\") FROM " + TABLE + " GROUP BY \"" + C[1]
				+ "\") ORDER BY \"" + C[0] + "\"", null);
		while (cursor.moveToNext()) {
			ChartHisBean bean = new ChartHisBean();
			bean.setFrom(cursor.getString(0));
			bean.setContent(cursor.getString(1));
			bean.setTime(cursor.getString(2));
			list.add(bean);
		}
		cursor.close();
		return list;
	}

	/** 会话 from 的第 pageNum 页消息, 新的在前 */
	public List<IMMessage> getMessageListByFromDB(String from, int pageNum, int pageSize) {
		// pageNum starts at 1. For example, page 2 with size 20 gives offset 20 and limit 20,
		// which are rows 21 to 40 counted from the newest.
		return query(from, (pageNum - 1) * pageSize, pageSize);
	}

	/** 会话 from 最近的 pageNum*pageSize 条消息, 旧的在前 */
	public ArrayList<IMMessage> getMessageListByFrom(String from, int pageNum, int pageSize) {
		// For example, pageNum 3 with pageSize 10 reads the newest 30 rows; reversing them gives
		// oldest first, which suits appending to a chat view.
		ArrayList<IMMessage> list = query(from, 0, pageNum * pageSize);
		Collections.reverse(list);
		return list;
	}

	private ArrayList<IMMessage> query(String from, int offset, int limit) {
		ArrayList<IMMessage> list = new ArrayList<IMMessage>();
		// The limit argument "offset,limit" uses SQLite's LIMIT offset,count form; the descending
		// id order makes offset 0 the newest message.
		Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[] { C[2], C[3], C[4], C[5] },
				"\"" + C[1] + "\" = ?", new String[] { from }, null, null,
				"\"" + C[0] + "\" DESC", offset + "," + limit);
		while (cursor.moveToNext()) {
			IMMessage msg = new IMMessage();
			msg.setFromSubJid(cursor.getString(0));
			msg.setContent(cursor.getString(1));
			msg.setTime(cursor.getString(2));
			msg.setMsgType(cursor.getInt(3));
			list.add(msg);
		}
		cursor.close();
		return list;
	}

	/** 删除与 from 的全部聊天记录 */
	public int delChatHisWithSb(String from) {
		// Returns the number of rows deleted, which is 0 when the conversation has no records.
		return helper.getWritableDatabase().delete(TABLE, "\"" + C[1] + "\" = ?", new String[] { from });
	}
}
