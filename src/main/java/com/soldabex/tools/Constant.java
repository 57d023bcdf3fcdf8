package com.soldabex.tools;

/**
 * 旧版全局状态: 账号登录成功后 LoginView 置 isOnline 为 true
 */
public class Constant {
	/**
	 * Nothing in this class ever sets it back to false.
	 */
	public static boolean isOnline = false;
}
