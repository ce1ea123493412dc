package com.dh.platform.channel.sina;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHAndroidUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.platform.IDHPlatformUnion;

/**
 * 微博 channel. 微博's sign-in SDK is not part of this build, so login answers a failure:
 * "sina is not installed" when the 微博 app is absent, as the wechat channel does.
 */
public class DHPlatform2sina extends IDHPlatformUnion {

	private static DHPlatform2sina instance = new DHPlatform2sina();

	private DHPlatform2sina() {
	}

	public static DHPlatform2sina getInstance() {
		return instance;
	}

	@Override
	public void login(Activity activity, IDHSDKCallback callback) {
		// Always fails; unavailable shows a toast first when 微博 is missing.
		callback.onDHSDKResult(1, 1, unavailable(activity));
	}

	private String unavailable(Activity activity) {
		// The package check only picks the message; neither branch succeeds.
		if (!DHAndroidUtils.isPackegeInstalled(activity, "com.sina.weibo")) {
			DHUIHelper.ShowToast(activity, "微博未安装");
			return "sina is not installed";
		}
		return "sina sdk is not available";
	}
}
