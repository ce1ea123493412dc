/*
 * Gathers package and hashing helpers. dipToPx converts density-independent values to pixels, and
 * the version lookups query PackageManager, falling back to "" or 0. md5 hashes UTF-8 text into
 * uppercase hex through bytesToHex. getSignatureMd5 combines these to fingerprint an installed
 * package as the MD5 of its name followed by its signatures' char strings.
 */
package com.dh.m3g.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class PackageUtils {

	public static int dipToPx(float scale,float dpValue){		
		// Adding 0.5 before truncation rounds positive results to the nearest pixel; for example,
		// 1dp at density 1.5 gives 2.0, or 2px.
		return (int) (dpValue * scale + 0.5f);
	}
	
	public static String getVersionName(Context context) {
		return getVersionName(context.getApplicationContext(), context.getApplicationContext().getPackageName());
	}

	public static String getVersionName(Context context, String packageName) {
		try {
			return context.getApplicationContext().getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// An unknown package yields an empty string rather than null.
		return "";
	}

	/**
	 * 计算字符串的MD5值（大写十六进制）
	 */
	public static String md5(String val) {
		if (val == null) {
			return null;
		}

		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.reset();
			md5.update(val.getBytes("UTF-8"));
			byte[] bytes = md5.digest();

			return bytesToHex(bytes);

		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取指定包名与其签名拼接后的MD5值
	 */
	public static String getSignatureMd5(String packageName, Context context) {
		if (packageName == null || packageName.trim().length() <= 0 || context == null) {
			return null;
		}

		PackageInfo packageInfo;
		// Blank input returns null above, but a failed lookup returns this empty string, so
		// callers can tell the two cases apart.
		String signatureMd5 = "";
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			Logger.debug(PackageUtils.class.getName(), "packageName=" + packageInfo.packageName, "dev");
			Signature[] signatures = packageInfo.signatures;
			StringBuilder builder = new StringBuilder();

			for (Signature signature : signatures) {

				builder.append(signature.toCharsString());

			}

			signatureMd5 = builder.toString();
			// The package name is prepended before hashing, e.g. name "a.b" with one signature S
			// hashes "a.b"+S.
			signatureMd5 = md5(packageName + signatureMd5);
			Logger.debug(PackageUtils.class.getName(), "~signature=" + signatureMd5, "dev");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return signatureMd5;
	}

	public static String bytesToHex(byte[] bytes) {
		StringBuffer md5str = new StringBuffer();
		// 把数组每一字节换成16进制连成md5字符串
		int digital;
		for (int i = 0; i < bytes.length; i++) {
			digital = bytes[i];

			// Java bytes are signed, so -1 becomes 255 and renders as "ff". Values under 16 get a
			// leading zero, so 0x0a gives "0a" and a 16-byte digest gives 32 characters.
			if (digital < 0) {
				digital += 256;
			}
			if (digital < 16) {
				md5str.append("0");
			}
			md5str.append(Integer.toHexString(digital));
		}
		return md5str.toString().toUpperCase();
	}

	public static int getVersionCode(Context context, String pkg) {
		int vcode = 0;
		try {
			vcode = context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Zero when the package is missing or the lookup throws.
		return vcode;
	}

	public static boolean isPackageInstalled(String pkgName, Context context) {
		if (pkgName == null || pkgName.trim().length() <= 0 || context == null) {
			return false;
		}
		try {
			List<PackageInfo> infos = context.getPackageManager().getInstalledPackages(
					PackageManager.GET_SERVICES);
			// Scans every installed package and stops at the first exact name match; a lookup
			// failure is printed and reported as not installed.
			for (PackageInfo packageInfo : infos) {
				String packageName = packageInfo.packageName;
				if (pkgName.equals(packageName)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
