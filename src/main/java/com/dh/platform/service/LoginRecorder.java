/*
 * record stores the login result string through ChannelUtils, replacing any earlier one.
 */
package com.dh.platform.service;

import android.app.Activity;

import com.dh.platform.utils.ChannelUtils;

/**
 * 记录上次登录信息
 */
public class LoginRecorder {

	public static void record(Activity activity, String loginResult) {
		ChannelUtils.saveLoginResult(activity, loginResult);
	}
}
