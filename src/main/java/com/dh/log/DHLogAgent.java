package com.dh.log;

import android.content.Context;

import com.dh.log.base.util.DHLogJson;

/**
 * Sends app events to the error-log server (tag "401").
 */
public final class DHLogAgent {
    private static final DHLogAgent instance = new DHLogAgent();

    private DHLogAgent() {
    }

    public static DHLogAgent getInstance() {
        return instance;
    }

    public void onEvent(Context context, String eventId, String label, String value) {
        DHLogger.d(eventId, "401", DHLogJson.Json().log(label + " " + value).toJson());
    }
}
