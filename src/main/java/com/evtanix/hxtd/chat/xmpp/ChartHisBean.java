/*
 * Holds one row of the recent-conversations list: the conversation key, the last message's content
 * and its time string, as filled by getRecentContactsWithLastMsg.
 */
package com.evtanix.hxtd.chat.xmpp;

/**
 * 最近会话: 一个会话一条
 */
public class ChartHisBean {

	private String from;
	private String content;
	private String time;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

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
}
