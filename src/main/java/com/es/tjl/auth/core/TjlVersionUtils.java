package com.es.tjl.auth.core;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dh.logsdk.log.Log;

/**
 * Package lookups for com.es.tjl, the app TjlAuthManager binds to.
 */
public final class TjlVersionUtils {
    /**
     * Returns 0 when the package is missing or the lookup fails, so 0 also means "not installed".
     */
    public static int getVersionCode(Context context) {
        int code = 0;
        try {
            code = context.getPackageManager().getPackageInfo("com.es.tjl", 0).versionCode;
        } catch (Exception e) {
            // Any exception, not only NameNotFoundException, ends in 0.
            Log.v("DH_", "notice -->> you don't install tongjunling app");
        }
        return code;
    }

    /**
     * The GET_UNINSTALLED_PACKAGES flag also matches a package that was uninstalled but kept its data; null or empty
     * names give false without a lookup.
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        // Starts true, so a lookup that returns normally means installed.
        boolean installed = true;
        if (packageName != null) {
            if (!"".equals(packageName)) {
                try {
                    context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                } catch (PackageManager.NameNotFoundException e) {
                    installed = false;
                }
                return installed;
            }
        }
        installed = false;
        return installed;
    }
}
