/*
 * Gathers device and app facts as strings for log records. Several methods delegate to the
 * framework's DHDeviceUtils. The others read the package manager, display metrics, Wi-Fi and /proc
 * files directly, and most fall back to "" or a system value when a source is missing.
 */
package com.dh.log.base.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Locale;

/**
 * Device and app facts for the log records.
 */
public class DHDeviceUtils {

    // A manifest <meta-data> value as a string (numbers and booleans too); "" when absent.
    public static String getMateValue(Context context, String metaKey) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Queries the package manager on each call rather than going through DHMetaDataUtils's
            // shared bundle.
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(metaKey) != null) {
                return String.valueOf(metaData.get(metaKey));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    // the same facts as the framework's DHDeviceUtils
    public static String getStringRandom(int length) {
        // Delegates so both utility classes share one random source and one date format.
        return com.dh.framework.utils.DHDeviceUtils.getStringRandom(length);
    }

    public static String getCurrentDate() {
        return com.dh.framework.utils.DHDeviceUtils.getCurrentDate();
    }

    public static String getVersionCode(Context context) {
        try {
            // versionCode as text; for example 12 gives "12".
            return String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String GetSystemVersionRelsase() {
        return com.dh.framework.utils.DHDeviceUtils.GetSystemVersionRelsase();
    }

    public static String GetBrand() {
        return com.dh.framework.utils.DHDeviceUtils.GetBrand();
    }

    public static String GetPhoneModelName() {
        return com.dh.framework.utils.DHDeviceUtils.GetPhoneModelName();
    }

    // Screen size in pixels, "width*height".
    public static String GetRatio(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, a 1080 by 2340 display gives "1080*2340"; the values follow the current
        // orientation.
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    public static String getLanguage() {
        // Uses the JVM default locale, unlike the framework version, which reads the context's
        // configuration.
        return Locale.getDefault().getLanguage();
    }

    // The Wi-Fi MAC the system reports (a fixed placeholder on Android 6+); "" when there is none.
    @SuppressLint("HardwareIds")
    public static String getMac(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }

    @SuppressLint("HardwareIds")
    public static String GetSerial() {
        return Build.SERIAL;
    }

    public static String GetNetTypeName(Context context) {
        return com.dh.framework.utils.DHDeviceUtils.GetNetTypeName(context);
    }

    // The "Hardware" line of /proc/cpuinfo, else Build.HARDWARE.
    public static String getCpuName() {
        String line = readProcLine("/proc/cpuinfo", "Hardware");
        // From "Hardware\t: abc" this takes the text after the first colon, trimmed, giving "abc".
        return line == null ? Build.HARDWARE : line.substring(line.indexOf(':') + 1).trim();
    }

    public static int getCPUCoreNum() {
        // Counts the processors available to the runtime, which can be fewer than the device has.
        return Runtime.getRuntime().availableProcessors();
    }

    // Total RAM in MB, from /proc/meminfo; "" if unreadable.
    public static String getSTotalMemory() {
        String line = readProcLine("/proc/meminfo", "MemTotal");
        if (line == null) {
            return "";
        }
        // All non-digits are stripped, so "MemTotal:  3852000 kB" gives 3852000, and 3852000 /
        // 1024 = 3761 MB, rounded down.
        long kb = Long.parseLong(line.replaceAll("\\D+", ""));
        return String.valueOf(kb / 1024);
    }

    // The first line of a /proc file that starts with prefix, or null.
    private static String readProcLine(String file, String prefix) {
        try {
            // Any failure, including a missing file, is printed and gives null; the reader is
            // closed in finally even when a match returns early.
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith(prefix)) {
                        return line;
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
