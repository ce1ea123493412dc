package com.dh.platform.channel.dianhun.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dh.platform.js.JsInteraction;
import com.dh.platform.widget.DHPlatformBaseDialog;

/**
 * 实名认证页面: the page reports through realNameAuthResult (DHAntiAddictHelper); closing it gives a failure
 */
public class AntiAddictDialog extends DHPlatformBaseDialog implements JsInteraction {

	public static AntiAddictDialog newInstance(String url) {
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		AntiAddictDialog dialog = new AntiAddictDialog();
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return LinkDialog.createWebView(mCtx, getArguments().getString("url"), this);
	}

	@Override
	public void onJsResult(int resultCode, String result) {
		if (resultCode == 0) {
			callbackOk(mRequestCode, result);
		} else {
			callbackFail(mRequestCode, result);
		}
		dismissDialog();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		callbackFail(mRequestCode, "cancel");
	}
}
