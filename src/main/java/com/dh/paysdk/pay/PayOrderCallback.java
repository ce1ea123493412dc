/*
 * Turns the HTTP reply to the order callback POST into a payment result for PayChannelManager. A
 * JSON body whose Result is 1 reports success with the raw body. Any other Result, a missing
 * Result (optInt gives 0) or text that is not JSON reports failure with the body. Transport
 * failures report a message that combines the throwable, the error number and the text.
 */
package com.dh.paysdk.pay;

import android.content.Context;

import com.dh.framework.exception.DHException;
import com.dh.paysdk.http.DialogCallBack;

import org.json.JSONException;
import org.json.JSONObject;

final class PayOrderCallback extends DialogCallBack {
    private PayChannelManager channelManager;

    PayOrderCallback(PayChannelManager channelManager, Context context) {
        super(context);
        this.channelManager = channelManager;
    }

    @Override
    public final void handleSuccess(String t) {
        super.handleSuccess(t);
        try {
            final JSONObject jsonObject = new JSONObject(t);
            final int result = jsonObject.optInt("Result");
            // For example, {"Result":1} succeeds, while {"Result":"1"} also succeeds because
            // optInt converts numeric strings.
            if (result == 1) {
                channelManager.notifySuccess(t);
            } else {
                channelManager.notifyFailure(t);
            }
        } catch (JSONException e) {
            new DHException(e).log();
            channelManager.notifyFailure(t);
        }
    }

    @Override
    public final void onFailure(Throwable t, int errorNo, String strMsg) {
        super.onFailure(t, errorNo, strMsg);
        // String.valueOf turns a null throwable, as in the offline path, into the text "null".
        channelManager.notifyFailure("Throwable: " + String.valueOf(t) + ", "
                + "errorNo: " + errorNo + ", strMsg: " + strMsg);
    }
}
