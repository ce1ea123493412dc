/*
 * Sends error-log records to a configured URL. setEntity picks the URL from the entity's config
 * JSON when present, or from the entity's own url otherwise. The four-argument log hands each
 * record to ExecutorManager. postLog then merges the record into the entity's base JSON, adds
 * level, type and event fields, and posts the result as a one-element JSON array. A failed post is
 * retried by syncPost up to two more times.
 */
package com.dh.log.error;

import android.content.Context;
import android.text.TextUtils;

import com.dh.framework.manager.ExecutorManager;
import com.dh.log.DHLogger;
import com.dh.log.base.info.DHBaseHandler;
import com.dh.log.base.info.DHInitEntity;
import com.dh.log.base.util.DHUtils;
import com.dh.log.callback.DHHttpCallBack;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class DHErrorHandler extends DHBaseHandler {
    boolean isPostLocalLog = false;
    private String filter = "";
    private String url = "";

    public class GameType {
        public static final String ERROR_SERVER = "401";
    }

    @Override
    public void setEntity(final DHInitEntity entity) {
        super.setEntity(entity);
        String entityUrl = entity.getUrl();
        String config = entity.getConfig();
        DHLogger.d("DHErrorHandler  config " + config);
        // With a config present, the entity url is ignored; a missing "url" or "filter" key throws
        // JSONException and leaves any field not yet read at its previous value.
        if (TextUtils.isEmpty(config)) {
            url = entityUrl;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(config);
                url = jsonObject.getString("url");
                filter = jsonObject.getString("filter");
                if (filter == null) {
                    filter = "";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void log(String eventType, String type, String data) {
    }

    @Override
    public void log(final String eventType, final String type,
                    final String log, final char level) {
        // Without a url, records are dropped here before any work is queued.
        if (TextUtils.isEmpty(url)) {
            DHLogger.d("eventname in filter " + filter + "  " + url);
            return;
        }
        DHLogger.d("log " + eventType + " " + log + "  ");
        ExecutorManager.post(new Runnable() {

            @Override
            public void run() {
                postLog(eventType, type, log, level);
            }
        });
    }

    @Override
    public String tag() {
        return GameType.ERROR_SERVER;
    }

    private void postLog(String eventType, String type, String data, char level) {
        JSONObject record = getData(data);
        if (record == null) {
            DHLogger.d("DHErrorHandler data error " + data);
            return;
        }
        String log = "";
        try {
            if (record.has("log")) {
                try {
                    // getData stores every value from data as a string, so this cast holds when
                    // "log" came from data.
                    String logDetail = (String) record.remove("log");
                    logDetail = logDetail.replace("\n", "");
                    record.put("log", logDetail);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The char level becomes a one-character string, e.g. 'e' gives "e".
            record.put("log_level", String.valueOf(level));
            record.put("log_type", "debug");
            record.put("event_id", eventType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        log = record.toString();
        // The brackets turn the body into a JSON array holding one record.
        log = "[" + log + "]";
        syncPost(entity.getContext(), url, log, 0);
    }

    private JSONObject getData(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        JSONObject jsonObject = null;
        String json = entity.getBaseJson();
        try {
            jsonObject = new JSONObject(json);
            JSONObject eventJson = new JSONObject(data);
            Iterator<String> iterator = eventJson.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // getString turns numbers and booleans into text, and keys from data replace base
                // keys of the same name; e.g. base {"a":"1"} with data {"a":2,"b":"x"} gives
                // {"a":"2","b":"x"}.
                String value = eventJson.getString(key);
                jsonObject.put(key, value);
            }
        } catch (JSONException e) {
            // If either JSON string fails to parse, this returns null.
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    /**
     * tryCount counts earlier failures: attempt 0 fails, retry 1 fails, retry 2 fails, and 2 < 2
     * then stops it, so there are at most three attempts. The request uses the entity's context;
     * the context argument is only passed on to the retry.
     */
    public void syncPost(final Context context, final String url,
                         final String body, final int tryCount) {
        DHUtils.syncPost(entity.getContext(), url, body, new DHHttpCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                DHLogger.d("DHErrorHandler post error" + url + " " + strMsg);
                if (tryCount < 2) {
                    syncPost(context, url, body, (tryCount + 1));
                }
            }

            @Override
            public void onSuccess(String t) {
                DHLogger.d("DHErrorHandler post success " + url + " " + body);
            }
        });
    }
}
