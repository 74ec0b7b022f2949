/*
 * Static wrappers over android.util.Log: log, debug and verbose write only while enabled is true,
 * whereas info, warn and error always reach the log. Each message passes through String.valueOf,
 * so a null message is written as the text "null" instead of being handed to Log as null.
 */
package com.mivinex.plugin.call.common.log;

import android.util.Log;

/**
 * Log output of the call plug-in, through android.util.Log. {@link #enabled} (set by
 * CallPlugin.setDebugMode) turns the debug/verbose levels on; {@link #debugEnabled} is the
 * plug-in's test mode, read by CallShowInfoStore.getMyShowInfo.
 */
public class Logger {

	public static boolean enabled = false;

	public static boolean debugEnabled = false;

	/**
	 * Same output as debug: both write at the Log.d level.
	 */
	public static void log(String tag, String msg) {
		if (enabled) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void debug(String tag, String msg) {
		if (enabled) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void verbose(String tag, String msg) {
		if (enabled) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
