package com.dh.log.game;

import android.text.TextUtils;

import com.dh.framework.manager.ExecutorManager;
import com.dh.log.DHLogger;
import com.dh.log.base.info.DHBaseHandler;
import com.dh.log.base.util.DHDeviceUtils;
import com.dh.log.base.util.DHUtils;
import com.dh.log.callback.DHHttpCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Sends tracking events (tag "101") as a one-element JSON array to the entity url on an executor
 * thread, retrying failed posts, in the same way DHErrorHandler sends error logs.
 */
public final class DHGameHandler extends DHBaseHandler {
    public static final String TAG = "101";

    @Override
    public String tag() {
        return TAG;
    }

    @Override
    public void log(final String eventType, String type, final String data) {
        // The runnable posts to the url read here, on the calling thread.
        final String url = entity.getUrl();
        // An empty url means no tracking address was configured, so events are dropped.
        if (TextUtils.isEmpty(url)) {
            DHLogger.d("DHGameHandler no url, event dropped " + eventType);
            return;
        }
        ExecutorManager.post(new Runnable() {
            @Override
            public void run() {
                postLog(url, eventType, data);
            }
        });
    }

    // The record is the base json overwritten by the event's fields (as strings), plus the
    // event name, a fresh record id and the time.
    private void postLog(String url, String eventType, String data) {
        try {
            // Event fields with the same name as a base field override it.
            JSONObject record = new JSONObject(entity.getBaseJson());
            if (!TextUtils.isEmpty(data)) {
                JSONObject event = new JSONObject(data);
                Iterator<String> keys = event.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // getString turns numbers, booleans and nested objects into text, so
                    // {"level":5} is sent as "level":"5".
                    record.put(key, event.getString(key));
                }
            }
            // These three are put after the event fields, so an event field named event_name,
            // record_id or record_time is always overwritten.
            record.put("event_name", eventType);
            record.put("record_id", DHDeviceUtils.getStringRandom(32));
            record.put("record_time", DHDeviceUtils.getCurrentDate());
            // A single record is still sent as an array: [record].
            post(url, "[" + record.toString() + "]", 0);
        } catch (JSONException e) {
            // Data that is not JSON drops the event without any post or retry.
            DHLogger.d("DHGameHandler data error " + data);
        }
    }

    // tryCount 0, 1 and 2 give up to three attempts, with no delay between them.
    private void post(final String url, final String body, final int tryCount) {
        DHUtils.syncPost(entity.getContext(), url, body, new DHHttpCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                DHLogger.d("DHGameHandler post error " + url + " " + strMsg);
                // The retry runs synchronously inside the failure callback on the same executor
                // thread. With 10 s connect plus 10 s read per attempt, one event can hold the
                // thread for about 60 s.
                if (tryCount < 2) {
                    post(url, body, tryCount + 1);
                }
            }

            @Override
            public void onSuccess(String t) {
                DHLogger.d("DHGameHandler post success " + url + " " + body);
            }
        });
    }
}
