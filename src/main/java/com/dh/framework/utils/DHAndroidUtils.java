/*
 * Android helpers for package lookups, screen orientation and a name-keyed value source. tool maps
 * a field name to a build property, device or app value, or a cached entry. allHeader runs tool
 * over the names in the cached "headers" array to build a JSON object. sdkVersion reads SDK_NAME
 * and SDK_VERSION by reflection from the class names in the cached "plugin_version" array.
 * toolExtend performs named actions: saving an image to the gallery or copying text to the
 * clipboard.
 */
package com.dh.framework.utils;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dh.framework.manager.CacheManager;
import com.dh.logsdk.log.Log;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/****
 * 调用安卓相关方法的类
 */
public class DHAndroidUtils {
	private static final String SESSION_ID = DHDeviceUtils.getStringRandom(32);

	/**
	 * The result is true unless getPackageInfo throws NameNotFoundException. Other exceptions
	 * propagate. The class lock makes concurrent calls run one at a time.
	 */
	public static boolean isPackegeInstalled(Context context, String packageName) {
		boolean result = true;
		try {
			synchronized(DHAndroidUtils.class) {
				context.getPackageManager().getPackageInfo(packageName, 0);
				Log.d("installed:"+packageName);
			}
		} catch (PackageManager.NameNotFoundException e) {
			result = false;
			Log.d("not installed:"+packageName);
		}

		return result;
	}

	/**
	 * Returns the raw Configuration constant, for example ORIENTATION_PORTRAIT (1) or
	 * ORIENTATION_LANDSCAPE (2).
	 */
	public static int getIntergeOrientation(Context context){
		Configuration configuration = context.getResources().getConfiguration(); //获取设置的配置信息
		return configuration.orientation; //获取屏幕方向
	}

