package com.dh.platform.utils.eng;

import android.app.Activity;

import com.dh.logsdk.log.Log;

/**
 * 工程模式 (meta-data dh_eng): every SDK log line is printed
 */
public class EngineeringHelper {

	public static void applyEngineering(Activity activity) {
		// Switches SDK log printing on; nothing in this class switches it off again.
		Log.setPrint(true);
	}
}
