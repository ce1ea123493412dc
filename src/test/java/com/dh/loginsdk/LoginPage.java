package com.dh.loginsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.webkit.WebView;

import com.dh.TestSupport;
import com.dh.loginsdk.entities.LoginReturn;
import com.dh.loginsdk.listener.LoginListening;
import com.dh.loginsdk.web.javascript.JavaScriptInterface;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login page's part under Robolectric: the dialog's WebView, its CDLAndroid bridge and its URLs. */
public final class LoginPage {

	/** Keeps what the login listener was given. */
	static class Got extends LoginListening {
		LoginReturn success;
		int code;
		String msg;

		@Override
		public void OnSuccess(LoginReturn result) {
			success = result;
		}

		@Override
		public void OnFailure(int code, String message) {
			this.code = code;
			msg = message;
		}
	}

	public final Dialog dialog;
	final WebView webView;

	private LoginPage(Dialog dialog) {
		this.dialog = dialog;
		webView = dialog.findViewById(id("webview"));
	}

	/** Opens the login as the dianhun channel does (its app id set) and returns the page. */
	static LoginPage open(Activity activity, int appId, LoginListening listener) {
		// The app id is set on the shared config before opening, and stays set for later calls.
		DHLoginSDKHelper.getInstance().getLoginSDKConfig().setAppId(appId);
		DHLoginSDKHelper.getInstance().OpenLogin(activity, listener);
		// Lets the posted dialog show before the latest dialog is read.
		TestSupport.idle();
		return shown();
	}

	public static LoginPage shown() {
		// The most recently created dialog, which is the login only if nothing else was shown
		// after it.
		return new LoginPage(ShadowDialog.getLatestDialog());
	}

	static int id(String name) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id",
				RuntimeEnvironment.getApplication().getPackageName());
	}

	public JavaScriptInterface js() {
		return (JavaScriptInterface) shadowOf(webView).getJavascriptInterface("CDLAndroid");
	}

	/** The page navigating to url: true when the dialog took it over. */
	public boolean navigate(String url) {
		// Calls the client directly. When it returns false nothing is actually loaded.
		boolean taken = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
		TestSupport.idle();
		return taken;
	}

	String lastUrl() {
		return shadowOf(webView).getLastLoadedUrl();
	}

	/** Waits for Java to call the page's function (a javascript: URL starting with call). */
	String awaitCall(String call) throws InterruptedException {
		// 250 tries of 20 ms each, about 5 seconds.
		for (int i = 0; i < 250; i++) {
			TestSupport.idle();
			// Only the last loaded URL is checked, so a later load hides an earlier call.
			if (lastUrl() != null && lastUrl().startsWith("javascript:" + call)) {
				return lastUrl();
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no " + call + ", last url " + lastUrl());
	}

	public static String callback(String mod, String query) {
		return "http://account.portal.example/oauth/loginSDK.aspx?mod=" + mod + "&" + query;
	}

	/** Installs a companion app and binds its sign-in service stand-in for the given action. */
	static void installService(String pkg, int versionCode, String action, IBinder service) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		// The SDK checks versionCode to decide whether a companion app is usable.
		info.versionCode = versionCode;
		info.versionName = String.valueOf(versionCode);
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		// A null action installs the package without a service.
		if (action != null) {
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
					new Intent(action).setPackage(pkg), new ComponentName(pkg, action), service);
		}
	}

	static void assertCall(String url, String... parts) {
		for (String part : parts) {
			assertTrue(url + " lacks " + part, url.contains(part));
		}
	}
}
