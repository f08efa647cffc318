/*
 * Sends info and error lines to the Android log under one tag, but only while the static isInput
 * flag is true, and it starts false.
 */
package com.android.citylink.syncnetwork.utilstool;

import android.util.Log;

public class NetLog {
	private static final String TAG = "sync-network-";
	/**
	 * Public and static, so one switch turns logging on or off for every caller at once.
	 */
	public static boolean isInput = false;

	public static void logI(String log) {
		if (isInput) {
			Log.i(TAG, log);
		}

	}

	public static void logE(String log) {
		if (isInput) {
			Log.e(TAG, log);
		}
	}
}
