package com.dh.framework.manager;

import android.content.Context;

import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHMetaDataUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 缓存管理类：键值缓存和初始化观察者
 */
public final class CacheManager {

    /**
     * The map holds no null values, so put turns a null into a removal. Reads and writes need no
     * lock.
     */
    private static final ConcurrentHashMap<String, String> CACHE = new ConcurrentHashMap<>();

    /**
     * 等待启动的观察者，启动后清空
     */
    private static final List<Observer> OBSERVERS = new ArrayList<>();

    /**
     * 启动时保存的Application context，null表示尚未启动
     */
    private static Context sContext = null;

    private CacheManager() {

    }

    /**
     * 初始化观察者，缓存填好后以context调用init
     */
    public interface Observer {
        void init(Context context);

        int initType();
    }

    /**
     * Missing keys fall back to the manifest meta-data (dh_channelId, dh_appId, ...), else "".
     */
    public static String getString(String key) {
        String value = CACHE.get(key);
        if (value != null) {
            return value;
        }
        // Before the start, DHFramework's context is used only for the meta-data lookup.
        Context context = sContext != null ? sContext : DHFramework.getInstance().getContext();
        if (context != null) {
            // The bundle is the shared one from DHMetaDataUtils, so values put into it are seen
            // here.
            Object meta = DHMetaDataUtils.getMetaData(context).get(key);
            if (meta != null) {
                return String.valueOf(meta);
            }
        }
        // A key found nowhere gives "", never null.
        return "";
    }

    /**
     * A null value removes the key.
     */
    public static void put(String key, String value) {
        if (value == null) {
            CACHE.remove(key);
        } else {
            CACHE.put(key, value);
        }
    }

    /**
     * Before the start the observer waits for notifyObservers; after it, it runs at once.
     */
    public static void registerObserver(Observer observer) {
        // init runs outside the lock, so one slow observer does not hold up other registrations.
        Context context;
        synchronized (OBSERVERS) {
            if (sContext == null) {
                OBSERVERS.add(observer);
                return;
            }
            context = sContext;
        }
        observer.init(context);
    }

    /**
     * Keeps the application context and runs the observers that have not run yet.
     */
    public static void notifyObservers(Context context) {
        List<Observer> pending;
        Context appContext;
        synchronized (OBSERVERS) {
            // Only the first call stores a context. Later calls keep it and just drain any
            // observers added since.
            if (sContext == null) {
                Context app = context.getApplicationContext();
                sContext = app != null ? app : context;
            }
            appContext = sContext;
            // The list is copied and cleared under the lock, so each waiting observer runs once
            // even if this is called again.
            pending = new ArrayList<>(OBSERVERS);
            OBSERVERS.clear();
        }
        for (Observer observer : pending) {
            observer.init(appContext);
        }
    }
}
