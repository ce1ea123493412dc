/*
 * Base for analysis channels that DHSDKHelper loads by reflection; a subclass needs a static
 * getInstance() and gets a null callback in init.
 */
package com.dh.analysis;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;

import java.util.Map;

/**
 * 统计渠道基类: com.dh.analysis.channel.xxx.DHAnalysis2xxx
 */
public abstract class AnalysisChannel {

	public abstract String sdkVersion();

	public abstract void init(Activity activity, IDHSDKCallback callback);

	public abstract void trackEvent(Activity activity, String eventName, Map<String, Object> eventValue);
}
