/*
 * Shows the SDK's web login page in a WebDialog and turns what happens in the page into login
 * results. A show call checks the network, binds the TJL manager and the KD JavaScript bridge,
 * loads a page URL and opens the dialog. UrlInterceptor watches navigations for the login callback
 * page, builds a LoginReturn from its query parameters and posts it to the main-thread
 * MessageHandler, which hands it to the LoginListening. Quick TJL, KD and emulator replies go the
 * other way: the handler injects javascript: calls back into the page. Closing the dialog releases
 * both auth helpers and reports a user close unless login succeeded.
 */
package com.dh.loginsdk.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.loginsdk.DHLoginSDKHelper;
import com.dh.loginsdk.db.entities.UserInfo;
import com.dh.loginsdk.entities.LoginReturn;
import com.dh.loginsdk.entities.LoginType;
import com.dh.loginsdk.exception.DHException;
import com.dh.loginsdk.listener.LoginListening;
import com.dh.loginsdk.utils.DeviceInfoUtils;
import com.dh.loginsdk.utils.EntityConverter;
import com.dh.loginsdk.utils.UIHelper;
import com.dh.loginsdk.web.CloseListener;
import com.dh.loginsdk.web.UrlFilter;
import com.dh.loginsdk.web.WebDialog;
import com.dh.logsdk.log.Log;
import com.es.tjl.auth.core.TjlAuthManager;
import com.es.tjl.auth.core.TjlVersionUtils;
import com.es.tjl.auth.exception.TjlException;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

public class DialogLoginHelper {
	/**
	 * Message codes for MessageHandler; TJL and KD results go back into the page as JavaScript,
	 * while MSG_LOGIN_* go to loginListener.
	 */
	private static final int MSG_QUICK_TJL_SUCCESS = 0;
	private static final int MSG_QUICK_TJL_FAILURE = 1;

	private static final int MSG_LOGIN_SUCCESS = 3;
	private static final int MSG_LOGIN_FAILURE = 4;

	/**
	 * The values 5 and 6 match the codes that KDLoginHelper.authorise posts for a KD success and
	 * failure.
	 */
	private static int MSG_QUICK_KD_SUCCESS = 5;
	private static int MSG_QUICK_KD_FAILURE = 6;

	private static int MSG_ONLINE_PLAYER_SUCCESS = 7;
	private static int MSG_ONLINE_PLAYER_FAILURE = 8;
	private static int MSG_SESSION_SUCCESS = 9;
	private static int MSG_SESSION_FAILURE = 10;

	private Activity activity;

	private WebDialog loginDialog;

	private LoginListening loginListener;

	private TjlAuthManager tjlAuthManager;

	/**
	 * The handler field initializer runs before this body, so the handler exists before the dialog
	 * and its callbacks are built.
	 */
	private DialogLoginHelper(Activity activity,
			LoginListening callbackLoginListener) {
		this.activity = activity;
		this.loginListener = callbackLoginListener;
		createDialogIfNeeded();
	}

	public static DialogLoginHelper newInstance(Activity activity,
			LoginListening callbackLoginListener) {
		return new DialogLoginHelper(activity, callbackLoginListener);
	}

	/**
	 * Only swaps the activity and listener; the existing dialog is kept and is not rebuilt for the
	 * new activity.
	 */
	public void setLoginListener(Activity activity, LoginListening callbackLoginListener) {
		this.activity = activity;
		this.loginListener = callbackLoginListener;
	}
	public LoginListening getLoginListener() {
		return loginListener;
	}
	public Handler getHandler(){
		return this.handler;
	}
	/**
	 * Runs on every show or load. If the installed TJL version is below 22, tjlAuthManager keeps
	 * its previous value (null at first), so quickTjlLogin does nothing and getTjlAccounts returns
	 * null.
	 */
	private void bindJsInterface() {
		int tjlVersionCode = TjlVersionUtils.getVersionCode(activity);
		if (tjlVersionCode >= 22) {
			tjlAuthManager = TjlAuthManager.getInstance(activity);
		}
		KDLoginHelper.getInstance().addJS(activity, loginDialog);
	}

