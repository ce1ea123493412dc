package com.dh.log;

import android.content.Context;

import java.util.List;

/**
 * Supplies the fields of a logger's base record: getTags names them, valueFromTag fills each one.
 */
public abstract class DHBaseInfo {
    protected Context context;

    /**
     * DHLogInit creates subclasses by reflection, so each needs a public constructor taking a
     * Context.
     */
    public DHBaseInfo(Context context) {
        this.context = context;
    }

    public abstract List<String> getTags();

    public abstract String valueFromTag(String tag);
}
