/*
 * Looks up resource ids by name in the app's own package; the typed helpers pass through 0 when no
 * resource matches.
 */
package com.dh.framework.utils;

import android.content.Context;

/**
 * 按名称查找资源id
 */
public class DHResourceUtils {

	public static int getLayout(String name, Context context) {
		return getIdentifier(name, "layout", context);
	}

	public static int getId(String name, Context context) {
		return getIdentifier(name, "id", context);
	}

	public static int getStyle(String name, Context context) {
		return getIdentifier(name, "style", context);
	}

	public static int getDrawable(String name, Context context) {
		return getIdentifier(name, "drawable", context);
	}

	/**
	 * Returns the string text, "" when the resource does not exist.
	 */
	public static String getString(String name, Context context) {
		int id = getIdentifier(name, "string", context);
		return id == 0 ? "" : context.getResources().getString(id);
	}

	private static int getIdentifier(String name, String type, Context context) {
		// getIdentifier returns 0 for an unknown name or type; the lookup uses the context's
		// package name, where library resources are merged.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
