package com.dh.platform.channel.qq;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHAndroidUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.entities.DHPlatformPayInfo;

/**
 * QQ channel. QQ's sign-in SDK is not part of this build, so login and pay answers a failure:
 * "qq is not installed" when the QQ app is absent, as the wechat channel does.
 */
public class DHPlatform2qq extends IDHPlatformUnion {

	private static DHPlatform2qq instance = new DHPlatform2qq();

	private DHPlatform2qq() {
	}

	public static DHPlatform2qq getInstance() {
		return instance;
	}

	@Override
	public void login(Activity activity, IDHSDKCallback callback) {
		// Always fails; unavailable shows a toast first when QQ is missing.
		callback.onDHSDKResult(1, 1, unavailable(activity));
	}

	@Override
	public void pay(Activity activity, DHPlatformPayInfo payInfo, IDHSDKCallback callback) {
		// Pay fails the same way as login, under action code 2.
		callback.onDHSDKResult(2, 1, unavailable(activity));
	}

	private String unavailable(Activity activity) {
		// The package check only picks the message; neither branch succeeds.
		if (!DHAndroidUtils.isPackegeInstalled(activity, "com.tencent.mobileqq")) {
			DHUIHelper.ShowToast(activity, "QQ未安装");
			return "qq is not installed";
		}
		return "qq sdk is not available";
	}
}
