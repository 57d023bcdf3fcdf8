/*
 * Static validators that match the whole string against a fixed pattern and return false on null.
 * For example, isArea accepts "12.5" but rejects "12." and ".5".
 */
package com.evtanix.hxtd.tools;

/**
 * 正则校验
 */
public class RegexUtil {

	/** 面积: 数字, 可带小数 */
	public static boolean isArea(String s) {
		return s != null && s.matches("\\d+(\\.\\d+)?");
	}

	/** 11 位手机号 */
	public static boolean isMobileNumber(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	/** 16-21 位银行帐号 */
	public static boolean isAccountNumber(String s) {
		return s != null && s.matches("\\d{16,21}");
	}
}
