/*
 * Shows a full-screen WebView of the URL in the extra dh_web_url, with DHDomesticJs bound as
 * "CDLAndroid". The activity is the JsInteraction but ignores every result.
 */
package com.dh.platform.channel.dianhun;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dh.platform.js.JsInteraction;

/**
 * 用户中心: loads the extra dh_web_url with the platform's JS bridge
 */
public class WebViewActivity extends Activity implements JsInteraction {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A WebViewClient keeps link loads inside this view rather than handing them to a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.addJavascriptInterface(new DHDomesticJs(this, webView, this), "CDLAndroid");
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("dh_web_url"));
	}

	@Override
	public void onJsResult(int resultCode, String result) {
	}
}
