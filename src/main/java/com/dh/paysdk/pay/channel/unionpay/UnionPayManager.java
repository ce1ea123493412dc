/*
 * Entry point for the UnionPay channel. It parses a JSON pay-info string into a PayInfo and shows
 * a BankListDialog for it. The dialog's results are relayed to the caller's callback on the
 * activity's UI thread. pay stores the activity and callback in the single shared instance, so a
 * later pay call redirects results from any dialog still open.
 */
package com.dh.paysdk.pay.channel.unionpay;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.logsdk.log.Log;
import com.dh.paysdk.pay.channel.unionpay.entities.PayInfo;

/**
 * 银联支付通道管理类
 */
public final class UnionPayManager {

    private IDHSDKCallback callback;
    private static UnionPayManager INSTANCE = new UnionPayManager();
    private Activity activity;

    private UnionPayManager() {
    }

    public static UnionPayManager getInstance() {
        return INSTANCE;
    }

    public final void pay(Activity activity, String payInfo, IDHSDKCallback callback) {

        this.activity = activity;
        this.callback = callback;

        // When fromJson yields null, no dialog is shown and the caller's callback is never
        // invoked.
        final PayInfo unionPayInfo = DHJsonUtils.fromJson(payInfo, PayInfo.class);
        Log.d("union payinfo: " + unionPayInfo);

        if (unionPayInfo != null) {
            BankListDialog dialog = BankListDialog.newInstance(unionPayInfo);
            dialog.setCallback(new IDHSDKCallback() {

                @Override
                public void onDHSDKResult(int requestCode, int resultCode, String data) {
                    // Result 0 maps to success and any other result for request code 2 maps to
                    // failure; other request codes are dropped.
                    if (requestCode == 2) {
                        if (resultCode == 0) {
                            callbackSuccess(data);
                        } else {
                            callbackFailure(data);
                        }
                    }
                }
            });
            // Uses the platform FragmentManager, matching BankListDialog's
            // android.app.DialogFragment base.
            dialog.show(activity.getFragmentManager(), "banklist_frag");
        }
    }

    public final void callbackSuccess(final String result) {

        // Posts the report to the UI thread. It is skipped while activity is null, which holds
        // only before the first pay call.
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

    public final void callbackFailure(final String result) {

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
