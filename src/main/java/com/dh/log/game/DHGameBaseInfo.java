/*
 * Builds the device, app and location fields for a game analytics record, which callers read back
 * one tag at a time. The constructor looks up this app's own package, checks whether its manifest
 * requests ACCESS_FINE_LOCATION and, on API 23 and up, whether that permission is granted at
 * runtime. Only when both hold does it call getLngAndLat, which copies the last known GPS or
 * network fix into the latitude and longitude fields. getTags names the fields to send, and
 * valueFromTag turns each name into a string, reading the coordinates stored by the constructor.
 * Exceptions in the constructor and in valueFromTag are caught and dropped, and valueFromTag never
 * returns null.
 */
package com.dh.log.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.dh.framework.utils.DHAndroidUtils;
import com.dh.log.DHBaseInfo;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHDeviceUtils;
import com.dh.log.base.util.DHUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe desc:上传游戏基础信息
 */
public class DHGameBaseInfo  extends DHBaseInfo {
    /**
     * Holds the last read latitude in degrees and stays 0.0 when no fix was read, so 0.0 is also
     * what valueFromTag reports when location is unavailable; getLngAndLatWithNetwork can
     * overwrite it after construction.
     */
    double latitude = 0.0;// 纬度
    double longitude = 0.0;// 经度


