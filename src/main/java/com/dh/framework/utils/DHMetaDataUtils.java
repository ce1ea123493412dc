package com.dh.framework.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dh.logsdk.log.Log;

/**
 * 读取Manifest中的meta-data
 */
public class DHMetaDataUtils {

	/**
	 * Loaded once and shared, so values put into it (ConfigManager.initCpsConfig) are kept.
	 */
	private static Bundle sMetaData = null;

	/**
	 * Synchronized, so concurrent first calls load the bundle only once.
	 */
	public static synchronized Bundle getMetaData(Context context) {
		// A null context leaves sMetaData unset, so a later call with a context still loads it.
		if (sMetaData == null && context != null) {
			Bundle bundle = null;
			try {
				ApplicationInfo info = context.getPackageManager().getApplicationInfo(
						context.getPackageName(), PackageManager.GET_META_DATA);
				bundle = info.metaData;
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(e.toString());
			}
			// A missing package or a manifest with no meta-data becomes an empty bundle.
			sMetaData = bundle != null ? bundle : new Bundle();
		}
		// Without a context nothing is loaded yet; an empty bundle stands in.
		return sMetaData != null ? sMetaData : new Bundle();
	}

	/**
	 * Absent or wrongly typed keys give false here and 0 from getInt.
	 */
	public static boolean getBoolean(Context context, String key) {
		return getMetaData(context).getBoolean(key);
	}

	public static int getInt(Context context, String key) {
		return getMetaData(context).getInt(key);
	}
}
