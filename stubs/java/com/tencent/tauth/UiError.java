package com.tencent.tauth;

/** Stand-in for the Tencent QQ SDK: the error a request answers with. */
public class UiError {
	public int errorCode;
	public String errorMessage;

	public UiError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
}