    /**
     * NewApi is suppressed because checkSelfPermission needs API 23, and the SDK_INT test further
     * down keeps it from running on older versions. The context field used throughout comes from
     * DHBaseInfo, so super(context) must run before anything else here.
     */
    @SuppressLint("NewApi")
    public DHGameBaseInfo(Context context) {
        super(context);
        // appPackageInfo stays null when the installed list has no entry for this app or the query
        // throws, and a null here skips the manifest check so locationPermission stays false.
        PackageInfo appPackageInfo = null;
        boolean locationPermission = false;
        //权限读取的坑：MainifestPermission 和 RuntimePermission
        try {
            // 检测是否存在该应用的PackageInfo信息
            List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
            // The loop has no break, so every installed package is compared and the last match
            // wins; getPackageName is called again on each pass.
            for (int index = 0; index < installedPackages.size(); index++) {
                PackageInfo packageInfo = installedPackages.get(index);
                String packageName = context.getPackageName();
                if (packageName.equals(packageInfo.packageName)) {
                    appPackageInfo = packageInfo;
                }
            }
        } catch (Exception e) {
            // If even logging the failure throws, the constructor returns at once and both
            // coordinates keep their 0.0 defaults.
            try {
                DHLogger.e("===============获取应用包信息失败");
            } catch (Exception logException) {
                return;
            }
        }

        try {
            if (appPackageInfo != null) {
                try {
                    // GET_PERMISSIONS fills requestedPermissions with what the manifest declares,
                    // not with what the user has granted; the runtime grant is tested separately
                    // below.
                    PackageInfo permissionInfo = context.getPackageManager().getPackageInfo(
                            context.getPackageName(), PackageManager.GET_PERMISSIONS);
                    //PackageManager.GET_PERMISSIONS ;返回清单文件AndroidManifest.xml中的权限信息
                    String[] permissions = permissionInfo.requestedPermissions;
                    // requestedPermissions is null when the manifest declares no permissions, and
                    // then locationPermission stays false.
                    if (permissions != null) {
                        for (int index = 0; index < permissions.length; index++) {
                            if (permissions[index].equals("android.permission.ACCESS_FINE_LOCATION")) {
                                locationPermission = true;
                                DHLogger.d(String.valueOf(locationPermission));
                                break;
                            }
                        }
                    }else{
                        DHLogger.d("PackageInfo permissions is null");
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }else{
                DHLogger.d("PackageInfo is null");
            }

            int currentApiVersion = Build.VERSION.SDK_INT;
            DHLogger.d(String.valueOf(currentApiVersion));
            // Below API 23 a declared permission is granted at install, so declaring it is enough;
            // from 23 on checkSelfPermission must also return PERMISSION_GRANTED. For example, on
            // API 29 with the permission declared but denied by the user, the result is
            // PERMISSION_DENIED and the coordinates stay 0.0.
            if (currentApiVersion < Build.VERSION_CODES.M ) {
                if (locationPermission) {
                    getLngAndLat();
                }
            } else if (currentApiVersion >= Build.VERSION_CODES.M && locationPermission) {
                int gpsPermission = context.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION");
                if (gpsPermission == PackageManager.PERMISSION_GRANTED) {
                    getLngAndLat();
                }else {
                    DHLogger.d("ACCESS_FINE_LOCATION = PackageManager.PERMISSION_GRANTED");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns a new list of 32 tag names on each call, in this order. valueFromTag also answers
     * record_time, session_id, record_id, the account tags and ad_type, which are not in this
     * list.
     */
    @Override
    public List<String> getTags(){
        List<String> dataTags = new ArrayList<String>();
        dataTags.add("dev_os");//操作系统:移动端(必传)
        dataTags.add("dev_osver");//操作系统版本:移动端(必传)
        dataTags.add("dev_res");//分辩率(必传)
        dataTags.add("network_type");//网络类型:移动端(必传)
        dataTags.add("dev_brand");//硬件品牌(必传)
        dataTags.add("dev_model");//硬件型号(必传)
        dataTags.add("dev_mac");//mac地址(必传)
        dataTags.add("dev_os_custom");//操作系统:pc端(非必传)
        dataTags.add("dev_osver_custom");//操作系统版本:pc端(非必传)
        dataTags.add("dev_language");//语言:移动端(必传)
        dataTags.add("android_id");//Android_id:安卓端(必传)
        dataTags.add("dev_lon");//经度(必传)
        dataTags.add("dev_lat");//纬度(必传)
        dataTags.add("source_name");//公司名称(必传)
        dataTags.add("sdk_name");//游戏sdk名称(必传)
        dataTags.add("dev_name");//硬件名称:pc端(非必传)
        dataTags.add("cpu_model");//CPU型号(必传)
        dataTags.add("cpu_cores");//CPU核心数(必传)
        dataTags.add("cpu_frequency");//cpu频率:pc端(非必传)
        dataTags.add("gpu_model");//gpu型号(非必传)
        dataTags.add("ram");//内存(必传)
        dataTags.add("product_id");//游戏id(必传)
        dataTags.add("pkg_name");//游戏包名(必传)
        dataTags.add("channel_name");//游戏渠道名(必传)
        dataTags.add("ad_id");//广告ID(设备号):pc端(广告类数据必传)
        dataTags.add("from_ch");//游戏渠道号(必传)
        dataTags.add("user_ip");//ip地址(必传)
        dataTags.add("app_ver");//游戏版本号
        dataTags.add("ad_channel");//广告渠道名(必传)
        dataTags.add("ad_subchannel");//广告二级渠道名(必传)
        dataTags.add("dev_serial");//设备号SN(必传)
        dataTags.add("LBCloudId");//云存储ID
        return dataTags;
    }

    /**
     * Unknown tags match no case and return "". If a helper throws, the catch leaves value at its
     * initial "", and a null from any helper is replaced by "" at the end, so callers always get a
     * non-null string.
     */
    @Override
    public String valueFromTag(String tag){
        String value = "";
        try {
            switch (tag) {
                case "sdk_name":// 游戏sdk名称
                    value = "ods_dh";
                    break;
                case "source_name":// 公司名称
                    value = "dh_ods";
                    break;
                case "LBCloudId":// 云存储ID
                    // Several tags read a named entry through getMateValue; each tag uses its own
                    // key, given as the second argument.
                    value = DHDeviceUtils.getMateValue(context,"LBCloudId");
                    break;
                case "record_time":// 上报数据发生的当前时间
                    value = DHDeviceUtils.getCurrentDate();
                    break;
                // One 32-character random string per launch; "record_id" is new on each call.
                case "session_id":// 每次用户打开游戏后，生成唯一的session id，用于记录上报连续请求接口数据
                    value = DHAndroidUtils.tool(context, "session_id");
                    break;
                case "account_name":// 账户名字
                    value = "";
                    break;
                case "account_id":// 账户ID
                    value = "";
                    break;
                case "account_type":// 账户类型
                    value = "";
                    break;
                case "ad_type":// 广告创意类型
                    value = DHDeviceUtils.getMateValue(context,"dh_adName");
                    break;
                case "user_ip":// ip地址
                    value = "";
                    break;
                case "dev_os":// 操作系统
                    value = "android";
                    break;
                case "dev_osver"://操作系统版本
                    value = DHDeviceUtils.GetSystemVersionRelsase();
                    break;
                case "dev_language":// 语言
                    value = DHDeviceUtils.getLanguage();
                    break;
                case "android_id":// 记录Android环境下唯一标识
                    // ANDROID_ID is read directly from the system settings on every call; a null
                    // result becomes "" below.
                    value = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    break;
                case "dev_lon": // 经度
                    // String.valueOf on a double gives text such as "0.0" when no fix was read.
                    value = String.valueOf(longitude);
                    break;
                case "dev_lat": // 纬度
                    value = String.valueOf(latitude);
                    break;
                case "record_id":// 上报数据包的唯一ID
                    value = DHDeviceUtils.getStringRandom(32);
                    break;
                case "dev_name"://硬件名称
                    value = Build.DEVICE;
                    break;
                case "dev_brand"://硬件品牌
                    // The brand is lowercased first, then kept only when compileExChar returns
                    // false; otherwise the tag stays "". If GetBrand returned null, toLowerCase
                    // would throw and the catch would leave "".
                    String devBrand = DHDeviceUtils.GetBrand().toLowerCase();
                    if (!DHUtils.compileExChar(devBrand)) {
                        value = devBrand;
                    }
                    break;
                case "dev_model"://硬件型号
                    // Same rule as dev_brand: the lowercased model is kept only when compileExChar
                    // returns false.
                    String devModel = DHDeviceUtils.GetPhoneModelName().toLowerCase();
                    if (!DHUtils.compileExChar(devModel)) {
                        value = devModel;
                    }
                    break;
                case "dev_res"://分辩率
                    value = DHDeviceUtils.GetRatio(context);
                    break;
                case "cpu_model"://CPU型号
                    value = DHDeviceUtils.getCpuName();
                    break;
                case "cpu_cores"://CPU核心数
                    // Appending the int to "" turns the core count into a string, for example 8
                    // becomes "8".
                    value = DHDeviceUtils.getCPUCoreNum()+"";
                    break;
                case "gpu_model"://gpu型号
                    value = "";
                    break;
                case "ram"://内存
                    value = DHDeviceUtils.getSTotalMemory();
                    break;
                case "product_id"://游戏id
                    value = DHDeviceUtils.getMateValue(context,"dh_appId");
                    break;
                case "pkg_name"://游戏包名
                    value = context.getPackageName();
                    break;
                case "channel_name"://游戏渠道名
                    value = DHDeviceUtils.getMateValue(context,"dh_channelName");
                    break;
                case "ad_id"://GOOGLE广告ID或者IOS IDFA
                    value = "";
                    break;
                case "from_ch"://渠道号
                    value = DHDeviceUtils.getMateValue(context,"dh_channelId");
                    break;
                case "network_type"://网络类型
                    value = DHDeviceUtils.GetNetTypeName(context);
                    break;
                case "dev_mac"://移动设备MAC地址
                    value = DHDeviceUtils.getMac(context);
                    break;
                case "ad_channel"://广告主渠道号
                    value = DHDeviceUtils.getMateValue(context,"dh_mainchannel");
                    break;
                case "ad_subchannel"://广告主二级渠道号
                    value = DHDeviceUtils.getMateValue(context,"dh_secochannel");
                    break;
                case "dev_serial"://设备号SN
                    value = DHDeviceUtils.GetSerial();
                    break;
                case "app_ver"://游戏版本号
                    value = DHDeviceUtils.getVersionCode(context);
                    break;
                case "cpu_frequency"://cpu频率
                    value = "";
                    break;
            }
        }catch (Exception e){
        }
        // Guards against helpers or Settings returning null, so a missing value is always reported
        // as an empty string.
        if(value == null){
            value = "";
        }
        return value;
    }

    /**
     * 函数作用：通过网络获取经纬度
     */
    public void getLngAndLatWithNetwork() {
        // Reads only the cached network fix and asks for no new update, so on a device with no
        // cached fix the fields keep their current values. It does not check permission itself; a
        // SecurityException thrown without permission is caught and ignored.
        try {
            // 1.获取位置管理器
            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);

            // 2.获取位置提供者：网络定位
            String locationProvider = LocationManager.NETWORK_PROVIDER;//网络定位

            // 3.获取上次的位置，一般第一次运行，此值为null
            Location location = locationManager.getLastKnownLocation(locationProvider);

            if (location != null) {
                // 定位：纬度
                latitude = location.getLatitude();
                // 定位：经度
                longitude = location.getLongitude();
            }
        } catch (Exception e) {
        }
    }

    // 获取经纬度
    // 通过GPS
    private void getLngAndLat() {

        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // With GPS enabled but no cached GPS fix, this falls back to getLngAndLatWithNetwork;
            // with GPS disabled it reads the network fix inline. Either way, when no fix exists,
            // the fields keep their current values.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    //当GPS信号弱没获取到位置的时候又从网络获取
                    getLngAndLatWithNetwork();
                }
            } else {
                // 从网络获取经纬度
                Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                }
            }
        }catch (Exception e){
        }
    }
}
