package cn.sharesdk.tencent.qzone;

/** Stand-in for the ShareSDK share service: the platform's name only. */
public class QZone {
	public static final String NAME = "QZone";
}
