/*
 * Groups small static network and configuration helpers that do not depend on each other. They
 * cover an empty-string check, a UTF-8 byte stream built from a string and the first non-loopback
 * IPv4 address across network interfaces. The others check a name's character set and read a
 * string from the application's manifest meta-data.
 */
package com.dh.loginsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dh.logsdk.log.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * 网络处理的公用类
 */
public final class NetUtils {
	/**
	 * 判断字符串是否为空
	 * 
	 * 
	 * @param str
	 *            要判断的字符串
	 * @return true则字符串为空，false则字符串不为空
	 */
	public static boolean isStringEmpty(String str) {

		return TextUtils.isEmpty(str);
	}

	/**
	 * 把String转换成流
	 * 
	 * @param t
	 *            输入的字符串
	 * @return 字符串对应的流
	 * @throws UnsupportedEncodingException
	 */
	private static InputStream stringToStream(String t)
			throws UnsupportedEncodingException {

		// Encoded as UTF-8, so non-ASCII text yields more bytes than characters.
		return new ByteArrayInputStream(t.getBytes("UTF-8"));

	}

	/**
	 * 得到本地IPv4地址
	 * 
	 * @return IP地址
	 */
	public static String getLocalIpAddress() {
		String ipaddress = "";
		try {
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
			// The first match in the system's enumeration order is returned, so with several
			// interfaces up the result depends on that order.
			while (en.hasMoreElements()) {
				NetworkInterface nif = en.nextElement();
				Enumeration<InetAddress> inet = nif.getInetAddresses();
				while (inet.hasMoreElements()) {
					InetAddress ip = inet.nextElement();
					if (!ip.isLoopbackAddress()
							&& InetAddressUtils.isIPv4Address(ip
									.getHostAddress())) {
						ipaddress = ip.getHostAddress();
						return ipaddress;
					}
				}

			}
		} catch (SocketException e) {
			Log.e("get local ip fail");
			e.printStackTrace();
		}

		return ipaddress;
	}

	/**
	 * 判断字符串时候是由 数字、字母、@符号、小数点、下划线组成
	 * 
	 * @param str
	 *            输入的字符串
	 * @return 合法性
	 */
	private static boolean isValidName(String str) {

		Boolean result = false;
		Pattern pattern = Pattern.compile("^[0-9a-zA-Z@._]+$");
		Matcher matcher = pattern.matcher(str);
		if (matcher.matches()) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	// 通过metadata获取meta值
	public static String getMetaData(Context ctx, String metaKey) {
		String metaValue = null;
		try {
			// A null context or empty key returns null without querying the package manager.
			if (ctx == null || TextUtils.isEmpty(metaKey)) {
				return null;
			}
			ApplicationInfo appInfo = ctx.getPackageManager()
					.getApplicationInfo(ctx.getPackageName(),
							PackageManager.GET_META_DATA);
			if (null != appInfo) {
				// A missing meta-data bundle throws here and is caught below, giving null;
				// Bundle.getString also returns null when the value under metaKey is not a String.
				metaValue = appInfo.metaData.getString(metaKey);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return metaValue;
	}

}