	public static String getStringOrientation(Context context){
		Configuration configuration = context.getResources().getConfiguration(); //获取设置的配置信息
		int orientation = configuration.orientation; //获取屏幕方向
		// Any orientation other than landscape or portrait yields "".
		String orientationName="";
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientationName="landscape";
		}
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			orientationName="portrait";
		}
		return orientationName;
	}


	/**
	 * 判断是否安装目标应用
	 *
	 * @param packageName 目标应用安装后的包名
	 * @return 是否已安装目标应用
	 */
	public  static boolean isInstalled(Context context,String packageName) {
		PackageManager manager = context.getPackageManager();
		// This scans every package the package manager returns, so its result depends on which
		// packages that list exposes to this app.
		List<PackageInfo> installedPackages = manager.getInstalledPackages(0);
		for (PackageInfo info : installedPackages) {
			if (info.packageName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取已安装应用的包信息
	 *
	 * @param context     上下文对象
	 * @param packageName 应用的包名
	 * @return 包信息，未找到时为null
	 */
	public static PackageInfo getInstallPackageInfo(Context context, String packageName) {
		try {
			List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
			for (int i = 0; i < packageInfos.size(); i++) {
				PackageInfo packageInfo = packageInfos.get(i);
				// A null packageName throws NullPointerException here, which the catch turns into
				// a null result.
				if (packageName.equals(packageInfo.packageName)) {
					return packageInfo;
				}
			}
		}
		catch(Exception e) {
			Log.e("===============获取应用包信息失败");
			return null;
		}
		return null;
	}


	@SuppressLint({"NewApi", "InlinedApi"})
	public static String tool(Context context,String field) {
		String result= "";
		try{
			// A null field makes the String switch throw NullPointerException, which the empty
			// catch absorbs, so the result is "".
			switch (field) {
				//包名
				case "package_name":
					result = context.getPackageName();
					break;
				//设备品牌
				case "device_brand":
					result = Build.BRAND;
					break;
				//设备型号
				case "device_model":
					result = Build.MODEL;
					break;
				//操作系统
				case "system_type":
					result = "android";//不分大小写
					break;
				//操作系统版本
				case "system_version":
					result = Build.VERSION.RELEASE;
					break;
				case "release":
					result = Build.VERSION.RELEASE;
					break;
				// 版本号
				case "":
					if(context != null){
						PackageManager pm = context.getPackageManager();
						String versionCode="";
						try {
							PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
							versionCode = packageInfo.versionCode+"";
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						result = versionCode;
					}
					break;
				//serial
				case "dev_serial": {// 设备serial
					String serial = Build.SERIAL.trim();
					Log.d("serial:" + serial);
					result = serial;
					break;
				}
				//model
				case "model":// 设备model
					result = Build.MODEL;
					break;
				//brand
				case "brand":// 设备name
					result = Build.BRAND;
					break;
				//country
				case "country":
					if(context != null){
						result = DHDeviceUtils.getCountry(context);
					}
					break;
				//imei
				case "imei":
					if(context != null){
						result = DHDeviceUtils.GetPhoneIEMI(context);
					}
					break;
				//ANDROID_ID
				case "android_id":
					if(context != null){
						result = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
					}
					break;
				//plugin_version
				case "plugin_version":
					result = sdkVersion();
					break;
				//网络类型
				case "network_type":
					if(context != null){
						result = DHDeviceUtils.GetNetTypeName(context);
					}
					break;
				//Wifi mac地址
				case "dev_mac":
					if(context != null){
						result = DHDeviceUtils.getWifiMac(context, 0);
					}
					break;
				//随机会话Id
				case "session_id":
					// One random 32-character value for the whole launch.
					result= SESSION_ID;
					break;
				//battery info
				case "battery":
					if(context != null){
						BatteryManager batteryManager = (BatteryManager)context.getSystemService(Context.BATTERY_SERVICE);
						// BATTERY_PROPERTY_CAPACITY is the remaining charge as a percentage, so 87
						// becomes "87".
						int battery = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
						result = battery + "";
					}
					break;
				case "language":
					if(context != null){
						result = DHDeviceUtils.getLanguage(context);
					}
					break;
				// These names are aliases for cache entries, for example "from_ch" reads the
				// cached "dh_channelId".
				case "from_ch":
					result = CacheManager.getString("dh_channelId");
					break;
				case "product_id":
					result = CacheManager.getString("dh_appId");
					break;
				case "dev_brand":
					result = Build.BRAND;
					break;
				case "dev_model":
					result = Build.MODEL;
					break;
				case "dev_os":
					result = "android";//不分大小写
					break;
				case "device_id":
					result = CacheManager.getString("dev_uuid");
					break;
				// Any unlisted name is used directly as a cache key, so the header list can name
				// cache entries without a case here.
				default:
					result = CacheManager.getString(field);
					break;

			}
		}catch(Exception e)
		{

		}
		// If a case throws partway, result keeps whatever it held before the throw, which is ""
		// unless already assigned.
		return result;
	}
	//传递头部信息
	public static JSONArray  headers(){
		// Returns null when the cached "headers" text is not a valid JSON array.
		String heads = CacheManager.getString("headers");
		JSONArray array = null;

		try {
			array = new JSONArray(heads);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array ;
	}


	/**
	 * Example: headers ["package_name","battery"] gives
	 * {"package_name":"<package>","battery":"87"}. An unreadable element is skipped, and a missing
	 * or invalid "headers" gives "{}".
	 */
	public static String allHeader(Context context){
		String heads = CacheManager.getString("headers");
		JSONObject object = new JSONObject();
		try {
			JSONArray list = new JSONArray(heads);
			if (list != null && list.length() > 0) {
				for (int i = 0; i < list.length(); i++) {
					try{
						String key = list.getString(i);
						object.put(key, tool(context,key));
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	public static String sdkVersion(){
		String pluginVersion = CacheManager.getString("plugin_version");
		try {
			JSONArray array = new JSONArray(pluginVersion);

			if (array.length() > 0) {
				Log.d("plugin_version : size " + array.length());
				JSONObject json = new JSONObject();

				for (int i =0; i<array.length(); i++){
						// getString sits outside the inner try, so a JSONException here reaches
						// the outer catch and the whole result becomes "{}".
						String classPath = array.getString(i);
					try{

						Class<?> cls = Class.forName(classPath);
						Field versionField = cls.getField("SDK_VERSION");
						Field nameField = cls.getField("SDK_NAME");
						// Passing null to Field.get works because both fields are read as static.
						String version = (String) versionField.get(null);
						String name = (String) nameField.get(null);
						json.put(name,version);
					} catch ( ClassNotFoundException | NoSuchFieldException | IllegalAccessException | IllegalArgumentException  e) {
						e.printStackTrace();
					}
				}
				return json.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return "{}";
		}
		return "{}";
	}
	/**
	 * 特殊方法
	 * @param context
	 * @param field
	 * @param params
	 */
	public static String toolExtend(Context context, String field, HashMap<String,String> params) {
		// insert_photo returns "true" or "false", and clip_text returns "success". An unknown
		// field, null params or any exception leaves "false".
		String result = "false";
		try{
			switch (field){
				case "insert_photo":
					if(params!=null){
						String fileName = params.get("fileName");
						String filePath = params.get("filePath");
						if(!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(filePath)){
							boolean saved = saveSignImage(context, fileName, filePath);
							result = String.valueOf(saved);
						}
					}
					break;
				case "clip_text": {
					if(params!=null){
						String text = params.get("text");
						String label = params.get("label");
						ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clipData = ClipData.newPlainText(label, text);
						clipboard.setPrimaryClip(clipData);
						result = "success";
					}
					break;
				}
				default:
					break;
			}
		}catch (Exception e){

		}
		return result;
	}

	/**
	 * The file at filePath is copied into the media store with fileName as its title. Exceptions,
	 * including a missing file, give false.
	 */
	public static  boolean saveSignImage(Context context,String fileName,String filePath){
		boolean result = false;
		try {
			// insertImage gives null when no image was saved.
			result = MediaStore.Images.Media.insertImage(
					context.getContentResolver(),
					filePath,
					fileName,
					null) != null;
		}catch (Exception e){

		}
		return result;
	}
}
