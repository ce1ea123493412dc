/*
 * Singleton front end for the login SDK that keeps one DialogLoginHelper and reuses it while it
 * reports it can still run, making a new one otherwise. OpenLogin wraps the caller's listener so
 * that a successful login clears the static isLogout flag, which logout sets. fastLogin answers
 * from the first locally stored user record and shows no dialog. The dialog getters return null
 * until OpenLogin or OpenJSText has created a helper.
 */
package com.dh.loginsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.dh.compat.Version;
import com.dh.loginsdk.db.DBUserHelper;
import com.dh.loginsdk.db.entities.UserInfo;
import com.dh.loginsdk.entities.DeviceInfo;
import com.dh.loginsdk.entities.LoginReturn;
import com.dh.loginsdk.entities.LoginSDKConfig;
import com.dh.loginsdk.entities.LoginType;
import com.dh.loginsdk.listener.GetDeviceInfoListening;
import com.dh.loginsdk.listener.LoginListening;
import com.dh.loginsdk.login.DialogLoginHelper;
import com.dh.loginsdk.utils.DeviceIdUtils;
import com.dh.loginsdk.utils.DeviceInfoUtils;
import com.dh.logsdk.log.Log;

import java.util.List;

public class DHLoginSDKHelper {
	private static DHLoginSDKHelper instance = null;
	private DialogLoginHelper dialogHelper;
	private LoginSDKConfig loginConfig;
	/**
	 * Set to true only by logout and cleared only by the success callback of the listener that
	 * OpenLogin wraps.
	 */
	public static boolean isLogout = false;
	/**
	 * Starts with a default LoginSDKConfig, so getLoginSDKConfig returns a config object until
	 * setLoginConfig replaces it.
	 */
	private DHLoginSDKHelper() {
		this.loginConfig = new LoginSDKConfig();
	    Log.d(" new create DHLoginSDKHelper");
	}

	/**
	 * Created on the first call and returned unchanged afterwards.
	 */
	public static DHLoginSDKHelper getInstance() {
		if (instance == null) {
			instance = new DHLoginSDKHelper();
		}
		return instance;
	}

	public String getVersion() {
		return Version.VER;
	}

	/**
	 * 设置SDK登录配置
	 */
	public void setLoginConfig(Context context, LoginSDKConfig loginConfig) {
		this.loginConfig = loginConfig;
	}
	
	public LoginSDKConfig getLoginSDKConfig(){
		return this.loginConfig;
	}

	public void OpenLogin(Activity activity, final LoginListening listening) {
		OpenLogin(activity, "", listening);
	}

	/**
	 * 包装调用方的监听，登录成功时重置登出状态
	 */
	public void OpenLogin(Activity activity, String strMsg, final LoginListening listening) {
		// The wrapper resets isLogout before forwarding, so the flag is already false when the
		// caller's OnSuccess runs. A null caller listener is allowed and is simply not called.
		LoginListening wrappedListener =   new LoginListening(){
			@Override
			public final void OnSuccess(LoginReturn data) {
				DHLoginSDKHelper.isLogout = false;
				if(listening != null){
					listening.OnSuccess(data);
				}
			}

			@Override
			public final void OnFailure(int code, String msg) {
				if(listening != null){
					listening.OnFailure(code,msg);
				}
			}

		};

		// A helper that can still run is reused and only its activity and listener are replaced;
		// otherwise a new helper is made for this activity.
		if (dialogHelper != null && dialogHelper.isDialogCanRunning()) {
			dialogHelper.setLoginListener(activity, wrappedListener);
		}else{
			dialogHelper = DialogLoginHelper.newInstance(activity, wrappedListener);
		}

		// When the dialog is already showing it is not shown again, so strMsg is ignored and only
		// the listener swap above takes effect.
		if (!dialogHelper.isShowing()) {
			dialogHelper.showDialog(strMsg);
		}
	}

	private void showLoginDialog(Activity activity, String strMsg, LoginListening listener) {
		if (dialogHelper != null && dialogHelper.isDialogCanRunning()) {
			dialogHelper.setLoginListener(activity, listener);
		}else{
			dialogHelper = DialogLoginHelper.newInstance(activity, listener);
		}

		if (!dialogHelper.isShowing()) {
			dialogHelper.showDialog(strMsg);
		}

	}

