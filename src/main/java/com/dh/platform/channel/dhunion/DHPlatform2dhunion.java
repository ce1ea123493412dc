/*
 * Union login channel, held as one eager singleton. login shows DHSigninUnionDialog with a button
 * per configured channel, login by name forwards to that channel's own login, and guestLogin signs
 * in by device. Every path reports under operation code 1 with status 0 or 1. guestLogin writes
 * into SdkConfig's shared login result before reporting, so the game's JSON and that object agree.
 */
package com.dh.platform.channel.dhunion;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.channel.dhunion.ui.ui1.DHSigninUnionDialog;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.utils.ChannelUtils;
import com.dh.server.DHUrl;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 联合登录: the sign-in dialog with one button per configured channel (meta-data dh_signinType, "guest|google")
 */
public class DHPlatform2dhunion extends IDHPlatformUnion {

	public static String SDK_NAME = "dhunion";
	public static String SDK_VERSION = "1.0.2";

	private static DHPlatform2dhunion instance = new DHPlatform2dhunion();

	private DHPlatform2dhunion() {
	}

	public static DHPlatform2dhunion getInstance() {
		return instance;
	}

	@Override
	public String sdkVersion() {
		return SDK_VERSION;
	}

	@Override
	public void login(Activity activity, IDHSDKCallback callback) {
		// A missing dh_signinType falls back to "guest". The pipe is escaped because split takes a
		// regex, so "guest|google" gives ["guest","google"] rather than one entry per character.
		String channels = DHFramework.getInstance().getConf(activity).DATA.getString("dh_signinType", "guest");
		DHSigninUnionDialog dialog = DHSigninUnionDialog.newInstance(channels.split("\\|"));
		dialog.setDHSDKCallback(1, callback);
		dialog.showDialog(activity, "DHSigninUnionDialog");
	}

	/** The login of the channel of that name; a channel this build does not hold fails */
	@Override
	public void login(Activity activity, String channel, IDHSDKCallback callback) {
		// findChannel returns null for an unknown name, and the next branch turns that into a
		// failure.
		IDHPlatformUnion union = ChannelUtils.findChannel(channel);
		if (union == null) {
			callback.onDHSDKResult(1, 1, channel + " is not supported");
		} else {
			union.login(activity, callback);
		}
	}

	/** 游客登录 on the game's server, by this device */
	public void guestLogin(Activity activity, final IDHSDKCallback callback) {
		ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
		params.put("appid", DHFramework.getInstance().getConf(activity).DATA.getInt("dh_appId") + "");
		// ConcurrentHashMap rejects null values, so a null device MD5 throws here before any
		// request is sent.
		params.put("mobileinfo", DHDeviceUtils.getDeviceMD5(activity));
		DHHttpUtils.post(activity, DHUrl.queryUrl(activity, "guestLoginUrl", null), params, new DHHttpCallBack<String>() {
			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				JSONObject object = DHJsonUtils.fromJson(data);
				// A body that isn't JSON, or a result other than 1 (a missing key reads as 0),
				// fails with the raw body as the message.
				if (object == null || object.optInt("result") != 1) {
					callback.onDHSDKResult(1, 1, data);
					return;
				}
				DHPlatformLoginResult result = DHPlatform.getInstance().getSDKCfg().getLoginResult();
				result.clear();
				// optString gives "" for a missing key, so absent fields become empty strings, not
				// null.
				result.accountid = object.optString("accountid");
				result.account = object.optString("account");
				result.token = object.optString("token");
				result.logintype = "guest";
				callback.onDHSDKResult(1, 0, new Gson().toJson(result));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				callback.onDHSDKResult(1, 1, strMsg);
			}
		});
	}
}
