package cn.sharesdk.tencent.weibo;

/** Stand-in for the ShareSDK share service: the platform's name only. */
public class TencentWeibo {
	public static final String NAME = "TencentWeibo";
}
