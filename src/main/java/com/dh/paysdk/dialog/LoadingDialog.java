/*
 * Loading dialog built on DHLoadingDialog; the constructor casts the context to Activity, so any
 * other Context throws ClassCastException.
 */
package com.dh.paysdk.dialog;

import android.app.Activity;
import android.content.Context;

import com.dh.framework.widget.DHLoadingDialog;

/**
 * 请求进行中的加载对话框，context须为Activity
 */
public class LoadingDialog extends DHLoadingDialog {

    public LoadingDialog(Context context) {
        super((Activity) context);
    }

    public void showLoading() {
        showDialog();
    }

    public void hideLoading() {
        dismissDialog();
    }
}
