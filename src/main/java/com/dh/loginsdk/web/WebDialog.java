/*
 * Shows web pages in a full-screen, title-less Dialog whose views come from the
 * dh_login_dialog_login_webview layout, looked up by name through CompatResourceUtils. Every
 * constructor except the empty one calls initDialog, which builds the dialog, wires the WebView,
 * its clients, the key listener and the header buttons, and exposes a JavaScriptInterface to
 * pages. Some constructors then load a URL or set the header's visibility. Navigation to a URL the
 * UrlFilter claims is blocked, and it also closes the dialog when closeWhenOverride is set. Load
 * errors swap in an error view whose reload button retries currentUrl, and each close path ends in
 * the CloseListener.
 */
package com.dh.loginsdk.web;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dh.compat.CompatResourceUtils;
import com.dh.loginsdk.utils.DeviceInfoUtils;
import com.dh.loginsdk.utils.UIHelper;
import com.dh.loginsdk.web.javascript.JavaScriptInterface;
import com.dh.logsdk.log.Log;

import org.apache.http.util.EncodingUtils;

public class WebDialog {
	private static String host = "10.0.2.2";

	private static String defaultPort = "30014";
	private static String backupPort = "40014";

	private static String onlinePlayerUrl = "http://" + host + ":" + defaultPort + "/OnlinePlayer";
	private static String backupOnlinePlayerUrl = "http://" + host + ":" + backupPort + "/OnlinePlayer";
	private static String sessionUrl = "http://" + host + ":" + defaultPort + "/Session";
	private static String backupSessionUrl = "http://" + host + ":" + backupPort + "/Session";
	/**
	 * 登录页面url
	 */
	private static String loginPageUrl = "https://sdk2.login.vendor.example/sdk3/index.html";

	Context context;
	private Dialog dialog;
	WebView webView;
	private TextView headerText;
	ProgressBar progressBar;
	/**
	 * When true, reaching a URL the filter intercepts also closes the dialog. It starts false, so
	 * interception only blocks the load, and only setCloseWhenOverride changes it.
	 */
	boolean closeWhenOverride = false;
	private View noDataView;
	/**
	 * Starts as null, because webUrl has not been assigned yet when this initializer runs.
	 * onReceivedError later sets it to the failing URL, so the reload button retries that page.
	 */
	String currentUrl = this.webUrl;
	/**
	 * Consulted in shouldOverrideUrlLoading and onPageStarted; null means no URL is intercepted.
	 */
	UrlFilter urlFilter;

	private String webUrl;
	private CloseListener closeListener;
	private boolean keepOpen;

	private WebDialog(Context context) {
		this.context = context;
		initDialog(CompatResourceUtils.getStyle("dh_login_CustomDialogAnim", this.context));
	}

	/**
	 * Loads webUrl right after initDialog, so the page starts loading before showDialog is called.
	 * It also enables remote WebView debugging for debuggable apps, a process-wide setting.
	 */
	private WebDialog(Context context, String webUrl, UrlFilter urlFilter, int theme) {
		this.urlFilter = urlFilter;
		this.context = context;
		this.webUrl = webUrl;

		initDialog(theme);
		webView.loadUrl(this.webUrl);
		WebView.setWebContentsDebuggingEnabled(isDebuggable(context));

	}

	private WebDialog(Context context, UrlFilter urlFilter) {
		this.urlFilter = urlFilter;
		this.context = context;
		initDialog(CompatResourceUtils.getStyle("dh_login_CustomDialogAnim", this.context));
	}

	private WebDialog(Context context, UrlFilter urlFilter, int theme, boolean isHasHead) {
		this.urlFilter = urlFilter;
		this.context = context;
		initDialog(theme);
		setHeadVisible(isHasHead);
	}

	/**
	 * Uses GONE rather than INVISIBLE, so the hidden layout_top takes no space and the web content
	 * can fill it.
	 */
	public final void setHeadVisible(boolean isHasHead) {
		if (isHasHead) {
			dialog.findViewById(CompatResourceUtils.getId("layout_top", context)).setVisibility(View.VISIBLE);
		} else {
			dialog.findViewById(CompatResourceUtils.getId("layout_top", context)).setVisibility(View.GONE);
		}
	}

	private WebDialog(Context context, String webUrl) {
		this.context = context;
		this.webUrl = webUrl;
		initDialog(CompatResourceUtils.getStyle("dh_login_CustomDialogAnim", this.context));
		webView.loadUrl(this.webUrl);
	}

	/**
	 * The only public constructor that builds a dialog: it uses the default animated style, loads
	 * no initial URL and hides the header, so a page must then be loaded with loadUrl.
	 */
	public WebDialog(Context context, UrlFilter urlFilter, boolean flag) {
		this.urlFilter = urlFilter;
		this.context = context;
		initDialog(CompatResourceUtils.getStyle("dh_login_CustomDialogAnim", this.context));
		setHeadVisible(false);
	}

