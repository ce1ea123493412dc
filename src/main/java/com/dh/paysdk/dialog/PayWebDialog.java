/*
 * Shows a full-screen dialog with a WebView for a payment page, loaded by GET or by a form POST.
 * Each navigation inside the page goes to urlFilter first, which can stop the load. The back key
 * and the back image step back through page history; once no history is left they fall through to
 * the same close check as the close image, which asks closeListener with the current url.
 */
package com.dh.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dh.compat.CompatResourceUtils;
import com.dh.loginsdk.web.UrlFilter;
import com.dh.logsdk.log.Log;

import java.nio.charset.StandardCharsets;

/**
 * 收银台页面对话框：导航先交给urlFilter拦截；关闭键或无可后退页面时的返回键先问closeListener
 */
public class PayWebDialog {

    private final Dialog dialog;
    private final WebView webView;
    private final UrlFilter urlFilter;
    /**
     * Optional and can be swapped at any time; null means close without asking.
     */
    private CloseUrlFilter closeListener;

    @SuppressLint("SetJavaScriptEnabled")
    public PayWebDialog(Activity activity, UrlFilter urlFilter, int themeResId, boolean hasHead) {
        this.urlFilter = urlFilter;
        dialog = new Dialog(activity, themeResId);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(CompatResourceUtils.getLayout("dh_pay_web_dialog", activity));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // hasHead false hides the top bar with GONE, so it takes no space.
        dialog.findViewById(CompatResourceUtils.getId("layout_top", activity))
                .setVisibility(hasHead ? View.VISIBLE : View.GONE);

        webView = (WebView) dialog.findViewById(CompatResourceUtils.getId("webview", activity));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("shouldOverrideUrlLoading: " + url);
                // Returning true stops the WebView from loading the url; with a null url or no
                // filter every link loads normally.
                return url != null && PayWebDialog.this.urlFilter != null
                        && PayWebDialog.this.urlFilter.shouldIntercept(url);
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                // Acts on release only but consumes both press and release, so the Dialog's own
                // back handling never runs and one press steps back once.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    goBack();
                }
                return true;
            }
        });
        dialog.findViewById(CompatResourceUtils.getId("img_goback", activity)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack();
                    }
                });
        dialog.findViewById(CompatResourceUtils.getId("img_close", activity)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                    }
                });
    }

    public void setCloseListener(CloseUrlFilter closeListener) {
        this.closeListener = closeListener;
    }

    public void loadUrl(String url) throws Exception {
        Log.d("pay webview url " + url);
        webView.loadUrl(url);
    }

    /**
     * 在页面中以表单POST打开url
     */
    public void loadUrlWithParams(String url, FormParams params) throws Exception {
        // Sends the getParamString text as UTF-8 bytes; WebView loads a url that is not a network
        // url with loadUrl instead and drops the data.
        webView.postUrl(url, params.getParamString().getBytes(StandardCharsets.UTF_8));
    }

    public void showDialog() {
        // A second call while the dialog is shown does nothing.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * With history cleared, canGoBack is false, so the next back goes straight to the close check.
     */
    public void clearHistory() {
        webView.clearHistory();
    }

    /**
     * 直接关闭，不询问closeListener
     */
    public void hideDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void goBack() {
        // Example: three pages deep, two backs return to the first page and the third asks
        // closeListener.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            close();
        }
    }

    private void close() {
        // The listener gets the current url, so it can allow closing only on some pages; false
        // keeps the dialog open.
        if (closeListener == null || closeListener.shouldClose(webView.getUrl())) {
            hideDialog();
        }
    }
}
