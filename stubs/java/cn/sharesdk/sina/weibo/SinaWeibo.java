package cn.sharesdk.sina.weibo;

/** Stand-in for the ShareSDK share service: the platform's name only. */
public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
