package com.sina.weibo.sdk.api.share;

/** Stand-in for the Sina Weibo SDK: the answer to a share request (codes in WBConstants.ErrorCode). */
public class BaseResponse {
	public int errCode;
	public String errMsg;
}
