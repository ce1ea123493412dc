/*
 * Thin wrapper that passes a package name to DHAndroidUtils.getInstallPackageInfo and returns its
 * PackageInfo unchanged.
 */
package com.dh.loginsdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.dh.framework.utils.DHAndroidUtils;

public final class AndroidUtlis {

	// 未安装时为null
	public static PackageInfo getAppInfoByPackageName(Context context, String packageName) {
		return DHAndroidUtils.getInstallPackageInfo(context, packageName);
	}
}
