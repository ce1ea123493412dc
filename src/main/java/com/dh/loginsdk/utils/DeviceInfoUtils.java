/*
 * Reads network and device facts from Android system services and Build constants. getNetworkType
 * maps the active connection to a small code, checking Wi-Fi first and otherwise the telephony
 * radio type. getImsi returns the subscriber ID or "UNKNOWN", and the other methods format screen
 * size and Build fields as strings. No method keeps state, so calls can come in any order.
 */
package com.dh.loginsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

public final class DeviceInfoUtils {

	// 判断当前网络是否为WiFi
	private static boolean isWifiConnected(Context ctx){
		// Only the active network counts; a Wi-Fi interface that is not the active network gives
		// false.
		ConnectivityManager manager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if(networkInfo == null)
			return false;
		return networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}
	
	//判断网络是否可用
	public static boolean isNetworkAvailable(Context ctx){
		ConnectivityManager manager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		// Connecting already counts as available, so true can come before the link carries
		// traffic.
		if(networkInfo != null)
			return networkInfo.isConnectedOrConnecting();
		
		return false;
	}
	
	/***
	 * 获取当前网络类型
	 * @param ctx
	 * @return 0：未知网络，1：WIFI网络，2：2G网络，3：3G网络，4：4G网络
	 */
	public static int getNetworkType(Context ctx){
		int netType = 0;

		ConnectivityManager manager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();

		// When Wi-Fi is the active network, the mobile radio type is not read at all.
		if(networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI){
			netType = 1;
		}else
		{
			TelephonyManager telephonyManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
			int mobileNetworkType=0;

			// Any exception from the telephony query is mapped to 0, the unknown code.
			try {
				mobileNetworkType = telephonyManager.getNetworkType();
			}catch(Exception e){
				mobileNetworkType = 0;
			}
			
			// The radio type is read even when no network is active, so a device with LTE coverage
			// but no data connection still gets 4; radio types not listed here give 0.
			switch(mobileNetworkType){
			// the current networks type is unknown
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				netType = 0;
				break;
			/** 2G */
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				netType = 2;
				break;
			/** 3G */
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				netType = 3;
				break;
			/** 4g */
			case TelephonyManager.NETWORK_TYPE_LTE:
				netType = 4;
				break;
			default:
				netType = 0;
				break;
			}
		}
		return netType;
	}
	
	/**
	 * 获取IMSI
	 * @param ctx 上下文
	 * @return IMSI
	 */
	public static String getImsi(Context ctx)
	{
		String imsi = "";
		
		TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);  
		try
		{
			// A SIM not in the READY state, an empty subscriber ID and any exception all give the
			// same "UNKNOWN" string, so callers cannot tell these cases apart.
			if(telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY){
				imsi = "UNKNOWN";
			}else{
				imsi = telephonyManager.getSubscriberId();
				if(TextUtils.isEmpty(imsi)){
					imsi = "UNKNOWN";
				}
			}
		}catch(Exception e)
		{
			imsi = "UNKNOWN";
		}
		return imsi;
	}
	
	public static String getScreenResolution(Activity activity) {
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		int widthPixels ;
		int heightPixels ;
		DisplayMetrics dm = new DisplayMetrics();
		Display display = activity.getWindowManager()
				.getDefaultDisplay();
		try {
			display.getMetrics(dm);
			widthPixels = dm.widthPixels;
			heightPixels = dm.heightPixels;
		} catch (Exception e) {

		}

		// The fields are read straight from dm, so if getMetrics threw, the freshly constructed
		// DisplayMetrics gives "0*0".
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		// Height comes first, e.g. a portrait screen 1080 wide and 1920 tall gives "1920*1080".
		return screenHeight + "*" + screenWidth;
	}
	
	/**
	 * 获取设备的型号等信息，（制造厂商~设备名称~型号）
	 * 
	 * @return 设备的型号
	 */
	public static String getDeviceModelInfo() {
		String manufacturer = Build.MANUFACTURER;
		String device = Build.DEVICE;
		String model = Build.MODEL;
		// Tilde-separated, e.g. manufacturer "A", device "b" and model "C" give "A~b~C".
		return  manufacturer + "~" + device + "~" + model;
	}

	public static String getVersion() {
		return Build.VERSION.RELEASE;
	}

	private static String getSdkVersion() {
		// Build.VERSION.SDK is the API level as a string, whereas getVersion returns the release
		// name.
		return Build.VERSION.SDK;
	}
}
