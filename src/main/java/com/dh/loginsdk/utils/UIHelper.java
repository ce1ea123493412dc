/*
 * Shows a short-duration toast through two ShowToast overloads, one for literal text and one for a
 * string resource ID.
 */
package com.dh.loginsdk.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast显示提示工具类
 */
public class UIHelper {

    public static void ShowToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * msg is resolved as a string resource ID, so a number that is not a resource ID throws.
     */
    public static void ShowToast(Context context, int msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

}
