/*
 * Reads device, network and locale facts for the SDK. The phone ids, the MAC and the network name
 * come from system services and fall back to "" when a service, permission or value is missing.
 * getDeviceMD5 builds a stable id once and stores it in DHSPUtils. loadDeviceId and createGoogleId
 * put values into CacheManager for later lookups by key.
 */
package com.dh.framework.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dh.framework.manager.CacheManager;
import com.dh.paysdk.util.crypto.Md5Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

/**
 * 设备信息工具类
 */
public class DHDeviceUtils {

	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final Random RANDOM = new Random();

	/**
	 * 设备id在DHSPUtils中的键
	 */
	private static final String KEY_DEVICE_MD5 = "dh_device_md5";

	/**
	 * 随机字母数字串
	 */
	public static String getStringRandom(int length) {
		// Each character is drawn uniformly from the 62 letters and digits; length 0 gives "", and
		// a negative length throws from the StringBuilder.
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	public static String getCurrentDate() {
		// Gives local time to the second in the device's default locale, using a new formatter
		// each call because SimpleDateFormat cannot be shared across threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
	}

	/**
	 * MD5 of ANDROID_ID + brand + model (a random UUID when there is no ANDROID_ID), computed once
	 * and kept in DHSPUtils.
	 */
	public static String getDeviceMD5(Context context) {
		DHSPUtils sp = DHSPUtils.getInstance(context);
		String id = sp.getString(KEY_DEVICE_MD5, "");
		// A new id is built only when the stored one is empty, so the first value stays until the
		// preferences are cleared. With the UUID seed, each rebuild gives a different random id.
		if (DHTextUtils.isEmpty(id)) {
			String androidId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			String seed = DHTextUtils.isEmpty(androidId) ? UUID.randomUUID().toString()
					: androidId + Build.BRAND + Build.MODEL;
			id = Md5Utils.md5(seed);
			sp.setString(KEY_DEVICE_MD5, id);
		}
		return id;
	}

	/**
	 * 缓存设备id为dev_uuid
	 */
	public static void loadDeviceId(Context context) {
		// Reads or creates the stored id, so the first call may also write the preferences.
		CacheManager.put("dev_uuid", getDeviceMD5(context));
	}

	/**
	 * 无广告id库，gps_adid缓存为空
	 */
	public static void createGoogleId(Context context) {
		CacheManager.put("gps_adid", "");
	}

	public static boolean isNetConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// A missing ConnectivityManager or no active network counts as not connected.
		return info != null && info.isConnected();
	}

	/**
	 * 网络类型名，如WIFI、MOBILE；无网络时为""
	 */
	public static String GetNetTypeName(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info == null || info.getTypeName() == null ? "" : info.getTypeName();
	}

	public static String getCountry(Context context) {
		// Region code of the configuration's locale; it is "" when that locale has no country.
		return context.getResources().getConfiguration().locale.getCountry();
	}

	public static String getLanguage(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String GetPhoneIEMI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// A missing service or a null id gives "".
			return tm == null || tm.getDeviceId() == null ? "" : tm.getDeviceId();
		} catch (SecurityException e) {
			// 没有READ_PHONE_STATE权限或系统不再开放
			return "";
		}
	}

	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String GetPhoneIESI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm == null || tm.getSubscriberId() == null ? "" : tm.getSubscriberId();
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * Reads the WiFi MAC, trying again up to retries times (200 ms apart) while it is empty.
	 */
	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getWifiMac(Context context, int retries) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String mac = "";
		try {
			// With retries = 2 there are up to 3 reads and 2 sleeps, blocking the caller for up to
			// 400 ms. A null WifiManager skips the loop and returns "".
			for (int i = 0; i <= retries && wifi != null; i++) {
				if (i > 0) {
					Thread.sleep(200);
				}
				WifiInfo info = wifi.getConnectionInfo();
				mac = info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
				if (!mac.isEmpty()) {
					break;
				}
			}
		} catch (SecurityException | InterruptedException e) {
			// 没有ACCESS_WIFI_STATE权限或等待被中断
		}
		return mac;
	}

	public static String GetBrand() {
		return Build.BRAND;
	}

	public static String GetPhoneModelName() {
		return Build.MODEL;
	}

	public static String GetSystemVersionRelsase() {
		return Build.VERSION.RELEASE;
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
