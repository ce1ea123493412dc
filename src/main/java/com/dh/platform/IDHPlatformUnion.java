/*
 * Base class for one login or pay channel: a channel overrides what it supports, and every default
 * either does nothing or answers the callback at once. In onDHSDKResult the first argument names
 * the operation (1 login, 2 pay, 3 exit, 4 logout, 23 link and so on), and the second is 0 for
 * success and 1 for failure. Lifecycle and activity-event methods are empty hooks that a channel
 * overrides when its SDK needs them.
 */
package com.dh.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.utils.ChannelUtils;

import java.util.ArrayList;

/**
 * 渠道基类: each channel (com.dh.platform.channel.xxx.DHPlatform2xxx) overrides what it supports;
 * the defaults answer the callback so that no call is left hanging.
 */
public abstract class IDHPlatformUnion {

	/**
	 * The base answers "0"; channels override it, as dhunion returns its SDK_VERSION.
	 */
	public String sdkVersion() {
		return "0";
	}

	public void initApplication(Application application) {
	}

	/**
	 * Only init checks callback for null; the other defaults call it directly, so they need a
	 * non-null callback.
	 */
	public void init(Activity activity, IDHSDKCallback callback) {
		if (callback != null) {
			callback.onDHSDKResult(0, 0, "init ok");
		}
	}

	public void setGameUserInfo(Activity activity, String type, DHPlatformGameUserInfo info) {
	}

	/** The game's latest callback, for a channel that reports events of its own */
	public void setDHSDKCallback(IDHSDKCallback callback) {
	}

	public void updateUnion(IDHPlatformUnion union) {
	}

	public void login(Activity activity, IDHSDKCallback callback) {
		callback.onDHSDKResult(1, 1, "login not supported");
	}

	/**
	 * channelName is ignored here, so overriding the two-argument login covers both forms.
	 */
	public void login(Activity activity, String channelName, IDHSDKCallback callback) {
		login(activity, callback);
	}

	public void logout(Activity activity, IDHSDKCallback callback) {
		// Logout and exit report success (status 0) by default.
		callback.onDHSDKResult(4, 0, "logout success");
	}

	public void checkRealName(Activity activity, IDHSDKCallback callback) {
		callback.onDHSDKResult(31, 1, "not supported");
	}

	public void realNameAuth(Activity activity, IDHSDKCallback callback) {
		callback.onDHSDKResult(22, 1, "not supported");
	}

	public void link(Activity activity, String channelName, IDHSDKCallback callback) {
		callback.onDHSDKResult(23, 1, "link not supported");
	}

	/**
	 * Forwards with an empty channel name, so only the three-argument link needs overriding.
	 */
	public void link(Activity activity, IDHSDKCallback callback) {
		link(activity, "", callback);
	}

	public void queryLinkedInfo(Activity activity, IDHSDKCallback callback) {
		// Succeeds with the linked info that ChannelUtils saved, or "" when none was saved.
		callback.onDHSDKResult(24, 0, ChannelUtils.getLinkedInfo(activity));
	}

	public void openUserCenter(Activity activity) {
	}

	public void showFloat(Activity activity) {
	}

	public void hideFloat(Activity activity) {
	}

	public void querySkus(Activity activity, ArrayList<String> skuList, IDHSDKCallback callback) {
		callback.onDHSDKResult(20, 1, "querySkus not supported");
	}

	public void pay(Activity activity, DHPlatformPayInfo payInfo, IDHSDKCallback callback) {
		callback.onDHSDKResult(2, 1, "pay not supported");
	}

	public void exit(Activity activity, IDHSDKCallback callback) {
		callback.onDHSDKResult(3, 0, "exit");
	}

	public void onCreate(Activity activity) {
	}

	public void onStart(Activity activity) {
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
	}

	public void onNewIntent(Activity activity, Intent intent) {
	}

	public void onBackPressed(Activity activity) {
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	/**
	 * reservatMethod and execExtended report under operation code 0, the same code init uses.
	 */
	public void reservatMethod(String methodName, String json, IDHSDKCallback callback) {
		callback.onDHSDKResult(0, 1, methodName + " not supported");
	}

	public void exec(Activity activity, String param, IDHUnionSDKCallback callback) {
		// Uses the other callback type, IDHUnionSDKCallback, and passes null as its first
		// argument.
		callback.onFailure(null, 1, "exec not supported");
	}

	public void execExtended(Activity activity, String param, IDHSDKCallback callback) {
		callback.onDHSDKResult(0, 1, "execExtended not supported");
	}
}