	/**
	 * Builds a WebDialog whose URL filter and close listener are the inner classes below; it is
	 * called only from the constructor.
	 */
	private void createDialogIfNeeded() {
		if (isDialogCanRunning() || loginDialog == null) {
			loginDialog = new WebDialog(activity, new UrlInterceptor(), false);
			loginDialog.setCloseListener(new WebDialogCloseListener());
		}
	}

	/**
	 * True only when the activity exists, is not finishing and a dialog is held.
	 */
	public boolean isDialogCanRunning() {
		return (activity != null && !activity.isFinishing() && loginDialog != null);
	}

	public boolean isShowing() {
		if (loginDialog != null) {
			Dialog dialog = loginDialog.getDialog();
			if (dialog != null) {
				return dialog.isShowing();
			}
		}
		return false;
	}

	/**
	 * The reference is cleared even when it was already null, so later show calls do nothing until
	 * a new helper is created.
	 */
	public void closeDialog(boolean isLoginSuccess) {
		if (loginDialog != null) {
			loginDialog.closeDialog(isLoginSuccess);
		}
		loginDialog = null;
	}

	/**
	 * A null activity counts as no network. On failure the user sees a toast and the listener gets
	 * error -1102.
	 */
	private boolean checkNetwork() {
		if (activity != null && DeviceInfoUtils.isNetworkAvailable(activity)) {
			return true;
		}
		UIHelper.ShowToast(activity, "当前状态为无网络状态，请检查网络设置");
		if (loginListener != null) {
			loginListener.OnFailure(-1102,
					"no network");
		}
		return false;

	}

	public void showDialog() {
		showDialog("");
	}

