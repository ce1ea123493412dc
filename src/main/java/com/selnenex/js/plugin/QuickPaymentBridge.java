/*
 * Exposes a payment entry point to JavaScript in a WebView and reports payment results back into
 * the page. quickPayment hops to the UI thread, reads metadata flags for test mode and log
 * printing, and starts a payment with the page's pay info. The pay callback pushes the result into
 * the page by loading a javascript: URL that calls onDHSDKResult with the escaped result.
 * webViewLoad is the single path for every load and skips it when there is no network.
 */
package com.selnenex.js.plugin;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.paysdk.DHPaySDKHelper;
import com.selnenex.js.DHJSHelper;
import com.selnenex.js.plugin.base.IDHJS;

public final class QuickPaymentBridge implements IDHJS {
    Activity activity;
    private WebView webView;

    public QuickPaymentBridge(Activity activity,WebView webView) {
        this.activity = activity;
        this.webView= webView;
    }

    /**
     * Loads a URL or javascript: script into the bound WebView; does nothing when the WebView is
     * null, shows a toast instead when offline, and logs any exception rather than letting it
     * reach the caller, here the pay callback.
     */
    public final void webViewLoad(String url) {
        try {
            if (webView != null) {
                if (DHDeviceUtils.isNetConnected(activity)) {
                    webView.loadUrl(url);
                } else {
                    DHUIHelper.ShowToast(activity,"当前状态为无网络状态，请检查网络设置");
                }
            }
        } catch (Exception e) {
            new DHException(e).log();
        }
    }

    private static String buildJsCall(String name, String result) {
        return "javascript:" + name + "('" + result + "')";
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are replaced first so the backslashes added for quotes and line breaks are
        // not doubled again; for example it's becomes it\'s.
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    /**
     * Escaping keeps a quote or newline in the result from ending the string literal early; a null
     * result becomes the text null inside the quotes.
     */
    private String buildResultScript(String result) {
        return "javascript:onDHSDKResult('" + escapeJs(result) + "')";
    }
    @JavascriptInterface
    @Override
    public final void quickPayment(final String payInfo) {
        // Methods marked @JavascriptInterface are called on a WebView background thread, so the
        // payment work is posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // Both flags are read again on each call, so a payment always uses the current
                // "dh_eng" and "dh_log" metadata values.
                boolean isDebug = DHMetaDataUtils.getBoolean(activity, "dh_eng");
                Log.setPrint(DHMetaDataUtils.getBoolean(activity, "dh_log"));
                DHPaySDKHelper.getInstance().setSDKTest(isDebug);
                DHPaySDKHelper.getInstance().pay(activity, payInfo, new IDHSDKCallback() {
                    @Override
                    public final void onDHSDKResult(int requestCode, int resultCode, String result) {
                        Log.d("result:" + result);
                        // request code 2: payment
                        if (requestCode == 2) {
                            // Only success and results containing "user cancel" reach the page;
                            // other failures, and every other request code, are only logged.
                            if (resultCode == 0) {
                                webViewLoad(buildResultScript(result));
                            } else {
                                if (result.contains("user cancel")) {
                                    webViewLoad(buildResultScript(result));
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Annotated so a page script calling toString on the injected object gets JS_NAME back.
     */
    @JavascriptInterface
    @Override
    public final String toString() {
        return DHJSHelper.JS_NAME;
    }

}
