/*
 * Thin wrapper over one private preferences file, dh_sdk_prefs; getSharedPreferences opens a
 * different named file with the same context. Setters use apply(), so a new value is readable at
 * once in this process while the disk write runs in the background.
 */
package com.dh.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类
 */
public class DHSPUtils {

	/**
	 * SDK默认的配置文件名
	 */
	private static final String PREFS_NAME = "dh_sdk_prefs";

	private final Context mContext;
	private final SharedPreferences mPrefs;

	private DHSPUtils(Context context) {
		mContext = context;
		// MODE_PRIVATE keeps the file readable only by this app.
		mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A light wrapper per call; Android caches the SharedPreferences itself.
	 */
	public static DHSPUtils getInstance(Context context) {
		return new DHSPUtils(context);
	}

	public SharedPreferences getSharedPreferences(String name) {
		return mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public int getInt(String key, int defValue) {
		return mPrefs.getInt(key, defValue);
	}

	public void setInt(String key, int value) {
		mPrefs.edit().putInt(key, value).apply();
	}

	public boolean getBool(String key, boolean defValue) {
		return mPrefs.getBoolean(key, defValue);
	}

	public void setBool(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).apply();
	}

	public String getString(String key, String defValue) {
		return mPrefs.getString(key, defValue);
	}

	/**
	 * A null value removes the key, as SharedPreferences.Editor.putString defines.
	 */
	public void setString(String key, String value) {
		mPrefs.edit().putString(key, value).apply();
	}
}
