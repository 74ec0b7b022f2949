/*
 * Static wrappers over android.util.Log: log, d, debug, v and verbose write only while debug is
 * true, whereas i, info, warn and error always write. Each message goes through String.valueOf, so
 * a null msg is logged as the text "null" instead of failing.
 */
package com.mivinex.pingke.common.log;

import android.util.Log;

/**
 * Log output of the app, through android.util.Log. {@link #debug} turns the debug/verbose levels on
 * (it is also handed to the call plug-in as its debug mode).
 */
public class Logger {

	public static boolean debug = false;

	public static void log(String tag, String msg) {
		if (debug) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		debug(tag, msg);
	}

	public static void i(String tag, String msg) {
		info(tag, msg);
	}

	public static void v(String tag, String msg) {
		verbose(tag, msg);
	}

	public static void debug(String tag, String msg) {
		if (debug) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void verbose(String tag, String msg) {
		if (debug) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
