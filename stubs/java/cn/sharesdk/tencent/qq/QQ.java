package cn.sharesdk.tencent.qq;

/** Stand-in for the ShareSDK share service: the platform's name only. */
public class QQ {
	public static final String NAME = "QQ";
}
