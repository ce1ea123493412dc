/*
 * Immutable bundle that build() creates once and shares with the main handler and, when a log
 * folder is set, the file handler. baseJson is the base record's JSON text, "{}" if nothing was
 * added.
 */
package com.dh.log.base.info;

import android.content.Context;

/**
 * What DHLogInit hands to a handler: context, server url, config string, base record and log folder.
 */
public class DHInitEntity {
    private final Context context;
    private final String url;
    private final String config;
    private final String baseJson;
    private final String fileDirectory;

    /**
     * url, config and fileDirectory arrive as "" when the builder never set them.
     */
    public DHInitEntity(Context context, String url, String config, String baseJson, String fileDirectory) {
        this.context = context;
        this.url = url;
        this.config = config;
        this.baseJson = baseJson;
        this.fileDirectory = fileDirectory;
    }

    public Context getContext() {
        return context;
    }

    public String getUrl() {
        return url;
    }

    public String getConfig() {
        return config;
    }

    public String getBaseJson() {
        return baseJson;
    }

    public String getFileDirectory() {
        return fileDirectory;
    }
}
