/*
 * Registers an InitManager observer when the class loads. Its init callback sets up the
 * SmAntiFraud SDK only in the process whose name equals the package name, which is normally the
 * app's main process. The SDK gets an organization and the channel read from CacheManager under
 * "dh_channelId". The SDK device id is then stored in CacheManager under "shumei_deviceid" for
 * other code to read.
 */
package com.dh.platform.channel.shumei;

import android.app.ActivityManager;
import android.content.Context;

import com.dh.framework.manager.CacheManager;
import com.dh.framework.manager.InitManager;
import com.dh.log.DHLogger;
import com.ishumei.smantifraud.SmAntiFraud;

public class DHPlatform2shumei {

    static {
        InitManager.registerObserver(new CacheManager.Observer() {
            @Override
            public void init(Context context) {
                if (getCurProcessName(context) != null && getCurProcessName(context).equals(context.getPackageName())) {
                    SmAntiFraud.SmOption option = new SmAntiFraud.SmOption();
                    String DEBUG_ORG = "YOUR_SHUMEI_ORGANIZATION";
                    option.setOrganization(DEBUG_ORG);
                    option.setChannel(CacheManager.getString("dh_channelId"));
                    SmAntiFraud.create(context, option);
                    String deviceId = SmAntiFraud.getDeviceId();
                    // A null id is cached as an empty string, so readers of "shumei_deviceid" get
                    // a string rather than null.
                    if (deviceId == null) {
                        deviceId = "";
                    }
                    CacheManager.put("shumei_deviceid", deviceId);
                }
                DHLogger.d("shumei sdk success : " + SmAntiFraud.getDeviceId());
            }

            @Override
            public int initType() {
                return 1001;
            }
        });
    }

    public String sdkVersion() {
        return "2.9.4";
    }

    /**
     * 获取当前进程名
     */
    public static String getCurProcessName(Context context) {
        // Finds the running-process entry whose pid equals this process's pid and returns its
        // name; returns null when no entry matches.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

}
