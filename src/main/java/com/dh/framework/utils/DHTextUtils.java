/*
 * Null-safe string checks; isNum needs one or more ASCII digits, so "", "-1" and "1.5" are false.
 */
package com.dh.framework.utils;

/**
 * 字符串工具类
 */
public class DHTextUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 是否全为数字
	 */
	public static boolean isNum(String str) {
		return str != null && str.matches("[0-9]+");
	}
}
