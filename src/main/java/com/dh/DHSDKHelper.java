/*
 * Bootstraps the SDK from the host activity. doOnCreate stores the activity on the single shared
 * instance. It runs the application-wide setup once per process behind the static appInit flag,
 * then the per-activity config, then loads the analysis channel. getAnalysis builds the channel
 * lazily by reflection and keeps it for later calls.
 */
package com.dh;

import android.app.Activity;
import android.content.Context;

import com.dh.analysis.AnalysisChannel;
import com.dh.framework.DHFramework;
import com.dh.framework.manager.ConfigManager;
import com.dh.framework.utils.DHAPPUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.logsdk.log.Log;

/**
 * SDK入口: the host activity calls doOnCreate before its own onCreate
 */
public class DHSDKHelper {

	private static final DHSDKHelper instance = new DHSDKHelper();
	private static boolean appInit = false;

	private Activity activity;
	private AnalysisChannel analysis;

	private DHSDKHelper() {
	}

	public static DHSDKHelper getInstance() {
		return instance;
	}

	public static void doOnCreate(Activity activity) {
		instance.activity = activity;
		// 应用级初始化, once per process
		if (!appInit) {
			appInit = true;
			Context app = activity.getApplicationContext();
			DHFramework.getInstance().getConf(app);
			DHAPPUtils.init(app);
			ConfigManager.initApp(app);
		}
		ConfigManager.initActivity(activity);
		instance.getAnalysis();
	}

	public Activity getActivity() {
		return activity;
	}

	/** The analysis channel named by the string analysisName, started with the current activity */
	public AnalysisChannel getAnalysis() {
		// A failed load leaves analysis null, so each later call tries again. doOnCreate must
		// already have set the activity, because the resource lookup runs outside the try.
		if (analysis == null) {
			String name = DHResourceUtils.getString("analysisName", activity);
			try {
				// With analysisName "abc" this loads com.dh.analysis.channel.abc.DHAnalysis2abc. A
				// missing string gives "", which builds a class name that is not found; the error
				// is logged.
				Class<?> cls = Class.forName("com.dh.analysis.channel." + name + ".DHAnalysis2" + name);
				analysis = (AnalysisChannel) cls.getMethod("getInstance").invoke(null);
				analysis.init(activity, null);
			} catch (Exception e) {
				Log.e("no analysis channel " + name + ": " + e);
			}
		}
		return analysis;
	}
}
