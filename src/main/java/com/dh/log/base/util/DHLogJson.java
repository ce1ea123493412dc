/*
 * Collects key/value pairs into one JSONObject through chained calls, then renders it as a string;
 * a put that throws JSONException is printed and skipped, and the chain goes on.
 */
package com.dh.log.base.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the event json of a log record: DHLogJson.Json().base(key, value).log(text).toJson().
 */
public class DHLogJson {
    private final JSONObject json = new JSONObject();

    public static DHLogJson Json() {
        return new DHLogJson();
    }

    public DHLogJson base(String key, Object value) {
        put(key, value);
        return this;
    }

    public DHLogJson log(String log) {
        // Uses the fixed key log, so a base pair named log set earlier is replaced.
        put("log", log);
        return this;
    }

    public String toJson() {
        return json.toString();
    }

    private void put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
