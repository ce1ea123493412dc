/*
 * Receives the WeChat payment result for a PayDialogHandler. For type 2, result 0 loads the action
 * URL with ?back=1 in the dialog on the UI thread, and any other result shows a failure toast;
 * other types are ignored.
 */
package com.dh.paysdk.pay;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHUIHelper;
import com.dh.paysdk.DHPaySDKHelper;

final class WechatPayCallback implements IDHSDKCallback {

    private PayDialogHandler dialogPay;

    WechatPayCallback(PayDialogHandler dialogPay) {
        this.dialogPay = dialogPay;
    }

    @Override
    public final void onDHSDKResult(int type, final int result, String message) {
        // 支付结果回调
        if (type == 2) {
            // Unlike the QQ callback, the back URL is built on the calling thread before posting
            // to the UI thread.
            final String backUrl = DHPaySDKHelper.getInstance().getPayAPIListInfo().getActionurl() + "?back=1";
            dialogPay.activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (result == 0) {
                        dialogPay.loadUrl(backUrl);
                    } else {
                        DHUIHelper.ShowToast(dialogPay.activity, "支付失败");
                    }
                }
            });
        }
    }
}
