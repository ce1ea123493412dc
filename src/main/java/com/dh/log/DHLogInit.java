/*
 * Collects the settings for one logger; build() turns them into a DHInitEntity. It creates the
 * base info by reflection, copies its tags and the put() extras into a JSON base record, gives the
 * entity to the registered handler and registers that handler with DHLogger. A non-empty
 * fileDirectory also registers a second handler that shares the same entity.
 */
package com.dh.log;

import android.content.Context;
import android.text.TextUtils;

import com.dh.log.base.info.DHBaseHandler;
import com.dh.log.base.info.DHInitEntity;
import com.dh.log.server.DHServerHandler;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sets up one logger: DHLogInit.builder()...register(handler).build().
 */
public final class DHLogInit {

    private DHLogInit() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Context context;
        private Class<? extends DHBaseInfo> baseInfo;
        private DHBaseHandler handler;
        private String url = "";
        private String config = "";
        private String fileDirectory = "";
        /**
         * LinkedHashMap keeps extras in put order; a repeated key keeps its first position but
         * takes the last value.
         */
        private final Map<String, String> extras = new LinkedHashMap<String, String>();

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        // The handler is registered under its own tag(); tag, loggerType and errorHandle are
        // accepted as the callers pass them but change nothing.
        public Builder tag(String tag) {
            return this;
        }

        public Builder loggerType(int loggerType) {
            return this;
        }

        public Builder errorHandle(int errorHandle) {
            return this;
        }

        public Builder baseInfo(Class<? extends DHBaseInfo> baseInfo) {
            this.baseInfo = baseInfo;
            return this;
        }

        public Builder register(DHBaseHandler handler) {
            this.handler = handler;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        // Extra base fields, added after (and over) the base info's own fields.
        public Builder put(String key, String value) {
            extras.put(key, value);
            return this;
        }

        public Builder config(String config) {
            this.config = config;
            return this;
        }

        public Builder fileDirectory(String fileDirectory) {
            this.fileDirectory = fileDirectory;
            return this;
        }

        /**
         * register() must be called first: a null handler throws at setEntity, which is outside
         * the try.
         */
        public void build() {
            JSONObject base = new JSONObject();
            try {
                // The base info class needs a public constructor taking a Context. If creation or
                // any put fails, the error is printed and the base keeps the fields added so far,
                // for example "{}".
                DHBaseInfo info = baseInfo.getConstructor(Context.class).newInstance(context);
                for (String tag : info.getTags()) {
                    base.put(tag, info.valueFromTag(tag));
                }
                // A null extra value leaves its key out.
                for (Map.Entry<String, String> extra : extras.entrySet()) {
                    // Tags ["a"] with value "1" plus put("b", "2") give {"a":"1","b":"2"};
                    // put("a", "x") would replace the tag's value.
                    base.put(extra.getKey(), extra.getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            DHInitEntity entity = new DHInitEntity(context, url, config, base.toString(), fileDirectory);
            handler.setEntity(entity);
            // Setting the entity before registering means the handler can never receive a record
            // without its entity.
            DHLogger.register(handler);
            // A log folder also turns on the local file log (tag "301").
            if (!TextUtils.isEmpty(fileDirectory)) {
                DHServerHandler server = new DHServerHandler();
                server.setEntity(entity);
                DHLogger.register(server);
            }
        }
    }
}
