package com.dh.log;

import com.dh.log.base.info.DHBaseHandler;
import com.dh.logsdk.log.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes a log record to the handler registered under its tag; a tag with no handler is ignored.
 * The one-argument forms only print to the console.
 */
public final class DHLogger {
    /**
     * A concurrent map, so registering and logging may happen on different threads.
     */
    private static final Map<String, DHBaseHandler> handlers = new ConcurrentHashMap<String, DHBaseHandler>();

    private DHLogger() {
    }

    // Called by DHLogInit.build(); a later handler with the same tag replaces the earlier one.
    static void register(DHBaseHandler handler) {
        handlers.put(handler.tag(), handler);
    }

    public static void d(String msg) {
        Log.d(msg);
    }

    public static void e(String msg) {
        Log.e(msg);
    }

    public static void d(String event, String tag, String json) {
        log(event, tag, json, 'd');
    }

    public static void e(String event, String tag, String json) {
        log(event, tag, json, 'e');
    }

    /**
     * The form without a level reaches only handlers that override the three-argument log.
     */
    public static void log(String event, String tag, String json) {
        DHBaseHandler handler = handlers.get(tag);
        if (handler != null) {
            handler.log(event, tag, json);
        }
    }

    /**
     * The 'd' and 'e' forms reach only handlers that override the four-argument log.
     */
    private static void log(String event, String tag, String json, char level) {
        DHBaseHandler handler = handlers.get(tag);
        if (handler != null) {
            handler.log(event, tag, json, level);
        }
    }
}
