/*
 * Reads display metrics from a context's resources and converts between dp and pixels with the
 * density scale, rounding half away from zero.
 */
package com.dh.paysdk.util;

import android.content.Context;
import android.util.DisplayMetrics;

public final class DisplayUtils {
    /***************** For getting device display pixel information **************/
    /**
     * 获得屏幕显示信息
     */
    private static DisplayMetrics getDisplay(Context context) {
        return context.getResources().getDisplayMetrics();

    }

    /**
     * 获得屏幕密度
     */
    private static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * 根据手机的分辨率从dp(dip) 的单位 转成为 px(像素)
     */
    private static int dipToPx(Context context, int dip) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Example: dip 10 at density 1.5 gives 15 + 0.5, truncated to 15; dip -3 gives -4.5 - 0.5
        // = -5.
        return (int) (dip * scale + 0.5f * (dip >= 0 ? 1 : -1));
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp(dip)
     */
    private static int pxToDip(Context context, int px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Example: px 7 at density 2 gives 3.5 + 0.5 = 4.
        return (int) (px / scale + 0.5f * (px >= 0 ? 1 : -1));
    }

}
