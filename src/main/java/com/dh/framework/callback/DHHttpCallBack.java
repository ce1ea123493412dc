/*
 * Adds an optional loading dialog and failure logging to an HTTP callback: the dialog opens in
 * onStart and closes on success or failure. The no-argument form shows nothing, and the Context
 * form shows a cancelable dialog.
 */
package com.dh.framework.callback;

import android.app.Activity;
import android.content.Context;

import com.dh.framework.widget.DHLoadingDialog;
import com.dh.logsdk.log.Log;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 网络请求回调，传入Activity时可在请求期间显示加载框
 */
public class DHHttpCallBack<T> extends AjaxCallBack<T> {

	private final Context mContext;
	private final boolean mShowLoading;
	private final boolean mCancelable;
	private DHLoadingDialog mLoadingDialog = null;

	public DHHttpCallBack() {
		this(null, false, false);
	}

	public DHHttpCallBack(Context context) {
		this(context, true, true);
	}

	public DHHttpCallBack(Context context, boolean showLoading, boolean cancelable) {
		mContext = context;
		mShowLoading = showLoading;
		mCancelable = cancelable;
	}

	@Override
	public void onStart() {
		super.onStart();
		// A non-Activity context, or none, skips the dialog even when showLoading is true, since
		// DHLoadingDialog needs an Activity.
		if (mShowLoading && mContext instanceof Activity) {
			mLoadingDialog = new DHLoadingDialog((Activity) mContext);
			mLoadingDialog.setCancelable(mCancelable);
			mLoadingDialog.showDialog();
		}
	}

	@Override
	public void onSuccess(T t) {
		super.onSuccess(t);
		dismissLoading();
	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {
		super.onFailure(t, errorNo, strMsg);
		dismissLoading();
		Log.e("http failure, errorNo: " + errorNo + ", strMsg: " + strMsg);
	}

	private void dismissLoading() {
		// Clearing the field makes a second dismiss, or a finish with no dialog open, do nothing.
		if (mLoadingDialog != null) {
			mLoadingDialog.dismissDialog();
			mLoadingDialog = null;
		}
	}
}
