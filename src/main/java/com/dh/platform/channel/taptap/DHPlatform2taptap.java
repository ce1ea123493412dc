package com.dh.platform.channel.taptap;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHAndroidUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.platform.IDHPlatformUnion;

/**
 * TapTap channel. TapTap's sign-in SDK is not part of this build, so login answers a failure:
 * "taptap is not installed" when the TapTap app is absent, as the wechat channel does.
 */
public class DHPlatform2taptap extends IDHPlatformUnion {

	private static DHPlatform2taptap instance = new DHPlatform2taptap();

	private DHPlatform2taptap() {
	}

	public static DHPlatform2taptap getInstance() {
		return instance;
	}

	@Override
	public void login(Activity activity, IDHSDKCallback callback) {
		// Always fails; unavailable shows a toast first when TapTap is missing.
		callback.onDHSDKResult(1, 1, unavailable(activity));
	}

	private String unavailable(Activity activity) {
		// The package check only picks the message; neither branch succeeds.
		if (!DHAndroidUtils.isPackegeInstalled(activity, "com.taptap")) {
			DHUIHelper.ShowToast(activity, "TapTap未安装");
			return "taptap is not installed";
		}
		return "taptap sdk is not available";
	}
}
