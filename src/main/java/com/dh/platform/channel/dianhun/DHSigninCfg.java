package com.dh.platform.channel.dianhun;

import android.content.Context;

import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.platform.channel.dianhun.entity.DHSigninInit;

/**
 * 登录方式配置 saved from the server, as a JSON array such as ["guest","qq"]; "" when none
 */
public class DHSigninCfg {

	public static String queryOauthValue(Context context) {
		// Keyed by app id, so each app keeps its own list; appId 1001 reads dh_signin_oauth_1001.
		int appId = DHMetaDataUtils.getInt(context, "dh_appId");
		// "" until a reply with result 1 has been saved.
		return DHSPUtils.getInstance(context).getString(DHSigninInit.OAUTH_KEY + appId, "");
	}
}
