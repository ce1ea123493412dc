/*
 * Runs a direct payment by opening a PayDialogHandler on the UI thread and loading payInfo into it
 * as a URL. The listener maps the dialog's outcome to the stored callback. PayCallBackGame gives
 * success (code 0), and PayGiveUpOrder or OnFailure gives failure (code 1); any other callback
 * type reports nothing. activity and callback live on the single shared instance, and each pay
 * call replaces them.
 */
package com.dh.paysdk.pay.channel.direct;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.paysdk.entities.PayCallBackInfo;
import com.dh.paysdk.entities.PayCallBackType;
import com.dh.paysdk.listening.PayListening;
import com.dh.paysdk.pay.PayDialogHandler;

/**
 * 直接支付渠道
 *
 */
public final class DirectPayChannel {

	private static DirectPayChannel instance = new DirectPayChannel();

	Activity activity;

	private IDHSDKCallback callback;

	private DirectPayChannel() {
	}

	public static DirectPayChannel getInstance() {
		return instance;
	}

	public final void pay(Activity activity, String payInfo, final IDHSDKCallback callback) {
		this.activity = activity;
		this.callback = callback;

		// The dialog is built inside runOnUiThread, so pay may be called from any thread, but
		// activity must not be null.
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PayDialogHandler.create(DirectPayChannel.this.activity,
						0, new PayListening() {
							@Override
							public void OnSuccess(PayCallBackInfo callBackInfo) {
								super.OnSuccess(callBackInfo);
								if (callBackInfo.getCallBackType() == PayCallBackType.PayCallBackGame) {
									notifySuccess("complete order");
								} else if (callBackInfo.getCallBackType() == PayCallBackType.PayGiveUpOrder) {
									notifyFailure("give up order");
								}
							}

							@Override
							public void OnFailure(int errorNo, String strMsg) {
								super.OnFailure(errorNo, strMsg);
								notifyFailure("pay failed, msg:" + strMsg);
							}
						}).loadUrl(payInfo);
			}
		});
	}

	public final void notifySuccess(final String result) {
		// Results are posted to the UI thread of the activity from the latest pay call; without an
		// activity they are dropped.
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
