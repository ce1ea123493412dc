package com.dh.api;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.entities.DHPlatformPayInfo;

/**
 * API拦截: a login result is handed on; a pay (the path outside China) is started on the channel
 */
public class DHApiManager {

	/**
	 * Only "pay" is acted on. Every other method passes requestCode, resultCode and data to the
	 * callback unchanged.
	 */
	public static void intercepor(final Activity activity, final IDHPlatformUnion union, String method,
			final IDHSDKCallback callback, int requestCode, int resultCode, String data) {
		if ("pay".equals(method)) {
			final DHPlatformPayInfo payInfo = DHJsonUtils.fromJson(data, DHPlatformPayInfo.class);
			// Null or malformed pay JSON is reported as resultCode 1 on the calling thread, and
			// the channel is never called.
			if (payInfo == null) {
				callback.onDHSDKResult(requestCode, 1, "fail to get pay info");
				return;
			}
			// Only the channel's pay call is posted to the UI thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					union.pay(activity, payInfo, callback);
				}
			});
		} else {
			callback.onDHSDKResult(requestCode, resultCode, data);
		}
	}
}