	// 自动拼接
	public void showDialog(String params) {
		try {
			if (loginDialog != null && checkNetwork()) {
				bindJsInterface();
				// DHPLAYER-ES 设备使用单独的登录页面
				if (DeviceInfoUtils.getDeviceModelInfo().contains(
						"DHPLAYER-ES")) {
					loginDialog.loadUrl("https://pages.portal.example/sdk3/index.html");
				} else {
					loginDialog.loadUrl(getLoginPageUrl() + params);
				}
				loginDialog.showDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(e.getMessage());
		}

	}

	/**
	 * With the dh_nologo meta-data flag the page is a fixed no-logo URL chosen by dh_eng.
	 * Otherwise dh_eng picks which key is read from the dh_portAddress preferences, with the same
	 * default page for both keys.
	 */
	private String getLoginPageUrl() {
		boolean isEng = DHMetaDataUtils.getBoolean(activity,
				"dh_eng");
		SharedPreferences portAddress = DHSPUtils.getInstance(activity)
				.getSharedPreferences("dh_portAddress");
		if (!DHMetaDataUtils.getBoolean(activity, "dh_nologo")) {
			return (isEng ? portAddress.getString("un_test_pageurl",
					"https://pages.portal.example/sdk2/index.html")
					: portAddress.getString("un_pageurl",
							"https://pages.portal.example/sdk2/index.html"));
		} else {
			return (isEng ? "http://staging.portal.example/sdk2/indexnologo.html"
					: "https://pages.portal.example/sdk2/indexnologo.html");
		}
	}

	// 自定义url
	public void showDialog(boolean isShowHead, String headText, String url) {
		try {
			if (loginDialog != null && checkNetwork()) {
				bindJsInterface();
				loginDialog.setHeadVisible(isShowHead);
				loginDialog.setTitle(headText);
				loginDialog.loadUrl(url);
				loginDialog.showDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(e.getMessage());
		}

	}

	/**
	 * Loads into the already open dialog without showing it; MessageHandler uses it to run
	 * javascript: calls in the page.
	 */
	public void webViewLoad(String url) {
		try {
			if (loginDialog != null && checkNetwork()) {
				bindJsInterface();
				loginDialog.loadUrl(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(e.getMessage());
		}
	}

	/**
	 * The callback is never called when tjlAuthManager is null. A missing app id or an empty
	 * account fails with -1100, and a TjlException from quickLogin fails with -1101.
	 */
	public void quickTjlLogin(String account, LoginListening callback) {
		if (tjlAuthManager != null) {
			if (DHLoginSDKHelper.getInstance().getLoginSDKConfig().getAppId() <= 0
					|| TextUtils
							.isEmpty("YOUR_APP_HTTP_KEY")|| TextUtils.isEmpty(account)) {
				if (callback != null) {
					callback.OnFailure(-1100, "Quick Login fail,Httpkey or appid is null");
				}
			} else {
				try {
					tjlAuthManager.quickLogin(account, callback);
				} catch (TjlException e) {
					e.printStackTrace();
					if (callback != null) {
						callback.OnFailure(-1101,
								e.getMessage());
					}
				}
			}

		}
	}

	/**
	 * Sends results through the handler so they reach the page on the main thread; on failure
	 * errCode goes into arg1, but the page only gets the message text.
	 */
	public void quickTjlLogin(String account) {
		quickTjlLogin(account, new LoginListening() {
			@Override
			public final void OnSuccess(LoginReturn dataObject) {
				super.OnSuccess(dataObject);
				Log.d(dataObject.getUid() + " -- "
						+ dataObject.getUsername());
				Message msg = handler.obtainMessage(MSG_QUICK_TJL_SUCCESS,
						dataObject);
				handler.sendMessage(msg);
			}

			@Override
			public final void OnFailure(int errCode, String strMsg) {
				super.OnFailure(errCode, strMsg);
				Log.e("err : " + errCode + "  strMsg : "
						+ strMsg);
				Message msg = handler.obtainMessage(MSG_QUICK_TJL_FAILURE,
						errCode, 0, strMsg);
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Returns null when there is no manager, when the manager returns null, or when it throws.
	 */
	public List<String> getTjlAccounts() {
		if (tjlAuthManager != null) {
			List<String> accounts;
			try {
				accounts = tjlAuthManager.getAccounts();
				if (accounts != null) {
					return accounts;
				}
			} catch (TjlException e) {
				e.printStackTrace();
				Log.e(e.getMessage());
			}
		}
		return null;
	}

	/**
	 * Returning true consumes the navigation; false lets the WebDialog load the URL as usual.
	 */
	final class UrlInterceptor implements UrlFilter {
		@Override
		public boolean shouldIntercept(String pageUrl) {
			try {
				String pagePath = null;

				if (!TextUtils.isEmpty(pageUrl)) {
					String trimUrl = pageUrl.trim();
					// Everything before the first '?' is the page path, e.g.
					// "...loginSDK.aspx?mod=callbackGuest&uid=7" gives "...loginSDK.aspx".
					String[] urlParts = trimUrl.split("[?]");
					if (trimUrl.length() > 0 && (urlParts.length > 0)
							&& urlParts[0] != null) {
						pagePath = urlParts[0];
					}
				}
				// 登录回调页面：解析参数并通知登录结果
				if ("http://account.portal.example/oauth/loginSDK.aspx".equals(pagePath)) {
					Map<String, String> pageUrlParams = TjlAuthManager.parseUrlParams(pageUrl);

					String returnMod = pageUrlParams.get("mod");
					String userinfo = pageUrlParams.get("userinfo");
					if (!TextUtils.isEmpty(userinfo)) {
						// Decoded with the one-argument URLDecoder.decode, which uses the platform
						// default charset; the decoded text replaces the raw value before mapping.
						userinfo = URLDecoder.decode(userinfo);
						pageUrlParams.put("userinfo", userinfo);
						Log.d(userinfo);
					}
					// Any other mod value on the callback page falls through and returns false, so
					// the page loads normally.
					if ("callbackLogin".equals(returnMod)
							|| "callbackReg".equals(returnMod)
							|| "callbackGuest".equals(returnMod)
							|| "callbackHistory".equals(returnMod)
							|| "callbackTjl".equals(returnMod)
							|| "callbackBinding".equals(returnMod)
							|| "callbackKd".equals(returnMod)) {
						if (handler != null) {
							LoginReturn loginReturn = EntityConverter
									.mapToEntity(pageUrlParams,
											LoginReturn.class);
							loginReturn.setUserinfo(userinfo);
							// Guest example: uid=7, username=abc gives guestid 7, mobileInfo abc
							// and LoginType_Quick_Visitor. Every other mod copies username to
							// account and uid to accountId instead.
							if ("callbackGuest".equals(returnMod)) {
								loginReturn.setGuestid(loginReturn.getUid());
								loginReturn.setMobileInfo(loginReturn
										.getUsername());
							} else {
								loginReturn.setAccount(loginReturn
										.getUsername());
								loginReturn.setAccountId(loginReturn.getUid());
							}
							if ("callbackLogin".equals(returnMod)) {
								loginReturn
										.setLoginType(LoginType.LoginType_Common);
							} else if ("callbackReg".equals(returnMod)) {
								loginReturn.setLoginType(LoginType.LoginType_Reg);
							} else if ("callbackGuest"
									.equals(returnMod)) {
								loginReturn.setGuestid(loginReturn.getUid());
								loginReturn
										.setLoginType(LoginType.LoginType_Quick_Visitor);
							} else if ("callbackHistory"
									.equals(returnMod)) {
								loginReturn
										.setLoginType(LoginType.LoginType_Quick_History);
							} else if ("callbackTjl"
									.equals(returnMod)) {
								loginReturn
										.setLoginType(LoginType.LoginType_Quick_Tjl);
							} else if ("callbackBinding"
									.equals(returnMod)) {
								loginReturn
										.setLoginType(LoginType.LoginType_Binding);
							} else if ("callbackKd"
									.equals(returnMod)) {
								loginReturn
										.setLoginType(LoginType.LoginType_Kd);
							}
							Message msg = handler.obtainMessage(
									MSG_LOGIN_SUCCESS, loginReturn);
							handler.sendMessage(msg);
							// Closing with true marks the login as successful, so the close
							// listener does not also report a user close.
							closeDialog(true);
						}
						// Returns true even when handler is null, so the callback page is never
						// loaded.
						return true;
					}
				}
			}  catch (DHException e) {
				Message msg = handler.obtainMessage(
						MSG_LOGIN_FAILURE, -1000, 0,
						e.getMessage());
				handler.sendMessage(msg);
				closeDialog(true); // 失败已通知, 不再报用户关闭
				return true;
			} 
			return false;
			
		}
	}

	final class WebDialogCloseListener implements CloseListener {
		@Override
		public void onDialogClosed(boolean isLoginSuccess) {

			// Releases the TJL manager, drops the KD auth manager and reports a user close when
			// login did not succeed, then forgets the dialog.
			if (tjlAuthManager != null) {
				tjlAuthManager.release(activity);
			}
			KDLoginHelper.getInstance().destroy();
			notifyUserClose(isLoginSuccess);
			loginDialog = null;
		}
	}

	private Handler handler = new MessageHandler();

	// 转义后放入 javascript 单引号字符串
	private static String escapeJs(Object value) {
		return String.valueOf(value).replace("\\", "\\\\")
				.replace("'", "\\'").replace("\n", "\\n")
				.replace("\r", "\\r");
	}

	/**
	 * Bound to the main looper, so listener calls and page loads run on the UI thread whichever
	 * thread sent the message.
	 */
	final class MessageHandler extends Handler {
		public MessageHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		@SuppressLint("HandlerLeak")
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				if (msg.what == MSG_QUICK_TJL_SUCCESS) {
					LoginReturn loginReturn = (LoginReturn) msg.obj;
					UserInfo userInfo = new UserInfo();
					userInfo.setUid(loginReturn.getUid());
					userInfo.setUname(loginReturn.getUsername());
					userInfo.setToken(loginReturn.getToken());
					userInfo.setTime(System.currentTimeMillis());
					userInfo.setUserinfo(loginReturn.getUserinfo());
					webViewLoad("javascript:quickTjlLoginSuccess('"
							+ escapeJs(userInfo.toJson()) + "')");
				} else if (msg.what == MSG_QUICK_TJL_FAILURE) {
					// A null obj throws here; the outer catch only logs it, so the page gets no
					// failure call.
					String errStrMsg = msg.obj.toString();
					webViewLoad("javascript:quickTjlLoginFailure('" + escapeJs(errStrMsg)
							+ "')");
				}

				else if (msg.what == MSG_LOGIN_SUCCESS) {
					// MSG_LOGIN_SUCCESS is dropped without notice when there is no listener or obj
					// is not a LoginReturn.
					if (loginListener != null && (msg.obj instanceof LoginReturn)) {
						LoginReturn loginReturn = (LoginReturn) msg.obj;
						loginListener.OnSuccess(loginReturn);
					}
				} else if (msg.what == MSG_LOGIN_FAILURE) {
					if (loginListener != null) {
						int errCode = msg.arg1;
						String errStrMsg = msg.obj.toString();
						loginListener.OnFailure(errCode, errStrMsg);
					}
				} else if (msg.what == MSG_QUICK_KD_SUCCESS) {
					LoginReturn loginReturn = (LoginReturn) msg.obj;
					UserInfo userInfo = new UserInfo();
					userInfo.setUid(loginReturn.getUid());
					userInfo.setUname(loginReturn.getUsername());
					userInfo.setToken(loginReturn.getToken());
					userInfo.setTime(System.currentTimeMillis());
					userInfo.setUserinfo(loginReturn.getUserinfo());
					webViewLoad("javascript:quickKDLoginSuccess('"
							+ escapeJs(userInfo.toJson()) + "')");
				} else if (msg.what == MSG_QUICK_KD_FAILURE) {
					String errStrMsg = msg.obj.toString();
					webViewLoad("javascript:quickKDLoginFailure('" + escapeJs(errStrMsg)
							+ "')");
				}
				// 模拟器查询在线玩家
				else if (msg.what == MSG_ONLINE_PLAYER_SUCCESS) {
					String result = (String) msg.obj;
					webViewLoad("javascript:emulatorOnlinePlayerSuccess('"
							+ escapeJs(result) + "')");
				} else if (msg.what == MSG_ONLINE_PLAYER_FAILURE) {
					webViewLoad("javascript:emulatorOnlinePlayerFailure()");
				}
				// 模拟器获取session
				else if (msg.what == MSG_SESSION_SUCCESS) {
					String session = (String) msg.obj;
					webViewLoad("javascript:emulatorSessionSuccess('" + escapeJs(session)
							+ "')");
				} else if (msg.what == MSG_SESSION_FAILURE) {
					webViewLoad("javascript:emulatorSessionFailure()");
				}

			} catch (Exception e) {
				Log.e(
						"ui handler err -->> " + e.getMessage());
			}
		}
	}

	/**
	 * Only a close without a successful login is reported, as failure -1105 on the main thread.
	 */
	private void notifyUserClose(boolean isLoginSuccess) {
		if (!isLoginSuccess) {
			Log.i(
					" -->> user closeDialogCallback ");
			Message msg = handler.obtainMessage(MSG_LOGIN_FAILURE,
					-1105, 0,
					"user close login dialog");
			handler.sendMessage(msg);
		}
	}

}
