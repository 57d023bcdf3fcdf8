package com.evtanix.hxtd.tools;

import com.evtanix.hxtd.data.Urldata;

/**
 * 字符串工具: hxid 与 JID 互转, 空串与数字判断
 */
public class StringUtil {

	/** "123@im.example/Smack" -> "123"; 没有 "@" 时原样返回 */
	public static String getUserNameByJid(String jid) {
		if (jid == null || jid.indexOf("@") < 0) {
			return jid;
		}
		// Everything from the first "@" on is dropped, including any resource.
		return jid.substring(0, jid.indexOf("@"));
	}

	/** "123" -> "123@im.example"; 已是 JID 时原样返回 */
	public static String getJidByName(String name) {
		if (name == null || name.indexOf("@") >= 0) {
			return name;
		}
		return name + "@" + Urldata.xmppserver;
	}

	/** null 或去掉空白后为空 */
	public static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** 大于 0 的整数 */
	public static boolean num(String s) {
		// Leading zeros pass ("007"), but "0" alone fails. There is no length limit.
		return !empty(s) && s.trim().matches("0*[1-9]\\d*");
	}

	/** 大于 0 的数字 */
	public static boolean decimal(String s) {
		if (empty(s) || !s.trim().matches("\\d+(\\.\\d+)?")) {
			return false;
		}
		// Strings like "0.00" match the pattern but are rejected here.
		return Double.parseDouble(s.trim()) > 0;
	}
}
