package com.melsaria.common.log;

import android.util.Log;

/**
 * Log front of the melsaria libraries: each level goes to android.util.Log under the caller's tag.
 */
public class Logger {

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	/**
	 * The extra text is appended to the message.
	 */
	public static void error(String tag, String msg, String extra) {
		Log.e(tag, msg + extra);
	}
}
