/*
 * Resolves a channel's platform object by reflection. Any reflective failure, such as a missing
 * class or a missing getInstance, is logged and yields null, so callers must check.
 */
package com.dh.framework.utils;

import com.dh.logsdk.log.Log;

/**
 * 渠道实现查找
 */
public class DHUnionUtils {

	/**
	 * Returns com.dh.platform.channel.<channel>.DHPlatform2<channel>.getInstance(), or null when
	 * the channel class is absent.
	 */
	public static Object getPlatformUnionImpl(String channel) {
		String className = "com.dh.platform.channel." + channel + ".DHPlatform2" + channel;
		try {
			Class<?> cls = Class.forName(className);
			// invoke(null) works because getInstance is static; an exception thrown inside it
			// arrives wrapped as InvocationTargetException.
			return cls.getMethod("getInstance").invoke(null);
		} catch (ReflectiveOperationException e) {
			Log.e("channel not found: " + className + " " + e.toString());
			return null;
		}
	}
}
