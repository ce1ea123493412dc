/*
 * Loads startup settings in two phases. initApp, run from the Application, gets the init class
 * lists either from the cache or from the asset dh_config.json, whose top-level keys it also
 * copies into the cache. It runs the "application" classes at once and keeps the "activity" list
 * as JSON text. It then takes channel ids from the asset dh_assets_config and stores them in
 * DHFramework's metadata bundle. initActivity later starts a background device-id task and runs
 * the kept activity classes once. initApp must run before the first initActivity, or the list is
 * still empty and isInit is already true.
 */
package com.dh.framework.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.logsdk.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置管理类
 */
public final class ConfigManager {

    public static final String CONFIG_NAME = "dh_config.json";
    public static final String FILENAME = "dh_assets_config";

    /**
     * 准备激活的Activity类
     */
    private static String activityClasses = "";
    /**
     * Activity类是否已初始化
     */
    private static volatile boolean isInit = false;

    /**
     * 主渠道
     */
    private static int dh_mainchannel = 0;
    /**
     * 次渠道
     */
    private static int dh_secochannel = 0;

    private ConfigManager() {

    }

    /**
     * Application必须调用的方法
     * <p>
     * <p>
     * 该方法会读取固定命名的配置文件的字段值
     * </p>
     *
     * @param context
     */
    public static void initApp(Context context) {
        // 初始化需要加载的类
        initAppConfig(context);

        // 初始化渠道
        initCpsConfig(context);
    }

    /**
     * Activity必须调用的方法
     *
     * @param activity
     */
    public static void initActivity(final Activity activity) {
        // 异步生成Google Id
        new Thread(new Runnable() {
            @Override
            public void run() {
                DHDeviceUtils.createGoogleId(activity);
            }
        }).start();
        // 初始化类
        if (!isInit) {
            // The flag is set before parsing, so a malformed list is not retried on later
            // activities. The list is cleared only after InitManager.init returns.
            isInit = true;
            if (!TextUtils.isEmpty(activityClasses)) {
                try {
                    List<String> classNames = arrayToList(new JSONArray(activityClasses));
                    InitManager.init(activity, classNames);
                    activityClasses = "";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /***
     * 读取缓存或assets中的配置并初始化Application类
     * @param context
     */
    private static void initAppConfig(Context context) {
        // Only the exact cached text "false" selects the cache path. A missing value or "False"
        // falls through to reading the asset file.
        String isLocal = CacheManager.getString("isLoadLocal");

        if ("false".equals(isLocal)) {
            String initClass = CacheManager.getString("initClass");
            if (!TextUtils.isEmpty(initClass)) {
                try {
                    JSONObject init = new JSONObject(initClass);
                    if (init != null) {
                        JSONArray app = init.getJSONArray("application");
                        List<String> classNames = arrayToList(app);
                        activityClasses = init.getJSONArray("activity").toString();
                        // 初始化类
                        InitManager.init(context, classNames);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                String content = readAssetsConfig(context, CONFIG_NAME);
                JSONObject obj = new JSONObject(content);
                Iterator<String> keys = obj.keys();
                // Each top-level value is cached as String.valueOf, so nested objects and arrays
                // are stored as JSON text. This is the form the cache branch above parses back
                // with new JSONObject.
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = obj.get(key);
                    CacheManager.put(key, String.valueOf(value));
                }

                // getJSONObject throws JSONException when "initClass" is absent, and the catch
                // logs it. By then every key has already been cached.
                JSONObject init = obj.getJSONObject("initClass");
                if (init != null) {
                    JSONArray app = init.getJSONArray("application");
                    List<String> classNames = arrayToList(app);
                    // The activity array stays as JSON text until the first initActivity parses it
                    // back into a list.
                    activityClasses = init.getJSONArray("activity").toString();
                    // 初始化类
                    InitManager.init(context, classNames);
                }
            } catch (JSONException e) {
                Log.e(e.toString());
            }
        }
    }

    /**
     * Returns an empty list for a null or empty array. Elements are turned into text with
     * String.valueOf, so a number 5 becomes "5", and an element that can't be read is skipped.
     */
    private static List<String> arrayToList(JSONArray array) {
        List<String> list = new ArrayList();
        if (array == null || array.length() == 0) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            try {
                String value = String.valueOf(array.get(i));
                list.add(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 通过读取固定文件名的assets获取cps的渠道
     *
     * @param context
     */
    public static void initCpsConfig(Context context) {

        try {
            // If the asset is missing, readAssetsConfig returns "" and new JSONObject("") throws
            // JSONException. The catch then leaves both channel fields as they were.
            String content = readAssetsConfig(context, FILENAME);
            JSONObject obj = new JSONObject(content);
            // 获取metadata中的数据
            Bundle bundle = DHFramework.getInstance().getConf(context).DATA;
            Log.d("dh_mainchannel:" + bundle.getInt("dh_mainchannel"));
            Log.d("dh_secochannel:" + bundle.getInt("dh_secochannel"));
            // 获取渠道信息
            dh_mainchannel = obj.optInt("dh_mainchannel", bundle.getInt("dh_mainchannel"));
            dh_secochannel = obj.optInt("dh_secochannel", bundle.getInt("dh_secochannel"));
            Log.d("初始化");
            Log.d("dh_mainchannel:" + dh_mainchannel);
            Log.d("dh_secochannel:" + dh_secochannel);

            // 存入metadata文件中
            DHFramework.getInstance().getConf(context).DATA.putInt("dh_mainchannel", dh_mainchannel);
            DHFramework.getInstance().getConf(context).DATA.putInt("dh_secochannel", dh_secochannel);

            Log.d("更改后");
            bundle = DHFramework.getInstance().getConf(context).DATA;
            Log.d("dh_mainchannel:" + bundle.getInt("dh_mainchannel"));
            Log.d("dh_secochannel:" + bundle.getInt("dh_secochannel"));
        } catch (JSONException e) {
            Log.i("主次渠道配置文件格式错误");
        }


    }

    /**
     * Lines are joined with no newline between them, which JSON parsing tolerates. On a read error
     * this returns whatever was read so far, possibly "", and never null.
     */
    private static String readAssetsConfig(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        try {
            InputStreamReader isr = new InputStreamReader(context.getAssets().open(fileName), "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            isr.close();
        } catch (UnsupportedEncodingException e) {
            Log.e(e.toString());
        } catch (IOException e) {
            Log.e(e.toString());
        }
        String content = sb.toString();
        Log.d(fileName + " " + content);
        return content;
    }
}
