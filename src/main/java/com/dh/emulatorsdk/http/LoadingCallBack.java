/*
 * Shows a LoadingDialog while a FinalHttp request runs and hides it when the request succeeds or
 * fails.
 */
package com.dh.emulatorsdk.http;

import android.content.Context;
import android.util.Log;

import com.dh.paysdk.dialog.LoadingDialog;

import net.tsz.afinal.http.AjaxCallBack;

public final class LoadingCallBack extends AjaxCallBack {

	private static final String TAG = "HttpCallBack";
	private LoadingDialog dialog = null;
	@SuppressWarnings("unused")
	private Context context;

	public LoadingCallBack(Context context) {
		dialog = new LoadingDialog(context);
	}
	
    @Override
    public final void onStart() {
        super.onStart();
        // 请求request之前,建议在此方法做一些初始化操作(如:弹出一个ProgressDialog等.)
        if(dialog != null){
            dialog.showLoading();
        }
    }

	@Override
	public final void onSuccess(Object object) {
		// Passes the result on as a String, so any other result type throws ClassCastException
		// here, before the dialog is hidden.
		super.onSuccess((String) object);
		if (dialog != null) {
			dialog.hideLoading();
		}
	}

	@Override
	public final void onFailure(Throwable throwable, int errorNo, String strMsg) {
		super.onFailure(throwable, errorNo, strMsg);
		if(dialog != null){
            dialog.hideLoading();
        }
		// Failures are also written to the Android log with their message and code.
		Log.e(TAG, "strMsg -->>" + strMsg + "" + "  errorno" + errorNo);
	}

}
