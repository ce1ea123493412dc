/*
 * Dialog fragment that shows a page in a WebView with DHDomesticJs bound as "CDLAndroid", and
 * turns the page's result, or a cancel, into a callback to the caller.
 */
package com.dh.platform.channel.dianhun.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dh.platform.channel.dianhun.DHDomesticJs;
import com.dh.platform.js.JsInteraction;
import com.dh.platform.widget.DHPlatformBaseDialog;

/**
 * 平台网页对话框 (账号绑定): the page's bindAccountResult gives (requestCode, 0, login JSON); closing it gives a failure
 */
public class LinkDialog extends DHPlatformBaseDialog implements JsInteraction {

	public static LinkDialog newInstance(String url) {
		// The URL travels in the arguments Bundle so it survives the fragment being recreated.
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		LinkDialog dialog = new LinkDialog();
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(mCtx);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.addJavascriptInterface(new DHDomesticJs(mCtx, webView, this), "CDLAndroid");
		webView.loadUrl(getArguments().getString("url"));
		return webView;
	}

	@Override
	public void onJsResult(int resultCode, String result) {
		// Code 0 reports success with the JSON and any other code reports a failure; both paths
		// close the dialog.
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
		// A back press or an outside tap ends here, reported as the failure "cancel".
		callbackFail(mRequestCode, "cancel");
	}
}
