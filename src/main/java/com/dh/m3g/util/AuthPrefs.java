/*
 * Reads and writes strings in the private SharedPreferences file "auth_info". getPref yields null
 * for a missing key, and putPref commits synchronously and reports whether the write persisted.
 * removePref commits the removal but ignores its result.
 */
package com.dh.m3g.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AuthPrefs {

	public static String getPref(Context context, String key) {
		return context.getSharedPreferences("auth_info", Context.MODE_PRIVATE).getString(key, null);
	}

	public static boolean putPref(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences("auth_info", Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		return editor.commit();
	}

	public static void removePref(Context context, String key) {
		SharedPreferences.Editor editor = context.getSharedPreferences("auth_info", Context.MODE_PRIVATE).edit();
		editor.remove(key);
		editor.commit();
	}
}
