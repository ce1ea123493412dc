/*
 * Produces a device identifier that is computed once and then cached in DHSPUtils under
 * "dh_mobileunique". On a cache miss, getDeviceUniqueId asks getMacAddress for the Wi-Fi MAC and
 * appends the IMEI. getMacAddress polls for the MAC and switches Wi-Fi on for the duration if it
 * was off. If the MAC matches either placeholder constant, getFallbackDeviceId builds a string
 * from Build fields and the IMEI instead. The result is MD5-hashed before it is stored, and later
 * calls return the stored hash without touching Wi-Fi or telephony, while a first call may sleep
 * on the calling thread for close to two seconds.
 */
package com.dh.loginsdk.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dh.framework.utils.DHSPUtils;
import com.dh.logsdk.log.Log;
import com.dh.paysdk.util.crypto.Md5Utils;

import java.util.Locale;

public final class DeviceIdUtils {

    private static final String TAG = "dh_get_mac";
    /**
     * These MAC strings count as no usable hardware address; either one sends getDeviceUniqueId to
     * the fallback identifier.
     */
    private static final String DEFAULT_MAC = "02:00:00:00:00:00";
    private static final String DEFAULT_MAC2 = "00:00:00:00:00:00";
    /**
     * Total polling budget in milliseconds; divided by WIFI_CONNECT_TIME_DELTA it gives the
     * attempt count, 2000 / 200 = 10.
     */
    private static final int WIFI_CONNECT_TIME_MAX = 2000;
    private static final int WIFI_CONNECT_TIME_DELTA = 200;

    public static String getDeviceUniqueId(Context context) {
        DHSPUtils config = DHSPUtils.getInstance(context);
        // An empty value means nothing has been stored yet; a stored value is returned as is,
        // already hashed.
        String mac = config.getString("dh_mobileunique", "");

        if (TextUtils.isEmpty(mac)) {
            mac = getMacAddress(context, WIFI_CONNECT_TIME_MAX / WIFI_CONNECT_TIME_DELTA);

            if ((!DEFAULT_MAC.equals(mac)) && (!DEFAULT_MAC2.equals(mac))) {
                // If getImei returns null, string concatenation appends the text "null". When
                // getMacAddress fell back, the string already ends with the IMEI, so it is
                // appended a second time here.
                mac = mac + getImei(context);
            } else {
                mac = getFallbackDeviceId(context);
            }
            // Both branches are hashed, so the stored value has the same MD5 format whichever
            // source produced it.
            mac = Md5Utils.md5(mac);
            config.setString("dh_mobileunique", mac);
        }

        return mac;
    }

    private static boolean openWifiIfClosed(WifiManager manager) {
        boolean opened = false;
        int state = manager.getWifiState();
        // The return value tells whether this call switched Wi-Fi on, so getMacAddress turns it
        // back off only in that case and leaves a radio the user enabled alone.
        if (state == WifiManager.WIFI_STATE_ENABLED || state == WifiManager.WIFI_STATE_ENABLING) {
            opened = false;
        } else {
            manager.setWifiEnabled(true);
            opened = true;
        }
        return opened;
    }

    private static void closeWifi(WifiManager manager) {
        manager.setWifiEnabled(false);
    }

    private static String getWifiMacAddress(WifiManager manager) {
        WifiInfo info = manager.getConnectionInfo();
        // Trimmed and upper-cased with Locale.ENGLISH, so the same MAC gives the same hash input
        // whatever the device locale.
        if ((info != null) && (!TextUtils.isEmpty(info.getMacAddress())))
            return info.getMacAddress().trim().toUpperCase(Locale.ENGLISH);
        return null;
    }

    private static String getBuildDisplay() {
        return Build.DISPLAY;
    }

    private static String getAndroidVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    private static String getBuildFingerprint() {
        return Build.FINGERPRINT;
    }

    private static String getDeviceModel() {
        return Build.MODEL;
    }

    private static String getSdkIntString() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    private static String getImei(Context context) {
        try {
            return ((TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            // 没有READ_PHONE_STATE权限或系统不再开放
            return null;
        }
    }

    // 由系统信息与IMEI拼出的备用设备标识
    private static String getFallbackDeviceId(Context context) {
        // The order of concatenation feeds the hash, so changing it changes the identifier for any
        // device that has no cached value yet.
        String deviceStr = new StringBuilder(
                    String.valueOf(getBuildDisplay()))
                    .append(getBuildFingerprint())
                    .append(getAndroidVersion()).append(getDeviceModel())
                    .append(getSdkIntString())
                    .append(getImei(context)).toString();
        if (deviceStr != null) {
            deviceStr = deviceStr.trim();
        }
        // Appending the current time makes this value differ on every call; it stays stable only
        // through getDeviceUniqueId's cache.
        if (TextUtils.isEmpty(deviceStr)) {
            deviceStr = new StringBuilder(
                        String.valueOf(deviceStr)).append(System
                        .currentTimeMillis()).toString();
        }
        return deviceStr;
    }

    private static String getMacAddress(Context context, int connectNum) {
        WifiManager wifiManager = null;
        try {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }
        catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        String mac = null;

        if (wifiManager != null) {
            mac = getWifiMacAddress(wifiManager);

            if(!TextUtils.isEmpty(mac)){
                Log.d(TAG, "mac - 1 -->> " + mac);
                return mac;
            }

            // The first read failed, so Wi-Fi is enabled if off and the MAC is polled up to
            // connectNum times, sleeping WIFI_CONNECT_TIME_DELTA ms before every attempt but the
            // first; with 10 attempts the worst case is 9 sleeps, about 1800 ms.
            boolean opened = openWifiIfClosed(wifiManager);
            int attempt = 0;
            while (attempt < connectNum) {
                if (attempt != 0) {
                    try {
                        Thread.sleep(WIFI_CONNECT_TIME_DELTA);
                    } catch (InterruptedException e) {
                        // An interrupt is only printed; the loop goes on to the next attempt.
                        e.printStackTrace();
                    }
                }
                mac = getWifiMacAddress(wifiManager);
                if (!TextUtils.isEmpty(mac)) {
                    break;
                }
                attempt++;
            }
            if (opened) {
                closeWifi(wifiManager);
            }
        }

        // When no WifiManager was obtained or no MAC was ever reported, the fallback string is
        // returned as if it were the MAC.
        if (TextUtils.isEmpty(mac)) {
            mac = getFallbackDeviceId(context);
        }
        Log.d(TAG, "mac - 2 -->> " + mac);
        return mac;
    }
}
