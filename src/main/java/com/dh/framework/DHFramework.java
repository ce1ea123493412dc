/*
 * Process-wide singleton that keeps the first application context and one DHConfig. Each getConf
 * call reloads the manifest metadata into DHConfig.DATA and sets up logging on the first call
 * only, from the boolean "dh_log" entry. MAINLOOP_HANDLER is bound to the main looper, but its
 * callback marks every message handled without acting on it.
 */
package com.dh.framework;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.logsdk.log.Log;

/**
 * 项目初始化类
 */
public final class DHFramework {

	public static final String SDK_NAME = "framework";
	public static final String SDK_VERSION = "1.7.5.10";
	public final static float VERSION = 1.757f;


	private DHFramework() {
	}


	private final static DHFramework instance = new DHFramework();

	public final static Handler MAINLOOP_HANDLER = new Handler(
			Looper.getMainLooper(), new MainCallback());

	public static DHFramework getInstance() {
		return instance;
	}

	private final DHConfig config = new DHConfig();
	private Context mContext = null;

	/**
	 * Only the first non-null context is kept. Every call still runs initConf with the context
	 * passed in, which replaces DATA with a fresh getMetaData result.
	 */
	public DHConfig getConf(Context ctx) {
		if (mContext == null) {
			mContext = ctx;
		}
		config.initConf(ctx);
		return config;
	}

	public Context getContext() {
		return mContext;
	}

	public class DHConfig {
		public Bundle DATA = null;
		/**
		 * This flag lives on the one DHConfig the singleton owns, so log settings are applied once
		 * per process even though initConf runs on every getConf.
		 */
		boolean logInitialized = false;

		private DHConfig() {

		}

		public void initConf(Context ctx) {

			// 应用基本配置初始化
			initMetaData(ctx);
			// 日志打印初始化
			if (!logInitialized) {
				initLog(ctx);
				logInitialized = true;
			}
		}

		public boolean initMetaData(Context ctx) {
			// 元数据初始化
			DATA = DHMetaDataUtils.getMetaData(ctx);
			return isInit();
		}

		public void initLog(Context ctx) {

			if (ctx != null) {
				boolean isLog = DHMetaDataUtils.getBoolean(ctx, "dh_log");// 是否开启log
				// Log
				Log.setPrint(isLog);
				Log.setWrite(isLog);
				Log.setError(isLog);
				Log.setCustomTagPrefix("DHUnion");
				Log.setPath(ctx.getPackageName());
				android.util.Log.i("DHUnion", "initLog: " + isLog);
			}
		}

		public boolean isInit() {
			// A bundle with no entries counts as not initialised, the same as a null one.
			return null != DATA && !DATA.isEmpty();
		}

		@Override
		public String toString() {
			String text = DATA.toString();
			Log.d(text);
			return text;
		}

	}

	private static class MainCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {

			// Returning true tells the Handler the message is consumed, so Handler.handleMessage
			// is not called for it.
			return true;
		}
	}

}
