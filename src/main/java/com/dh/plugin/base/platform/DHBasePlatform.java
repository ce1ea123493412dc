/*
 * The contract every platform plugin implements, called by the game. It covers application and
 * activity set-up, account calls such as login, logout, real-name checks and linking, SKU queries
 * and payment, the floating icon and exit. It also relays each host Activity lifecycle event.
 * Results come back through IDHSDKCallback, except for exec, which takes an IDHUnionSDKCallback.
 * reservatMethod, exec and execExtended accept a method name or a parameter string instead of
 * typed arguments.
 */
package com.dh.plugin.base.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;

import java.util.ArrayList;

/**
 * 平台插件基类: the calls the game makes on the platform
 */
public abstract class DHBasePlatform {

	/**
	 * Takes the Application rather than an Activity, so it can run before any screen exists.
	 */
	public abstract void initApplication(Application application);

	public abstract void setGameUserInfo(Activity activity, String type, String gameUserInfo);

	public abstract void init(Activity activity, IDHSDKCallback callback);

	public abstract void login(Activity activity, IDHSDKCallback callback);

	/**
	 * Login with a named channel; the two-argument overload names none.
	 */
	public abstract void login(Activity activity, String channelName, IDHSDKCallback callback);

	public abstract void logout(Activity activity, IDHSDKCallback callback);

	/**
	 * Answers directly with a boolean instead of through a callback.
	 */
	public abstract boolean clearLogin(Activity activity);

	public abstract void checkRealName(Activity activity, IDHSDKCallback callback);

	public abstract void realNameAuth(Activity activity, IDHSDKCallback callback);

	/**
	 * The link overloads mirror the login ones: one names a channel and the other does not.
	 */
	public abstract void link(Activity activity, String channelName, IDHSDKCallback callback);

	public abstract void queryLinkedInfo(Activity activity, IDHSDKCallback callback);

	public abstract void link(Activity activity, IDHSDKCallback callback);

	public abstract void openUserCenter(Activity activity);

	public abstract void showFloat(Activity activity);

	public abstract void hideFloat(Activity activity);

	/**
	 * The SKU ids are passed as a list; the answer comes through the callback.
	 */
	public abstract void querySkus(Activity activity, ArrayList<String> skuList, IDHSDKCallback callback);

	public abstract void pay(Activity activity, String payInfo, IDHSDKCallback callback);

	public abstract void exit(Activity activity, IDHSDKCallback callback);

	public abstract void onCreate(Activity activity);

	public abstract void onStart(Activity activity);

	public abstract void onResume(Activity activity);

	public abstract void onPause(Activity activity);

	public abstract void onStop(Activity activity);

	public abstract void onDestroy(Activity activity);

	public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	public abstract void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

	public abstract void onNewIntent(Activity activity, Intent intent);

	public abstract void onBackPressed(Activity activity);

	/**
	 * The only relayed hook without an Activity argument.
	 */
	public abstract void onConfigurationChanged(Configuration newConfig);

	public abstract String sdkVersion();

	/**
	 * The plugin version is a float, unlike the String returned by sdkVersion.
	 */
	public abstract float pluginVersion();

	public abstract void reservatMethod(String methodName, String json, IDHSDKCallback callback);

	public abstract void exec(Activity activity, String param, IDHUnionSDKCallback callback);

	public abstract void execExtended(Activity activity, String param, IDHSDKCallback callback);
}
