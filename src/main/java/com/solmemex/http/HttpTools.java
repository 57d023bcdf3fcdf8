/*
 * Holds the authcode string that HttpLogin puts into its request envelope.
 */
package com.solmemex.http;

/**
 * 数据请求类
 * */
public class HttpTools {
	public static final String authcode = "YOUR_AUTH_CODE";
}
