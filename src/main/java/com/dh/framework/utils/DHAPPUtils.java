/*
 * Classifies the app's region from the integer manifest metadata "dh_mode" against the Country
 * constants: 0 oversea, 1 China, 2 global. init loads the device id.
 */
package com.dh.framework.utils;

import android.content.Context;

/**
 * App的一些工具类
 */
public class DHAPPUtils {
	/**
	 * 渠道
	 */
	public class Country{

		/**
		 * 国外
		 */
		public final static int OVERSEA = 0;

		/**
		 * 国内
		 */
		public final static int CHINA = 1;

		/**
		 * 全球
		 */
		public final static int GLOBAL = 2;
	}

	/**
	 * 判读渠道是否为国外
	 */
	public static boolean isOversea(Context context) {
		// dh_mode is re-read on every check, and a value other than 0, 1 or 2 makes all three
		// checks false.
		int mode = DHMetaDataUtils.getInt(context, "dh_mode");
		return mode == Country.OVERSEA;
	}

	/**
	 * 判读渠道是否为国内
	 */
	public static boolean isChina(Context context) {
		int mode = DHMetaDataUtils.getInt(context, "dh_mode");
		return Country.CHINA == mode;
	}

	/**
	 * 判读渠道是否为全球
	 */
	public static boolean isGlobal(Context context) {
		int mode = DHMetaDataUtils.getInt(context, "dh_mode");
		return Country.GLOBAL == mode;
	}

	/**
	 * APP需要获取一些初始化数据，该方法作用于此
	 *
	 * @param context
	 */
	public static void init(Context context) {
		// 初始化设备信息
		DHDeviceUtils.loadDeviceId(context);
	}

}
