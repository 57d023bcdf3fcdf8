/*
 * Holds one chat message and implements Parcelable so it can travel in an Intent extra, as the
 * offline-message broadcast does. writeToParcel and CREATOR must handle the fields in the same
 * order: content, time, fromSubJid, msgType, type.
 */
package com.evtanix.hxtd.chat.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 聊天消息. msgType: 0 收到的, 1 自己发的; type: 1 出错的消息
 */
public class IMMessage implements Parcelable {

	private String content;
	/**
	 * Kept as text; messages saved from the offline path hold epoch milliseconds in decimal.
	 */
	private String time;
	private String fromSubJid;
	private int msgType;
	/**
	 * MessageManager does not store this field, so messages read back from the database have type
	 * 0.
	 */
	private int type;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFromSubJid() {
		return fromSubJid;
	}

	public void setFromSubJid(String fromSubJid) {
		this.fromSubJid = fromSubJid;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so 0 is returned.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(content);
		dest.writeString(time);
		dest.writeString(fromSubJid);
		dest.writeInt(msgType);
		dest.writeInt(type);
	}

	/**
	 * A new field must be added here and in writeToParcel at the same position; otherwise every
	 * later field is read shifted.
	 */
	public static final Parcelable.Creator<IMMessage> CREATOR = new Parcelable.Creator<IMMessage>() {
		@Override
		public IMMessage createFromParcel(Parcel source) {
			IMMessage message = new IMMessage();
			message.setContent(source.readString());
			message.setTime(source.readString());
			message.setFromSubJid(source.readString());
			message.setMsgType(source.readInt());
			message.setType(source.readInt());
			return message;
		}

		@Override
		public IMMessage[] newArray(int size) {
			return new IMMessage[size];
		}
	};
}
