/*
 * Supplies the tag names and values that describe the device and app for error logs. getTags lists
 * 17 tag names. valueFromTag turns a tag name into a string, drawing on manifest meta-data, build
 * and system settings, fixed labels and the cached coordinates. The coordinate fields start at 0
 * and change only when a location method finds a last known fix, so dev_lat and dev_lon read "0.0"
 * until then. valueFromTag never returns null and does not throw, because it catches its own
 * exceptions.
 */
package com.dh.log.error;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.dh.framework.utils.DHAndroidUtils;
import com.dh.log.DHBaseInfo;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHDeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class DHErrorBaseInfo extends DHBaseInfo {
    /**
     * Filled from the last known location; both stay 0 if there is no fix or no location
     * permission.
     */
    double latitude = 0;
    double longitude = 0;

    @SuppressLint("NewApi")
    public DHErrorBaseInfo(Context context) {
        super(context);
    }

    @Override
    public List<String> getTags() {
        List<String> keys = new ArrayList<String>();
        keys.add("dev_os");
        keys.add("dev_osver");
        keys.add("network_type");
        keys.add("dev_brand");
        keys.add("dev_model");
        keys.add("dev_mac");
        keys.add("android_id");
        keys.add("source_name");
        keys.add("sdk_name");
        keys.add("product_id");
        keys.add("pkg_name");
        keys.add("from_ch");
        keys.add("app_ver");
        keys.add("dev_osver_orig");
        keys.add("dh_eng");
        keys.add("dev_serial");
        keys.add("LBCloudId");
        return keys;
    }

    @Override
    public String valueFromTag(String tag) {
        // Starts empty, so unknown tags and tags whose lookup throws come back as an empty string.
        String value = "";
        try {
            // A null tag makes the string switch throw NullPointerException, which the catch below
            // turns into an empty result.
            switch (tag) {
                case "product_id":
                    value = DHDeviceUtils.getMateValue(context, "dh_appId");
                    break;
                // record_id gets a new 32-character random string on every call; session_id keeps
                // one for the launch.
                case "record_id":
                    value = DHDeviceUtils.getStringRandom(32);
                    break;
                case "record_time":
                    value = DHDeviceUtils.getCurrentDate();
                    break;
                case "channel_name":
                    value = DHDeviceUtils.getMateValue(context, "dh_channelName");
                    break;
                // The account tags, dev_uuid and sdk_ver are always empty.
                case "account_id":
                    value = "";
                    break;
                case "account_name":
                    value = "";
                    break;
                case "account_type":
                    value = "";
                    break;
                case "sdk_name":
                    value = "ods_dh";
                    break;
                case "sdk_ver":
                    value = "";
                    break;
                case "pkg_name":
                    value = context.getPackageName();
                    break;
                case "app_ver":
                    value = DHDeviceUtils.getVersionCode(context);
                    break;
                case "dev_os":
                    value = "android";
                    break;
                case "dev_osver":
                    value = DHDeviceUtils.GetSystemVersionRelsase();
                    break;
                case "dev_osver_orig":
                    // The numeric API level, e.g. "28" on a device at API level 28.
                    value = String.valueOf(Build.VERSION.SDK_INT);
                    break;
                case "dev_brand":
                    // Lower-cased, so a brand read as "ABC" is reported as "abc"; a null from
                    // GetBrand throws here and ends as an empty value.
                    value = DHDeviceUtils.GetBrand().toLowerCase();
                    break;
                case "dev_model":
                    value = DHDeviceUtils.GetPhoneModelName().toLowerCase();
                    break;
                case "dev_res":
                    value = DHDeviceUtils.GetRatio(context);
                    break;
                case "dev_language":
                    value = DHDeviceUtils.getLanguage();
                    break;
                case "dev_uuid":
                    value = "";
                    break;
                case "dev_mac":
                    value = DHDeviceUtils.getMac(context);
                    break;
                case "dev_serial":
                    value = DHDeviceUtils.GetSerial();
                    break;
                case "android_id":
                    // Read directly from the platform's secure settings rather than through
                    // DHDeviceUtils.
                    value = Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    break;
                case "network_type":
                    value = DHDeviceUtils.GetNetTypeName(context);
                    break;
                case "session_id":
                    value = DHAndroidUtils.tool(context, "session_id");
                    break;
                case "source_name":
                    value = "dh_ods";
                    break;
                case "from_ch":
                    value = DHDeviceUtils.getMateValue(context, "dh_channelId");
                    break;
                case "dev_lat":
                    // Reports the cached field, e.g. "0.0" when no location method has found a
                    // fix.
                    value = String.valueOf(latitude);
                    break;
                case "dev_lon":
                    value = String.valueOf(longitude);
                    break;
                case "dh_eng":
                    value = DHDeviceUtils.getMateValue(context, "dh_eng");
                    break;
                case "LBCloudId":
                    value = DHDeviceUtils.getMateValue(context, "LBCloudId");
                    break;
            }
        } catch (Exception e) {
            // Errors are logged through DHLogger under the ERROR_SERVER type instead of being
            // thrown to the caller.
            DHLogger.d("track_catch", DHErrorHandler.GameType.ERROR_SERVER, "logHandlerBase error  " + e.toString());
        }
        if (value == null) {
            value = "";
        }
        return value;
    }

    /**
     * Uses only the network provider's last known fix; a null fix leaves the previous coordinates,
     * and any exception, such as one from a missing location permission, is ignored.
     */
    public void getLngAndLatWithNetwork() {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Prefers the GPS provider's last fix when GPS is enabled and falls back to the network fix if
     * there is none; with GPS off it reads the network fix directly.
     */
    private void getLngAndLat() {
        try {
            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                } else {
                    getLngAndLatWithNetwork();
                }
            } else {
                Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
            }
        } catch (Exception e) {
        }
    }
}
