package com.dh.framework.manager;

import android.content.Context;

import com.dh.logsdk.log.Log;

import java.util.List;

/**
 * 按类名加载初始化类
 */
public final class InitManager {

    private InitManager() {

    }

    /**
     * Loading a class runs its static block, which registers its observers; then the observers
     * that have not run yet are run with the context.
     */
    public static void init(Context context, List<String> classNames) {
        for (String name : classNames) {
            try {
                // forName initializes the class, which runs its static block.
                Class.forName(name);
            } catch (ClassNotFoundException e) {
                // A missing class is logged and skipped. The others still load and the observers
                // still run.
                Log.e("init class not found: " + name);
            }
        }
        CacheManager.notifyObservers(context);
    }

    public static void registerObserver(CacheManager.Observer observer) {
        CacheManager.registerObserver(observer);
    }
}
