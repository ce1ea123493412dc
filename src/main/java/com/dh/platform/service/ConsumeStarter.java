/*
 * start hands DHPlatform.executeTransThread a Runnable whose only work is one debug log line.
 */
package com.dh.platform.service;

import android.app.Activity;

import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;

/**
 * 启动解析线程 on DHPlatform's pool
 */
public class ConsumeStarter {

	public static void start(Activity activity) {
		DHPlatform.getInstance().executeTransThread(new Runnable() {
			@Override
			public void run() {
				Log.d("consume thread started");
			}
		});
	}
}
