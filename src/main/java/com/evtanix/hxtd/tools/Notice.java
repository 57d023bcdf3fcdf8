/*
 * Plain mutable holder for one notice: title, content, sender, time string, type and status. The
 * two constants give one type value and one status value. Fields stay null or 0 until set.
 */
package com.evtanix.hxtd.tools;

/**
 * 通知
 */
public class Notice {

	/** 通知类型: 聊天消息 */
	public static final int CHAT_MSG = 3;
	/** 状态: 未读 */
	public static final int UNREAD = 1;

	private String title;
	private int noticeType;
	private String content;
	private String from;
	private int status;
	/**
	 * Kept as a string; no format is enforced here.
	 */
	private String noticeTime;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(int noticeType) {
		this.noticeType = noticeType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getNoticeTime() {
		return noticeTime;
	}

	public void setNoticeTime(String noticeTime) {
		this.noticeTime = noticeTime;
	}
}
