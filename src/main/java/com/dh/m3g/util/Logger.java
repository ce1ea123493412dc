/*
 * Gates android.util.Log output behind static switches. enabled is a master switch that is off by
 * default, so nothing logs until it is set true. After that, each level flag filters its own
 * calls, and messages print info before what.
 */
package com.dh.m3g.util;

import android.util.Log;

public class Logger { 
	
	public static boolean enabled = false; 
	public static boolean infoEnabled = true; 
	public static boolean debugEnabled = true; 
	public static boolean warnEnabled = true; 
	public static boolean errorEnabled = true; 
	 
	public static void debug(String who, String what, String info) { 
		if (enabled && debugEnabled) { 
			Log.d(who, info + " " + what); 
		} 
	} 
 
	public static void warn(String who, String what, String info) { 
		if (enabled && warnEnabled) { 
			Log.w(who, info + " " + what); 
		} 
	} 
 
	public static void error(String who, String what, String info) { 
		if (enabled && errorEnabled) { 
			Log.e(who, info + " " + what); 
		} 
	} 
}
