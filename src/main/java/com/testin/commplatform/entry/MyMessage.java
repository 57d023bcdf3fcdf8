package com.testin.commplatform.entry;

/**
 * 一次上报的结果: flag 为 true 时 msg 是服务器返回的正文, 否则是出错说明
 */
public class MyMessage {

	/**
	 * There are no setters, so a result is fixed once built.
	 */
	private boolean flag;
	private String msg;

	public MyMessage(boolean flag, String msg) {
		this.flag = flag;
		this.msg = msg;
	}

	public boolean isFlag() {
		return flag;
	}

	public String getMsg() {
		return msg;
	}
}
