package com.sina.weibo.sdk.exception;

/** Stand-in for the Sina Weibo SDK: the error of a sign-in or an API request. */
public class WeiboException extends RuntimeException {
	public WeiboException(String message) {
		super(message);
	}
}
