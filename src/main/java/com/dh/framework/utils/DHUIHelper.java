/*
 * UI helpers for toasts and for views looked up by resource name. ShowToast works from any thread
 * through DHFramework's main-looper handler. showConnectionFailed prefers the app's own text over
 * the caller's message.
 */
package com.dh.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.dh.framework.DHFramework;

/**
 * 界面工具类
 */
public class DHUIHelper {

	/**
	 * Safe from any thread: off the main thread the toast is posted to the main looper.
	 */
	public static void ShowToast(final Context context, final String msg) {
		// On the main thread the toast shows at once; from another thread it is deferred, so the
		// call returns before the toast appears.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		} else {
			DHFramework.MAINLOOP_HANDLER.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public static View findViewById(View parent, String idName, Context context) {
		return parent.findViewById(DHResourceUtils.getId(idName, context));
	}

	/**
	 * 设置SDK语言，当前跟随系统语言，不做处理
	 */
	public static void setLanguage(Activity activity) {
	}

	/**
	 * 网络连接失败提示，优先使用dh_err_no_connection文字
	 */
	public static void showConnectionFailed(Activity activity, String msg) {
		String text = DHResourceUtils.getString("dh_err_no_connection", activity);
		// An absent or empty string resource falls back to msg.
		ShowToast(activity, DHTextUtils.isEmpty(text) ? msg : text);
	}
}
