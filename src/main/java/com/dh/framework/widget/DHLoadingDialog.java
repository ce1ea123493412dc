/*
 * Progress dialog tied to an activity and not cancelable unless changed. showDialog skips a
 * finishing activity or an already-open dialog, and dismissDialog skips a closed one.
 */
package com.dh.framework.widget;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 加载中对话框（无布局资源）
 */
public class DHLoadingDialog extends ProgressDialog {

	private final Activity mActivity;

	public DHLoadingDialog(Activity activity) {
		super(activity);
		mActivity = activity;
		setCancelable(false);
	}

	public void showDialog() {
		if (!mActivity.isFinishing() && !isShowing()) {
			show();
		}
	}

	public void dismissDialog() {
		if (isShowing()) {
			dismiss();
		}
	}
}
