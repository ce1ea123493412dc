/*
 * Static forwarders from the host activity's callbacks to the DHPlatform singleton, one call per
 * event with the same arguments. The host has to call each one from the matching Activity
 * override, or the platform never sees that event. onConfigurationChanged passes only the
 * Configuration.
 */
package com.selnenex.unity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.dh.platform.DHPlatform;

/**
 * Hands the host activity's lifecycle to the platform
 */
public class DHUnityHelper {

	/**
	 * DHPlatform.getInstance() is fetched on every call, so no platform reference is kept here.
	 */
	public static void onCreate(Activity activity) {
		DHPlatform.getInstance().onCreate(activity);
	}

	public static void onStart(Activity activity) {
		DHPlatform.getInstance().onStart(activity);
	}

	public static void onResume(Activity activity) {
		DHPlatform.getInstance().onResume(activity);
	}

	public static void onPause(Activity activity) {
		DHPlatform.getInstance().onPause(activity);
	}

	public static void onStop(Activity activity) {
		DHPlatform.getInstance().onStop(activity);
	}

	public static void onDestroy(Activity activity) {
		DHPlatform.getInstance().onDestroy(activity);
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		DHPlatform.getInstance().onActivityResult(activity, requestCode, resultCode, data);
	}

	public static void onNewIntent(Activity activity, Intent intent) {
		DHPlatform.getInstance().onNewIntent(activity, intent);
	}

	public static void onConfigurationChanged(Configuration newConfig) {
		DHPlatform.getInstance().onConfigurationChanged(newConfig);
	}

	public static void onBackPressed(Activity activity) {
		DHPlatform.getInstance().onBackPressed(activity);
	}
}
