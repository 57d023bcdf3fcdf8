package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

/** Stand-in for the Sina Weibo SDK: the listener an API request answers with its JSON. */
public interface RequestListener {
	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
