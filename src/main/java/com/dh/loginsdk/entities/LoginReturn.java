/*
 * Carries a login result as string fields plus the login type. The field names themselves are what
 * a by-name filler must match, and they do not always match the accessor names.
 */
package com.dh.loginsdk.entities;

/**
 * 登录结果: 字段名即回调地址的参数名 (EntityConverter 按名填入)
 */
public class LoginReturn {
	private String uid;
	private String username;
	private String token;
	private String userinfo;
	private String guestid;
	/**
	 * The field is mobileinfo in lower case, while its accessors are getMobileInfo and
	 * setMobileInfo; accountid behaves the same way.
	 */
	private String mobileinfo;
	private String account;
	private String accountid;
	/**
	 * timestamp, sign and region have getters but no setters, so nothing in this class fills them.
	 */
	private String timestamp;
	private String sign;
	private String region;
	/**
	 * The only field that is not a string; null until setLoginType is called.
	 */
	private LoginType loginType;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(String userinfo) {
		this.userinfo = userinfo;
	}

	public String getGuestid() {
		return guestid;
	}

	public void setGuestid(String guestid) {
		this.guestid = guestid;
	}

	public String getMobileInfo() {
		return mobileinfo;
	}

	public void setMobileInfo(String mobileInfo) {
		this.mobileinfo = mobileInfo;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAccountId() {
		return accountid;
	}

	public void setAccountId(String accountId) {
		this.accountid = accountId;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getSign() {
		return sign;
	}

	public String getRegion() {
		return region;
	}

	public LoginType getLoginType() {
		return loginType;
	}

	public void setLoginType(LoginType loginType) {
		this.loginType = loginType;
	}
}
