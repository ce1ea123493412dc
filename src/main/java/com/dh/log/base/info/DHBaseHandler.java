package com.dh.log.base.info;

import com.dh.logsdk.log.Log;

/**
 * A logger registered with DHLogger under tag(). Both log forms do nothing unless a handler
 * overrides the one it serves.
 */
public abstract class DHBaseHandler {
    protected DHInitEntity entity;

    /**
     * DHLogInit sets this before registering. It stays null until then.
     */
    public void setEntity(DHInitEntity entity) {
        this.entity = entity;
    }

    public abstract String tag();

    public void log(String eventType, String type, String data) {
    }

    public void log(String eventType, String type, String data, char level) {
    }

    // Prints the message to the console, as an error for level 'e'.
    protected void log(String message, char level) {
        // Any level other than 'e' prints as debug.
        if (level == 'e') {
            Log.e(message);
        } else {
            Log.d(message);
        }
    }
}
