/*
 * Exposes the login SDK to JavaScript running in a WebView. Each @JavascriptInterface method is
 * callable from page script and hands its work to a singleton helper, the user database or the
 * package manager. Objects and lists come back as Gson JSON strings, or as an empty string when
 * there is nothing to return. The only state is the Context captured at construction. The QQ,
 * WeiXin and WeiBo logins first swap the third-party union on the "dianhun" platform
 * implementation through reflection, then call unionLogin. unionLogin starts the login and, when
 * the result code is 0, hands the result to that implementation's callback.
 */
package com.dh.loginsdk.web.javascript;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.webkit.JavascriptInterface;

import com.dh.callback.IDHSDKCallback;
import com.dh.compat.Version;
import com.dh.emulatorsdk.EmulatorLoginHelper;
import com.dh.framework.utils.DHAndroidUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHUnionUtils;
import com.dh.loginsdk.DHLoginSDKHelper;
import com.dh.loginsdk.db.DBUserHelper;
import com.dh.loginsdk.db.entities.UserInfo;
import com.dh.loginsdk.entities.AppPackInfo;
import com.dh.loginsdk.login.KDLoginHelper;
import com.dh.loginsdk.utils.AndroidUtlis;
import com.dh.logsdk.log.Log;
import com.dh.platform.IDHPlatformUnion;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class JavaScriptInterface {

	/**
	 * Used by the database, package and helper calls below. It is set once by the constructor and
	 * never replaced.
	 */
	private Context appContext;

	public JavaScriptInterface(Context appContext) {
		this.appContext = appContext;
	}

	@JavascriptInterface
	public String getLoginConfig() {
		// The config serializes itself and needs the context to do so, so the context must not be
		// null.
		String json = DHLoginSDKHelper.getInstance()
				.getLoginSDKConfig().toJson(appContext);
		Log.d("getLoginConfig", json);
		return json;
	}

	@JavascriptInterface
	public String getUniqueValue() {
		return DHLoginSDKHelper.getInstance().getUniqueValue(appContext);
	}

	@JavascriptInterface
	public String getSDKVersion() {
		return Version.VER;
	}

	@JavascriptInterface
	public void closeWebView() {
		DHLoginSDKHelper.getInstance().closeDialog();
	}

	@JavascriptInterface
	public String findUser() {
		List<UserInfo> users = DBUserHelper.getIntance().find(appContext);
		// Page script gets an empty string, not null, when the database returns no list. An empty
		// list still serializes as "[]".
		String json = "";
		if (users != null) {
			Gson gson = new Gson();
			json = gson.toJson(users);
		}
		Log.d("findUser:" + json);
		return json;
	}

	@JavascriptInterface
	public String findUserById(String id) {
		UserInfo user = DBUserHelper.getIntance().findUserById(appContext, id);
		// An unknown id gives an empty string, so script can test for it with a plain empty check.
		String json = "";
		if (user != null) {
			Gson gson = new Gson();
			json = gson.toJson(user);
		}
		Log.d("findUserById:" + id + " , result:" + json);
		return json;
	}

	@JavascriptInterface
	public boolean addUser(String uid, String uname, String token) {
		Log.d("uid:" + uid + ", uname:" + uname);

		UserInfo user = new UserInfo();
		user.setUid(uid);
		user.setUname(uname);
		user.setToken(token);
		// Stamps the save time in epoch milliseconds. Both addUser overloads do this, but saveUser
		// keeps whatever time its JSON carries.
		user.setTime(System.currentTimeMillis());
		return DBUserHelper.getIntance().add(appContext, user);
	}

	@JavascriptInterface
	public boolean addUser(String uid, String uname, String token,
			String userinfo) {
		Log.d("uid:" + uid + ", uname:" + uname);

		UserInfo user = new UserInfo();
		user.setUid(uid);
		user.setUname(uname);
		user.setToken(token);
		user.setTime(System.currentTimeMillis());
		// The extra userinfo string is stored as given, without being parsed.
		user.setUserinfo(userinfo);
		return DBUserHelper.getIntance().add(appContext, user);
	}

	@JavascriptInterface
	public boolean saveUser(String json) {
		// Every field, including time, comes from the JSON, so the caller decides what is stored.
		UserInfo user = DHJsonUtils.fromJson(json, UserInfo.class);
		Log.d(user.toString());
		return DBUserHelper.getIntance().add(appContext, user);
	}

	@JavascriptInterface
	public void deleteUser(String uid) {
		DBUserHelper.getIntance().delete(appContext, uid);
	}

	@JavascriptInterface
	public void deleteAllUser() {
		DBUserHelper.getIntance().deleteAll(appContext);
	}

	@JavascriptInterface
	public String getTjlAccounts() {
		List<String> accounts = DHLoginSDKHelper.getInstance().getTjlAccounts();
		// A null list gives "". Otherwise the result is a JSON array of strings, such as
		// ["a","b"].
		return accounts == null ? "" : new Gson().toJson(accounts);
	}

	@JavascriptInterface
	public void quickTjlLogin(String account) {
		DHLoginSDKHelper.getInstance().quickTjlLogin(account);
	}

	@JavascriptInterface
	public void kdLogin() {
		KDLoginHelper.getInstance().authorise(appContext);
	}

	@JavascriptInterface
	public String getAppInfoByPackageName(String packageName) {
		// When the helper returns null, the result is an empty string.
		PackageInfo info = AndroidUtlis.getAppInfoByPackageName(appContext,
				packageName);
		String json = "";
		if (info != null) {
			AppPackInfo pack = new AppPackInfo();
			pack.setPackageName(info.packageName);
			pack.setVersionName(info.versionName);
			// The versionCode int read from PackageInfo is copied into the JSON.
			pack.setVersionCode(info.versionCode);

			json = pack.toJson();
		}
		return json;
	}

	/** 通用安卓模拟器登录 **/
	@JavascriptInterface
	public void getOnLinePlayer() {
		EmulatorLoginHelper.getInstance().getOnlinePlayer(appContext);
	}

	/** 通用安卓模拟器登录 **/
	@JavascriptInterface
	public void getPlayerSession(int playerId) {
		EmulatorLoginHelper.getInstance()
				.getPlayerSession(appContext, playerId);
	}

	/** 检测微信环境 **/
	@JavascriptInterface
	public boolean checkWeiXinEnvironment() {
		return DHAndroidUtils.isPackegeInstalled(appContext,
				"com.tencent.mm");
	}

	private void unionLogin() {
		// Finds the platform implementation registered under this key. If it is null, the whole
		// login does nothing.
		IDHPlatformUnion dianhun = (IDHPlatformUnion) DHUnionUtils
				.getPlatformUnionImpl("dianhun");
		if (dianhun != null) {
			try {
				// The method is found by name at runtime. If the concrete class lacks it,
				// NoSuchMethodException is printed and login does not start.
				Method method = dianhun.getClass().getMethod("unionLogin",
						IDHSDKCallback.class);
				method.invoke(dianhun, new IDHSDKCallback() {

					@Override
					public void onDHSDKResult(int cmdId, int resultCode,
							String result) {
						// Only result code 0 is handled. Any other code is dropped, so the dialog
						// stays open and no callback fires.
						if (resultCode == 0) {
							DHLoginSDKHelper.getInstance().getDialogLoginHelper().closeDialog(true);
							try {
								// getField sees only public fields, including inherited ones. A
								// non-public mDhsdkCallback gives NoSuchFieldException, which is
								// printed.
								Field field = dianhun.getClass().getField(
										"mDhsdkCallback");
								IDHSDKCallback callback = (IDHSDKCallback) field
										.get(dianhun);
								if (callback != null) {
									// Hands on the original cmdId, resultCode and result
									// unchanged, after the login dialog has closed.
									callback.onDHSDKResult(cmdId, resultCode,
											result);
								}
							} catch (NoSuchFieldException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							}
						}
					}
				});
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}
	
	/** qq第三方登录 **/
	@JavascriptInterface
	public void QQLogin() {
		IDHPlatformUnion dianhun = (IDHPlatformUnion) DHUnionUtils
				.getPlatformUnionImpl("dianhun");
		if (dianhun != null) {
			try {
				// updateUnion installs the chosen platform before unionLogin runs. Since all
				// reflection errors are caught, unionLogin at 246 still runs if this step fails.
				Method method = dianhun.getClass().getMethod("updateUnion",
						IDHPlatformUnion.class);
				// A missing "qq" registration gives null, which is passed to updateUnion as it is.
				IDHPlatformUnion union = (IDHPlatformUnion) DHUnionUtils
						.getPlatformUnionImpl("qq");
				method.invoke(dianhun, union);

			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			unionLogin();
		}
	}

	/** 微信第三方登录 **/
	@JavascriptInterface
	public void WeiXinLogin() {
		IDHPlatformUnion dianhun = (IDHPlatformUnion) DHUnionUtils
				.getPlatformUnionImpl("dianhun");
		if (dianhun != null) {
			try {
				Method method = dianhun.getClass().getMethod("updateUnion",
						IDHPlatformUnion.class);
				// Same sequence as QQLogin, with the union registered under "wechat".
				IDHPlatformUnion union = (IDHPlatformUnion) DHUnionUtils
						.getPlatformUnionImpl("wechat");
				method.invoke(dianhun, union);

			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			unionLogin();
		}
	}

	/** 微博第三方登录 **/
	@JavascriptInterface
	public void WeiBoLogin() {
		IDHPlatformUnion dianhun = (IDHPlatformUnion) DHUnionUtils
				.getPlatformUnionImpl("dianhun");
		if (dianhun != null) {
			try {
				Method method = dianhun.getClass().getMethod("updateUnion",
						IDHPlatformUnion.class);
				// Same sequence as QQLogin, with the union registered under "sina".
				IDHPlatformUnion union = (IDHPlatformUnion) DHUnionUtils
						.getPlatformUnionImpl("sina");
				method.invoke(dianhun, union);

			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			unionLogin();
		}
	}

	@JavascriptInterface
	public float getDensity() {
		// Pixels per dp. For example, 2.0 means a 10 dp element spans 20 px.
		return appContext.getResources().getDisplayMetrics().density;
	}

	@JavascriptInterface
	public boolean isLoginOut() {
		// Reads a static flag shared across the SDK, so the answer reflects whatever set it last.
		boolean logOut = DHLoginSDKHelper.isLogout;
		Log.d("isLogout:" + logOut);
		return logOut;
	}

	@JavascriptInterface
	public String exec(String cmdStr, String params) {
		return "";
	}

}