	/**
	 * Only sets isLogout; the listener is not called, so callers get no callback from logout.
	 */
	public void logout(Activity activity, LoginListening listening) {
	  //登出、最好清除sdk上次保存的登陆信息
		isLogout = true;
	}

	// 使用本地保存的最近一次登录信息快速登录
	public void fastLogin(Activity activity, LoginListening listening) {

		// Takes the first record that find returns. listening must not be null, because both
		// branches call it directly.
		List<UserInfo> userList = DBUserHelper.getIntance().find(activity);
		LoginReturn dataReturn = new LoginReturn();
		if (userList != null && userList.size() > 0) {
			UserInfo user = userList.get(0);
			dataReturn.setAccount(user.getUname());
			dataReturn.setAccountId(user.getUid());
			dataReturn.setToken(user.getToken());
			dataReturn.setLoginType(LoginType.LoginType_Quick_History);

			listening.OnSuccess(dataReturn);
		}else{
			// -1 with "no login info" is the failure reported when no record is stored, or when
			// find returns null.
			listening.OnFailure(-1,"no login info");
		}
	}


	public LoginListening getLoginListening(){
		if (dialogHelper != null) {
			 return dialogHelper.getLoginListener();
		}
		return null;
	}

	public Handler getLoginHandler(){
		if (dialogHelper != null) {
			 return dialogHelper.getHandler();
		}
		return null;
	}

	public DialogLoginHelper getDialogLoginHelper() {
		if (dialogHelper != null) {
			return dialogHelper;
		}
		return null;
	}

	/**
	 * Opens the dialog with a null listener, replacing any listener a previous OpenLogin set on a
	 * reused helper.
	 */
	public void OpenJSText(Activity activity, String url) {
		if (dialogHelper != null && dialogHelper.isDialogCanRunning()) {
			dialogHelper.setLoginListener(activity, null);
		}else{
			dialogHelper = DialogLoginHelper.newInstance(activity, null);
		}

		if (!dialogHelper.isShowing()) {
			dialogHelper.showDialog(true, "Open Js API", url);
		}
	}

	public void closeDialog(){
		if(dialogHelper != null){
			dialogHelper.closeDialog(false);
		}
	}

	public List<String> getTjlAccounts(){
		if(dialogHelper != null){
			return  dialogHelper.getTjlAccounts();
		}
		return  null;
	}
	public  void  quickTjlLogin(String account){
		if(dialogHelper != null){
			dialogHelper.quickTjlLogin(account);
		}
	}
	/**
	 * Collects the device fields on a new background thread and delivers them to the listener on
	 * the UI thread. When the listener is null the fields are still collected but nothing is
	 * delivered.
	 */
	@Deprecated
	public void getDeviceinfo(final Activity activity, final GetDeviceInfoListening listening) {
		new Thread(new Runnable() {
			@Override
			public final void run() {
				final DeviceInfo deviceInfo = new DeviceInfo();
				deviceInfo.setDeviceMode(DeviceInfoUtils.getDeviceModelInfo());
				deviceInfo.setDeviceNetWorkType(DeviceInfoUtils.getNetworkType(activity));
				deviceInfo.setDeviceSIM(DeviceInfoUtils.getImsi(activity));
				deviceInfo.setDeviceDPI(DeviceInfoUtils.getScreenResolution(activity));
				deviceInfo.setDeviceOSName("Android");
				deviceInfo.setDeviceOSVersion(Build.VERSION.RELEASE);
				deviceInfo.setDeviceUniqueCode(DHLoginSDKHelper.this.getUniqueValue(activity));

				if(listening != null){
					activity.runOnUiThread(new Runnable() {
						@Override
						public final void run() {
							listening.OnSuccess(deviceInfo);
						}
					});
				}
			}
		}).start();
	}

	public String getUniqueValue(Context context) {
		return DeviceIdUtils.getDeviceUniqueId(context);
	}

}
