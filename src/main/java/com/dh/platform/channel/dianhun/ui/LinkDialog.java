package com.dh.platform.channel.dianhun.ui;

import android.content.Context;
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
 * 账号绑定页面: the page's bindAccountResult gives (requestCode, 0, login JSON); closing it gives a failure
 */
public class LinkDialog extends DHPlatformBaseDialog implements JsInteraction {

	private boolean reported = false;

	public static LinkDialog newInstance(String url) {
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		LinkDialog dialog = new LinkDialog();
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return createWebView(mCtx, getArguments().getString("url"), this);
	}

	@Override
	public void onJsResult(int resultCode, String result) {
		reported = true;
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
		if (!reported) {
			callbackFail(mRequestCode, "cancel");
		}
	}

	/** The platform's page with its JS bridge DHDomesticJs as "CDLAndroid" */
	static WebView createWebView(Context context, String url, JsInteraction interaction) {
		WebView webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.addJavascriptInterface(new DHDomesticJs(context, webView, interaction), "CDLAndroid");
		webView.loadUrl(url);
		return webView;
	}
}
