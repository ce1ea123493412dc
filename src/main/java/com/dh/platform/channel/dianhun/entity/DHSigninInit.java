package com.dh.platform.channel.dianhun.entity;

import android.content.Context;

import com.dh.framework.utils.DHSPUtils;
import com.google.gson.Gson;

/**
 * 登录配置 (appDomesticUrl reply): the login channels the server allows
 */
public class DHSigninInit {

	public static final String OAUTH_KEY = "dh_signin_oauth_";

	private int result;
	private String[] oauth;

	/** Saved under the app id that fetched it; DHSigninCfg reads it on a later launch */
	public void saveInitInfo(Context context, int appId) {
		// Only a successful reply with a list overwrites the saved value; otherwise the previous
		// value stays.
		if (result == 1 && oauth != null) {
			DHSPUtils.getInstance(context).setString(OAUTH_KEY + appId, new Gson().toJson(oauth));
		}
	}
}
