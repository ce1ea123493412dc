/*
 * Keeps the last successful login method as an int under "loginType" in the private preferences
 * file "uiType1". The sign-in dialog's callbacks write it, and the dialog reads it when it draws
 * the guest button.
 */
package com.dh.platform.channel.dhunion.ui.ui1;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesStorageUtil {
    private static final String PREFERENCES_NAME = "uiType1";
    private static final String LOGIN_TYPE = "loginType";
    private static SharedPreferences sSharedPref = null;

    /**
     * Stored codes. 0 is what getLoginType returns before anything is saved, so it matches none of
     * them.
     */
    static int TYPE_GUEST = 1;
    static int TYPE_GOOGLE = 2;
    static int TYPE_FACEBOOK = 3;
    static int TYPE_NAVER = 4;
    static int TYPE_JCODE = 5;

    private final static SharedPreferences getSharedPref(Context context) {
        if (sSharedPref == null) {
            sSharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return sSharedPref;
    }
    public static void setLoginType(Context context, int type){
        // A null context skips the write; apply saves in the background without blocking the
        // caller.
        if(context != null){

            SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(LOGIN_TYPE, type);
            editor.apply();
        }
    }

    public static int getLoginType(Context context){
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return pref.getInt(LOGIN_TYPE, 0);
    }
}
