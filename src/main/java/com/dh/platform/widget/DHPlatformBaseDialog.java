/*
 * A DialogFragment base that keeps a request code and an IDHSDKCallback from setDHSDKCallback, and
 * reports results to that callback. callbackOk reports result code 0 and callbackFail reports
 * result code 1. showDialog records the activity it was shown over, and getShowActivity prefers
 * that activity to the attached one. mCtx is set both on attach and in showDialog, so the toast in
 * isForceClose has a context once showing has begun.
 */
package com.dh.platform.widget;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHUIHelper;

/**
 * 平台对话框基类: keeps the caller's callback and reports the dialog's result to it
 */
public abstract class DHPlatformBaseDialog extends DialogFragment {

	protected Context mCtx;
	private Activity mShowActivity;
	private IDHSDKCallback mCallback;
	protected int mRequestCode;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mCtx = context;
	}

	/**
	 * Falls back to getActivity() when the dialog was shown through show() rather than showDialog.
	 */
	public Activity getShowActivity() {
		return mShowActivity != null ? mShowActivity : getActivity();
	}

	public void setDHSDKCallback(int requestCode, IDHSDKCallback callback) {
		mRequestCode = requestCode;
		mCallback = callback;
	}

	public void showDialog(Activity activity, String tag) {
		mShowActivity = activity;
		mCtx = activity;
		show(activity.getFragmentManager(), tag);
	}

	/**
	 * The requestCode argument is what gets reported, not the stored mRequestCode; with no
	 * callback set, the result is dropped.
	 */
	public void callbackOk(int requestCode, String msg) {
		if (mCallback != null) {
			mCallback.onDHSDKResult(requestCode, 0, msg);
		}
	}

	public void callbackFail(int requestCode, String msg) {
		if (mCallback != null) {
			mCallback.onDHSDKResult(requestCode, 1, msg);
		}
	}

	/** A failure is shown and the dialog stays open for another try */
	public void isForceClose(String msg) {
		DHUIHelper.ShowToast(mCtx, msg);
	}

	/**
	 * Skips dismissal when the fragment has no manager; state loss is allowed so that dismissing
	 * after the activity saved its state does not throw.
	 */
	public void dismissDialog() {
		if (getFragmentManager() != null) {
			dismissAllowingStateLoss();
		}
	}
}
