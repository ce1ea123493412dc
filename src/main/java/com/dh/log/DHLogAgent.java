/*
 * Forwards an event to DHLogger at debug level under the ERROR_SERVER tag, with message label + "
 * " + value, for example "login ok". When no handler is registered for that tag, the record is
 * dropped.
 */
package com.dh.log;

import android.content.Context;

import com.dh.log.base.util.DHLogJson;
import com.dh.log.error.DHErrorHandler;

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
        DHLogger.d(eventId, DHErrorHandler.GameType.ERROR_SERVER, DHLogJson.Json().log(label + " " + value).toJson());
    }
}
