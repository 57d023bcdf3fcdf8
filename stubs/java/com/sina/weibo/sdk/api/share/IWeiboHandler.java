package com.sina.weibo.sdk.api.share;

/** Stand-in for the Sina Weibo SDK: what an activity implements to get share answers. */
public interface IWeiboHandler {
	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
