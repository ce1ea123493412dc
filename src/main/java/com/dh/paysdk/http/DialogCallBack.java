/*
 * HTTP callback that shows a loading dialog when a request starts and hides it on success or
 * failure. With the no-argument constructor there is no dialog, and failures are only logged.
 * Subclasses override handleSuccess and call super to keep the hide step.
 */
package com.dh.paysdk.http;

import android.content.Context;
import android.util.Log;

import com.dh.paysdk.dialog.LoadingDialog;

import net.tsz.afinal.http.AjaxCallBack;

public class DialogCallBack extends AjaxCallBack<String> {
    private static final String TAG = "HttpCallBack";
    private Context context;
    // loading dialog
    private LoadingDialog dialog = null;

    public DialogCallBack() {

    }

    public DialogCallBack(Context context) {
        dialog = new LoadingDialog(context);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (dialog != null) {
            dialog.showLoading();
        }
    }

    @Override
    public void onSuccess(String t) {
        // Delegating to handleSuccess means an override of that method still hides the dialog when
        // it calls super.
        handleSuccess(t);
    }

    public void handleSuccess(String t) {
        super.onSuccess(t);
        if (dialog != null) {
            dialog.hideLoading();
        }
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg) {
        super.onFailure(t, errorNo, strMsg);
        //发生网络错误处理...
        if (dialog != null) {
            dialog.hideLoading();
        }
        Log.e(TAG, "strMsg -->>" + strMsg + "  errorno" + errorNo);
    }

}
