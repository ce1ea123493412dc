/*
 * Holds emulator server endpoints built from a host and two ports, and resolves request URLs from
 * a primary or backup base address looked up through DHUrl, with a path appended.
 */
package com.dh.emulatorsdk.common;

import android.content.Context;

import com.dh.server.DHUrl;

public final class ServerAddresses {
    private static String serverHost = "10.0.2.2";// 模拟器访问宿主机的地址
    private static String primaryPort = "30014";
    private static String secondaryPort = "40014";

    /**
     * These URLs are built once during class initialisation, so a later change to serverHost or
     * either port would not change them.
     */
    private static String primaryPlayerUrl = "http://" + serverHost + ":" + primaryPort + "/OnlinePlayer";
    private static String secondaryPlayerUrl = "http://" + serverHost + ":" + secondaryPort + "/OnlinePlayer";

    private static String primarySessionUrl = "http://" + serverHost + ":" + primaryPort + "/Session";
    private static String secondarySessionUrl = "http://" + serverHost + ":" + secondaryPort + "/Session";
    
    private static String loginUrl = "https://sdk2.login.gamesdk.example/sdk3/index.html";

    // 宿主机地址取自 dh_config.json 的 emulatorUrl / emulatorBackupUrl
    public static String url(Context context, boolean isReserve, String path) {
        // isReserve true picks the backup key. The path is appended exactly as given, with no
        // separator added.
        return DHUrl.queryUrl(context, isReserve ? "emulatorBackupUrl" : "emulatorUrl", null) + path;
    }

}