	/**
	 * Leaves dialog and webView null, so the null-guarded methods do nothing and loadUrl throws
	 * its "webView is null" exception.
	 */
	public WebDialog() {
	}

	/**
	 * Shows exactly one of the error view and the WebView, never both.
	 */
	private void setErrorPageVisible(boolean shouldShowErrorPage) {
		noDataView.setVisibility(shouldShowErrorPage ? View.VISIBLE : View.GONE);
		webView.setVisibility(shouldShowErrorPage ? View.GONE : View.VISIBLE);
		Log.d("shouldShowErrorPage:" + shouldShowErrorPage);
	}

	private void reloadUrl(WebView view, String url) {
		Log.d("reloadUrl:" + url);
		view.loadUrl(url);
	}

	@SuppressWarnings("deprecation")
	private void initDialog(int theme) {
		dialog = new Dialog(context, theme);
		// requestWindowFeature must run before setContentView below; the reverse order throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Match-parent on both axes makes the dialog fill the screen. These attributes take effect
		// only through setAttributes below.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;

		// Hides the status and navigation bars. IMMERSIVE keeps them hidden until the user swipes
		// from an edge, and the LAYOUT flags keep the content from being resized when they
		// reappear.
		int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_IMMERSIVE;

		window.getDecorView().setSystemUiVisibility(uiOptions);
		window.setAttributes(lp);
		dialog.setContentView(CompatResourceUtils.getLayout("dh_login_dialog_login_webview", context));

		// Views are found by resource name, so the layout is expected to contain pb_loading,
		// nodata_view (holding reload_btn and close_btn), webview, img_close, img_goback and
		// header_tv.
		progressBar = (ProgressBar) dialog.findViewById(CompatResourceUtils.getId("pb_loading", context));
		noDataView = dialog.findViewById(CompatResourceUtils.getId("nodata_view", context));
		noDataView.findViewById(CompatResourceUtils.getId("reload_btn", context)).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						// With no network, a toast is shown instead of retrying. With a null
						// context, the reload is attempted anyway.
						if (context != null && !DeviceInfoUtils.isNetworkAvailable(context)) {
							UIHelper.ShowToast(context, "当前状态为无网络状态，请检查网络设置");
						} else {
							reloadUrl(webView, currentUrl);
						}
					}
				});

		noDataView.findViewById(CompatResourceUtils.getId("close_btn", context)).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						dismissDialog(false);
					}
				});

		webView = (WebView) dialog.findViewById(CompatResourceUtils.getId("webview", context));
		configureWebView(webView);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				String log = "errorCode:" + errorCode + ", desc:" + description + ", failingUrl:" + failingUrl;
				progressBar.setVisibility(View.GONE);
				// Remembering the failing URL lets the reload button retry the page that broke,
				// not the first page loaded.
				currentUrl = failingUrl;
				setErrorPageVisible(true);
				Log.d("onReceiveError: " + log);
			}

			@Override
			public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				Log.d("onReceiveSSLError: " + error);
				// cancel() stops the load instead of proceeding past the certificate problem.
				handler.cancel();
			}

			@Override
			public final boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("shouldOverrideUrlLoading: " + url);

				// Returning true keeps the WebView from navigating, so a tap while offline stays
				// on the current page.
				if (context != null && !DeviceInfoUtils.isNetworkAvailable(context)) {
					UIHelper.ShowToast(context, "当前状态为无网络状态，请检查网络设置");
					return true;
				} else {
					// An intercepted URL is never loaded. The filter decides which URLs those are,
					// and closeWhenOverride decides whether the dialog also closes.
					if (url != null && urlFilter != null && urlFilter.shouldIntercept(url)) {
						if (closeWhenOverride) {
							dismissDialog(false);
						}
						return true;
					}
				}
				return false;
			}

			@Override
			public final void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.v("onPageStarted --->>> " + url);
				// Repeats the filter check for loads that skip shouldOverrideUrlLoading, such as
				// those started by loadUrl. Here the load is not stopped; the progress bar just
				// stays hidden and the dialog closes if closeWhenOverride is set.
				if (url != null && urlFilter != null && urlFilter.shouldIntercept(url)) {
					if (closeWhenOverride) {
						dismissDialog(false);
					}

				} else {
					super.onPageStarted(view, url, favicon);
					progressBar.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public final void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.v("onPageFinished --->>> " + url);
				Log.d("ssl:" + view.getCertificate());
				progressBar.setVisibility(View.GONE);

			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// Shows the alert text as a toast. Returning false leaves the alert to the
				// WebView's default handling as well.
				UIHelper.ShowToast(context, message);

				return false;
			}

			@Override
			public final boolean onConsoleMessage(ConsoleMessage cm) {
				Log.d("onConsoleMessage, msg:" + cm.message() + ", lineNumber: " + cm.lineNumber()
						+ ", sourceId: " + cm.sourceId());
				return super.onConsoleMessage(cm);
			}

		});

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Acting only on ACTION_UP handles each press once. Consuming the up event stops
				// the Dialog's own back handling, so the back key walks the page history before
				// closing.
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
					if (webView.canGoBack()) {
						webView.goBack();
					} else {
						// Clearing history before closing leaves a reopened dialog with nothing to
						// go back to.
						clearHistory();
						closeDialog(false);
					}
					return true;
				} else {
					return false;
				}
			}
		});

		// Closes regardless of page history and reports false.
		dialog.findViewById(CompatResourceUtils.getId("img_close", context)).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public final void onClick(View v) {
						clearHistory();
						closeDialog(false);
					}
				});

		// Uses the same back-or-close logic as the back key.
		dialog.findViewById(CompatResourceUtils.getId("img_goback", context)).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public final void onClick(View v) {
						if (webView.canGoBack()) {
							webView.goBack();
						} else {
							clearHistory();
							closeDialog(false);
						}

					}
				});

		headerText = (TextView) dialog.findViewById(CompatResourceUtils.getId("header_tv", context));

		// Every page loaded in this WebView, from any origin, can reach this object as
		// window.CDLAndroid.
		JavaScriptInterface jsInterface = new JavaScriptInterface(context);
		addJavascriptInterface(jsInterface, "CDLAndroid");

	}

	@SuppressLint({ "InlinedApi", "SetJavaScriptEnabled" })
	private static void configureWebView(WebView webView) {
		webView.setBackgroundColor(1);
		// The debugging flag is process-wide, so it follows the app's debuggable flag.
		WebView.setWebContentsDebuggingEnabled(isDebuggable(webView.getContext()));
		webView.requestFocus();
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		// LOAD_NO_CACHE makes each load go to the network rather than the HTTP cache.
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	/**
	 * True only when the app was built debuggable; false for a null context or null
	 * ApplicationInfo.
	 */
	private static boolean isDebuggable(Context context) {
		return context != null && context.getApplicationInfo() != null
				&& (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public final Dialog getDialog() {
		return dialog;
	}

	/**
	 * Stores webUrl even when it then throws, so the field can change without any page loading.
	 */
	public final void loadUrl(String webUrl) throws Exception {
		this.webUrl = webUrl;
		if (webView != null) {
			Log.d("webview  url  " + webUrl);
			webView.loadUrl(webUrl);
		} else {
			throw new Exception("webView is null");
		}
	}

	/**
	 * Posts postData, URL-encoded by toEncodedString, to webUrl, and throws like loadUrl when
	 * there is no WebView.
	 */
	private void postUrl(String webUrl, UrlParams postData) throws Exception {
		if (webView != null) {
			String postDataStr = postData.toEncodedString();
			byte[] postDataByte = EncodingUtils.getBytes(postDataStr, "base64");
			webView.postUrl(webUrl, postDataByte);
		} else {
			throw new Exception("webView is null");
		}
	}

	/**
	 * Does nothing without a WebView. An object added after a page has loaded becomes visible to
	 * JavaScript only after the next load.
	 */
	public final void addJavascriptInterface(Object object, String name) {
		if (webView != null) {
			webView.addJavascriptInterface(object, name);
		}
	}

	/**
	 * Downloads started in the page go to BrowserDownloadListener, which opens them with an
	 * ACTION_VIEW intent.
	 */
	private void setDownloadHandler(Context context) {
		if (webView != null) {
			webView.setDownloadListener(new BrowserDownloadListener(context));
		}
	}

	public final void clearHistory() {
		if (webView != null) {
			webView.clearHistory();
		} else {
			Log.d("tryClearHistory", "webView is null");
		}
	}

	/**
	 * Dismisses only a showing dialog, but notifies the listener on every call, so onDialogClosed
	 * can arrive more than once.
	 */
	public final void closeDialog(boolean result) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (closeListener != null) {
			closeListener.onDialogClosed(result);
		}
	}

	/**
	 * Behaves as closeDialog(false).
	 */
	public final void dismissDialog(boolean flag) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (closeListener != null) {
			closeListener.onDialogClosed(false);
		}
	}

	/**
	 * Skips an already visible dialog, so repeated calls do not show it twice.
	 */
	public final void showDialog() {

		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	@SuppressWarnings("unused")
	private boolean isCloseWhenOverride() {
		return closeWhenOverride;
	}

	/**
	 * The only setter of closeWhenOverride.
	 */
	private void setCloseWhenOverride(boolean closeWhenOverride) {
		this.closeWhenOverride = closeWhenOverride;
	}

	@SuppressWarnings("unused")
	private CloseListener getCloseListener() {
		return closeListener;
	}

	/**
	 * Replaces any earlier listener; null turns notifications off.
	 */
	public final void setCloseListener(CloseListener webCloseListener) {
		this.closeListener = webCloseListener;
	}

	@SuppressWarnings("unused")
	private void setTitleRes(int resId) {

		if (headerText != null) {
			headerText.setText(resId);
		}
	}

	/**
	 * Does nothing when header_tv was not found or the dialog was never built.
	 */
	public final void setTitle(String title) {

		if (headerText != null) {
			headerText.setText(title);
		}
	}
}
