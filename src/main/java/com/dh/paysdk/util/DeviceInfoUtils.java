/*
 * Device helpers for the payment SDK: an empty-string test, UTF-8 stream wrapping of a string,
 * lookup of the first non-loopback IPv4 address and of the Wi-Fi MAC, and assembly of a map of
 * device and session attributes. getDeviceParams reads cached values and framework device helpers
 * and returns a new HashMap on each call.
 */
package com.dh.paysdk.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHAndroidUtils;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.logsdk.log.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * 工具类
 */
public final class DeviceInfoUtils {

    private static final String TAG = "Utils";

    /**
     * True for null or zero length, so a string of spaces counts as non-empty.
     */
    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    private static InputStream toInputStream(String xml)
            throws UnsupportedEncodingException {
        // Every Java platform must support UTF-8, so the checked exception cannot occur here, but
        // it is still declared.
        return new ByteArrayInputStream(
                xml.getBytes("UTF-8"));
    }

    /**
     * 获取设备ip
     *
     */
    private static String getLocalIp() {
        String ipaddress = "";
        try {
            // Walks every interface and every address on it and returns on the first match, so
            // with several networks up the result depends on enumeration order.
            Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
            // 遍历所用的网络接口
            while (interfaces.hasMoreElements()) { // 得到每一个网络接口绑定的所有ip
                NetworkInterface networkInterface = (NetworkInterface) interfaces.nextElement();
                Enumeration addresses = networkInterface.getInetAddresses(); // 存放ip的集合
                while (addresses.hasMoreElements()) {
                    InetAddress ip = (InetAddress) addresses.nextElement();
                    // Keeps only addresses whose text form is IPv4, so a device with only IPv6
                    // addresses gets the empty string.
                    if (!ip.isLoopbackAddress()
                            && InetAddressUtils.isIPv4Address(ip
                            .getHostAddress())) {
                        ipaddress = ip.getHostAddress();
                        return ipaddress;
                    }
                }
            }
        } catch (SocketException e) {
            // On SocketException the method falls through and returns the empty string instead of
            // throwing.
            Log.e("NetDebug", "get local ip fail");
            e.printStackTrace();
        }
        return ipaddress;
    }


    /**
     * 获取设备MAC
     */
    private static String getMacAddress(Context context) {
        WifiManager wifiMgr = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        return wifiInfo.getMacAddress();
    }

    public static boolean isValid(String value) {

        return true;
    }

    public static HashMap<String, String> getDeviceParams(Context context) {
        HashMap<String, String> deviceInfo = new HashMap<String, String>();
        deviceInfo.put("from_ch", CacheManager.getString("dh_channelId"));
        deviceInfo.put("device_id", DHDeviceUtils.getDeviceMD5(context));
        deviceInfo.put("device_brand", DHDeviceUtils.GetBrand());
        // A null IMEI becomes "", so this key always holds a string; the lookup is called twice.
        deviceInfo.put("imei", (DHDeviceUtils.GetPhoneIEMI(context) == null) ? ""
                : DHDeviceUtils.GetPhoneIEMI(context));
        deviceInfo.put("network_type",
                DHDeviceUtils.GetNetTypeName(context));
        deviceInfo.put("network_operators",
                DHDeviceUtils.GetPhoneIESI(context));
        deviceInfo.put("device_model", DHDeviceUtils.GetPhoneModelName());
        deviceInfo.put("system_version",
                DHDeviceUtils.GetSystemVersionRelsase());
        deviceInfo.put("system_type", "android");
        // The launch's one session id.
        deviceInfo.put("session_id",
                DHAndroidUtils.tool(context, "session_id"));
        deviceInfo.put("shumei_deviceid", CacheManager.getString("shumei_deviceid"));
        return deviceInfo;
    }
}
