/*
 * Plain holder for the XMPP server address, login options and profile values that ActivitySupport
 * saves to and loads from SharedPreferences one field at a time. No field has a default here; an
 * instance made with new has null strings, 0 ints and false flags until getLoginConfig fills it.
 * Adding a field also needs a matching key in both saveLoginConfig and getLoginConfig, or the
 * field is lost between runs.
 */
package com.evtanix.hxtd.chat.xmpp;

/**
 * 登录配置 (由 BaseActivity 与 ActivitySupport 存取)
 * registerType: 1 新浪微博, 2 QQ, 3 手机, 4 帐号
 */
public class LoginConfig {

	private String xmppHost;
	/**
	 * Stored under "xmpp_port"; an unsaved port reads as the integer resource xmpp_port.
	 */
	private int xmppPort;
	private String xmppServiceName;
	private String username;
	/**
	 * Null after loading when no password has been saved.
	 */
	private String password;
	private boolean autoLogin;
	private boolean novisible;
	private boolean remember;
	/**
	 * True when loaded before any config was saved with it set to false.
	 */
	private boolean firstStart;
	private String alias;
	private String avatar;
	/**
	 * Stored as an int under "registerType" and read as 0 when unsaved, a value outside the
	 * documented 1 to 4.
	 */
	private int registerType;
	/**
	 * Saved under the key "hxid", not "hxidString".
	 */
	private String hxidString;

	public String getXmppHost() {
		return xmppHost;
	}

	public void setXmppHost(String xmppHost) {
		this.xmppHost = xmppHost;
	}

	public int getXmppPort() {
		return xmppPort;
	}

	public void setXmppPort(int xmppPort) {
		this.xmppPort = xmppPort;
	}

	public String getXmppServiceName() {
		return xmppServiceName;
	}

	public void setXmppServiceName(String xmppServiceName) {
		this.xmppServiceName = xmppServiceName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public boolean isNovisible() {
		return novisible;
	}

	public void setNovisible(boolean novisible) {
		this.novisible = novisible;
	}

	public boolean isRemember() {
		return remember;
	}

	public void setRemember(boolean remember) {
		this.remember = remember;
	}

	public boolean isFirstStart() {
		return firstStart;
	}

	public void setFirstStart(boolean firstStart) {
		this.firstStart = firstStart;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getRegisterType() {
		return registerType;
	}

	public void setRegisterType(int registerType) {
		this.registerType = registerType;
	}

	public String getHxidString() {
		return hxidString;
	}

	public void setHxidString(String hxidString) {
		this.hxidString = hxidString;
	}
}
