/*
 * Finds channel implementations through DHUnionUtils and keeps three preference values: the last
 * login channel id, the linked info and the login result string. Reads default to 0 or "" when
 * nothing was saved.
 */
package com.dh.platform.utils;

import android.app.Activity;

import com.dh.framework.utils.DHSPUtils;
import com.dh.framework.utils.DHUnionUtils;
import com.dh.platform.IDHPlatformUnion;

/**
 * 渠道查找 (com.dh.platform.channel.xxx.DHPlatform2xxx) and the saved login channel / linked info
 */
public class ChannelUtils {

	private static final String LOGIN_CHANNEL = "dh_login_channel";
	private static final String LINKED_INFO = "dh_linked_info";
	private static final String LOGIN_RESULT = "dh_login_result";

	public static IDHPlatformUnion findChannel(String channelName) {
		// The cast passes null through, but an object of another type throws ClassCastException;
		// getChannel avoids this by not casting.
		return (IDHPlatformUnion) DHUnionUtils.getPlatformUnionImpl(channelName);
	}

	public static Object getChannel(String channelName) {
		return DHUnionUtils.getPlatformUnionImpl(channelName);
	}

	public static void saveChannel(Activity activity, int channelId) {
		DHSPUtils.getInstance(activity).setInt(LOGIN_CHANNEL, channelId);
	}

	public static int getLoginChannel(Activity activity) {
		return DHSPUtils.getInstance(activity).getInt(LOGIN_CHANNEL, 0);
	}

	public static boolean clearChannel(Activity activity) {
		// Resets the channel to 0 and the login result to "", but keeps the linked info; it
		// returns true in every case.
		DHSPUtils.getInstance(activity).setInt(LOGIN_CHANNEL, 0);
		DHSPUtils.getInstance(activity).setString(LOGIN_RESULT, "");
		return true;
	}

	public static void saveLinkedInfo(Activity activity, String linkedInfo) {
		DHSPUtils.getInstance(activity).setString(LINKED_INFO, linkedInfo);
	}

	public static String getLinkedInfo(Activity activity) {
		return DHSPUtils.getInstance(activity).getString(LINKED_INFO, "");
	}

	public static void saveLoginResult(Activity activity, String loginResult) {
		DHSPUtils.getInstance(activity).setString(LOGIN_RESULT, loginResult);
	}
}
