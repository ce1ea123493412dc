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
            String backUrl = DHPaySDKHelper.getInstance().getPayAPIListInfo().getActionurl() + "?back=1";

            final String tempUrl = backUrl;
            dialogPay.activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (result == 0) {
                        dialogPay.loadUrl(tempUrl);
                    } else {
                        DHUIHelper.ShowToast(dialogPay.activity, "支付失败");
                    }
                }
            });
        }
    }
}
