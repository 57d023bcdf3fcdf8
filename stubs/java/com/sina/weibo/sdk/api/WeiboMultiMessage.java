package com.sina.weibo.sdk.api;

/** Stand-in for the Sina Weibo SDK: a share made of a text and an image. */
public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
}
