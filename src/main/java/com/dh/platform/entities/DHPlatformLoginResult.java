/*
 * Public string fields that writers fill after clear, so any field they leave unset stays null.
 */
package com.dh.platform.entities;

import android.text.TextUtils;

/**
 * 登录结果: handed to the game as JSON (Gson), one shared object in SdkConfig
 */
public class DHPlatformLoginResult {
	public String accountid;
	public String account;
	public String token;
	public String logintype;
	public String guestid;
	public String mobileinfo;
	public String timestamp;
	public String sign;
	public String region;
	public String userinfo;
	public String memo;
	public String accountview;

	public void clear() {
		accountid = account = token = logintype = guestid = mobileinfo = timestamp = sign = region = userinfo = memo = accountview = null;
	}

	public boolean isLogin() {
		// Needs a non-empty token plus an accountid or a guestid: token "t", accountid "" and
		// guestid "g" counts as logged in, while an empty token never does.
		return !TextUtils.isEmpty(token) && (!TextUtils.isEmpty(accountid) || !TextUtils.isEmpty(guestid));
	}

	@Override
	public String toString() {
		// Covers only four of the fields.
		return "accountid=" + accountid + ", account=" + account + ", logintype=" + logintype + ", token=" + token;
	}
}
