/*
 * Holds a single KD AuthManager for the SDK. addJS exposes the manager's JavaScript interface to
 * the login WebDialog under the name CKDAndroid, authorise runs KD authorisation and posts the
 * result to the SDK login handler, and destroy drops the manager so the next call builds a new
 * one. Both entry points first check the app id from the SDK config and report -1103 to the
 * SDK-level listener when it is not positive.
 */
package com.dh.loginsdk.login;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dh.framework.utils.DHUIHelper;
import com.dh.loginsdk.DHLoginSDKHelper;
import com.dh.loginsdk.entities.LoginReturn;
import com.dh.loginsdk.entities.LoginSDKConfig;
import com.dh.loginsdk.entities.LoginType;
import com.dh.loginsdk.listener.LoginListening;
import com.dh.loginsdk.web.WebDialog;
import com.dh.logsdk.log.Log;
import com.dh.m3g.auth.AuthManager;
import com.dh.m3g.auth.OnAuthResultListener;

public class KDLoginHelper {
	private static KDLoginHelper instance = null;
	private AuthManager authManager;
	/**
	 * The instance is created lazily on the first call and shared from then on.
	 */
	public static KDLoginHelper getInstance() {
		if (instance == null)
			instance = new KDLoginHelper();
		return instance;
	}

	/**
	 * Only the first context and appId are used; later calls reuse the manager until destroy
	 * clears it.
	 */
	private void initAuthManager(Context context, String appId) {
		if (authManager == null) {
			authManager = AuthManager.initInstance(context, appId,
					context.getPackageName());
		}
	}

	public void addJS(Context context, WebDialog webView) {

		LoginSDKConfig config = DHLoginSDKHelper.getInstance()
				.getLoginSDKConfig();
		LoginListening callbackListener = DHLoginSDKHelper.getInstance()
				.getLoginListening();
		if (config.getAppId() <= 0) {
			Log.e("appId not setting");
			if (callbackListener != null) {
				callbackListener
						.OnFailure(-1103,
								"appId  is not setting");
			}
		} else {
			if (webView != null && context != null) {
				initAuthManager(context,
						String.valueOf(config.getAppId()));
				if (authManager != null) {
					webView.addJavascriptInterface(
							authManager.getKDJavaScriptInterface(),
							"CKDAndroid");
				}
			}
		}

	}

	/**
	 * A result above zero posts what 5 with a LoginReturn typed LoginType_Kd. Zero or below posts
	 * what 6 with -1104 in arg1, e.g. resultCode -2 gives "kd login fail errCode:-2". Without a
	 * handler the result is only logged. A toast appears for every result.
	 */
	public void authorise(final Context context) {
		LoginSDKConfig config = DHLoginSDKHelper.getInstance()
				.getLoginSDKConfig();
		LoginListening callbackListener = DHLoginSDKHelper.getInstance()
				.getLoginListening();
		final Handler mainHandler = DHLoginSDKHelper.getInstance()
				.getLoginHandler();
		if (config.getAppId() <= 0) {
			Log.e("appId is not setting");
			if (callbackListener != null) {
				callbackListener
						.OnFailure(-1103,
								"appId is not setting");
			}
		} else {
			initAuthManager(context, String.valueOf(config.getAppId()));
			authManager.authorise(new OnAuthResultListener() {

				@Override
				public void onAuthResult(int authResult, String userId,
						String userName, String token) {
					handleAuthResult(authResult, userId, userName, token);

				}

				private void handleAuthResult(final int resultCode, final String userId,
						final String userName, final String token) {
					DHUIHelper.ShowToast(context, "kd callback result : "
							+ resultCode + " uid:" + userId);
					Log.d("kd callback result : "
							+ resultCode + " uid:" + userId);
					if (resultCode > 0 && mainHandler != null) {
						LoginReturn bean = new LoginReturn();
						bean.setUid(userId);
						bean.setUsername(userName);
						bean.setToken(token);
						bean.setLoginType(LoginType.LoginType_Kd);
						Message msg = mainHandler
								.obtainMessage(5, bean);
						mainHandler.sendMessage(msg);

					} else if (resultCode <= 0 && mainHandler != null) {

						Message msg = mainHandler
								.obtainMessage(
										6,
										-1104,
										0,
										"kd login fail errCode:"
												+ resultCode);
						mainHandler.sendMessage(msg);
					} else {
						Log.e("kd login fail and no callback ");
					}

				}
			});
		}

	}

	/**
	 * Calls the static AuthManager.destroy, then clears the reference so initAuthManager creates a
	 * new manager next time.
	 */
	public void destroy() {
		if (authManager != null) {
			AuthManager.destroy();
			authManager = null;
		}
	}
}
