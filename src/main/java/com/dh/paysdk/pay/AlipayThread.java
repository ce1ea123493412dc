/*
 * Runs an Alipay payment off the UI thread for a PayDialogHandler. It passes the decoded order
 * string to the Alipay PayTask and parses the returned result string. On status 9000 it posts to
 * the UI thread, which loads the configured Alipay callback page in the handler's dialog with the
 * Base64 raw result as the resultCode form field. Any other valid status shows a fixed toast.
 */
package com.dh.paysdk.pay;

import android.text.TextUtils;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.dh.framework.utils.DHUIHelper;
import com.dh.paysdk.DHPaySDKHelper;
import com.dh.paysdk.dialog.FormParams;
import com.dh.paysdk.entities.PayAPIListInfo;
import com.dh.paysdk.util.DeviceInfoUtils;
import com.dh.paysdk.util.alipay.AlipayResult;

/**
 * 支付宝的线程
 */

final class AlipayThread extends Thread {

	private PayDialogHandler dialogPay;
	private final String orderString;

	AlipayThread(PayDialogHandler dialogPay, String orderString) {
		this.dialogPay = dialogPay;
		this.orderString = orderString;
	}

	@Override
	public final void run() {
		super.run();

		// PayTask.pay blocks until the Alipay flow finishes, which is why this work runs on its
		// own thread; true asks the Alipay SDK to show its loading UI.
		final PayTask alipay = new PayTask(dialogPay.activity);
		// 调用支付宝接口，填充订单数据
		final String resultString = alipay.pay(orderString, true);
		// An empty result, or a status code that is empty or fails isValid, ends the thread with
		// no callback, page load or toast.
		if (!TextUtils.isEmpty(resultString)) {

			final AlipayResult payResult = new AlipayResult(resultString);
			// 状态码为空或无效时直接返回
			if (TextUtils.isEmpty(payResult.getResultCode()) || !DeviceInfoUtils.isValid(payResult.getResultCode())) {
				return;
			}
			// 获取返回的支付状态码
			final int resultState = Integer.valueOf(payResult.getResultCode());

			// 判断支付是否成功
			if (9000 == resultState) {
				PayAPIListInfo info = DHPaySDKHelper.getInstance().getPayAPIListInfo();
				if (info != null) {
					if (info.getAlipay_callback_url() != null) {
						dialogPay.activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Base64.DEFAULT inserts line breaks, so they are stripped to keep
								// the form value on one line.
								String encodedResult = Base64.encodeToString(resultString.getBytes(), Base64.DEFAULT).replace("\n", "");
								FormParams params = new FormParams();
								params.putParam("resultCode", encodedResult);
								dialogPay.loadUrlWithParams(info.getAlipay_callback_url(), params);

							}
						});

					}
				}
			} else { // 其他支付状态的返回

				DHUIHelper.ShowToast(dialogPay.activity, "\u652F\u4ED8\u5931\u8D25");

			}

		}
	}
}
