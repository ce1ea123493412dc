/*
 * Runs an Alipay order: pay decodes the Base64 payInfo into the order string, calls PayTask on a
 * new thread, and reports through notifySuccess or notifyFailure on the UI thread. Only result
 * code 9000 counts as success (code 0); an empty result, a non-numeric code or any other code is a
 * failure (code 1). activity and callback are fields of the single shared instance, so a second
 * pay call before the first finishes sends both results to the newer callback.
 */
package com.dh.paysdk.pay.channel.alipay;

import android.app.Activity;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHTextUtils;
import com.dh.paysdk.util.alipay.AlipayResult;

/**
 * 支付宝支付渠道
 *
 */
public final class AlipayChannel {

	private static AlipayChannel instance = new AlipayChannel();

	private Activity activity;

	private IDHSDKCallback callback;

	private AlipayChannel() {
	}

	public static AlipayChannel getInstance() {
		return instance;
	}

	public final void pay(Activity activity, String payInfo, final IDHSDKCallback callback) {
		this.activity = activity;
		this.callback = callback;
		// Spaces are turned back into '+', which Base64 needs when the text has passed through URL
		// decoding.
		final String orderInfo = payInfo.contains(" ") ? payInfo.replace(" ", "+") : payInfo;
		// The decoded bytes are turned into text with the platform default charset.
		final String orderString = new String(Base64.decode(orderInfo, Base64.DEFAULT));
		new Thread() {
			@Override
			public void run() {
				super.run();
				PayTask payTask = new PayTask(AlipayChannel.this.activity);
				// PayTask.pay blocks until the Alipay flow returns, which is why it runs off the
				// UI thread.
				String result = payTask.pay(orderString, true);
				if (DHTextUtils.isEmpty(result)) {
					notifyFailure("alipay return null");
				} else {
					AlipayResult payResult = new AlipayResult(result);
					boolean isSuccess = false;
					if (!DHTextUtils.isEmpty(payResult.getResultCode()) && DHTextUtils.isNum(payResult.getResultCode())) {
						int resultState = Integer.valueOf(payResult.getResultCode());
						if (9000 == resultState) { // 支付成功
							isSuccess = true;
						}
					}

					if (isSuccess) {
						notifySuccess(payResult.toString());
					} else {
						notifyFailure(payResult.toString());
					}
				}
			}
		}.start();
	}

	public final void notifySuccess(final String result) {
		// Without an activity there is no UI thread to post to, so the result is dropped.
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						callback.onDHSDKResult(2, 0, result);
					}
				}
			});
		}
	}

	public final void notifyFailure(final String result) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						callback.onDHSDKResult(2, 1, result);
					}
				}
			});
		}
	}
}
