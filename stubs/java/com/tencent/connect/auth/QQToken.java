package com.tencent.connect.auth;

/** Stand-in for the Tencent QQ SDK: the app id and the session of a signed-in QQ user. */
public class QQToken {
	private final String appId;
	private String openId, accessToken;
	private long expiresAt;

	public QQToken(String appId) {
		this.appId = appId;
	}

	public void set(String openId, String accessToken, long expiresAt) {
		this.openId = openId;
		this.accessToken = accessToken;
		this.expiresAt = expiresAt;
	}

	public String getAppId() {
		return appId;
	}

	public String getOpenId() {
		return openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < expiresAt;
	}
}
