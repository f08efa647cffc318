package com.dalsavel.tsm.pds.citybus.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class ZLog {
	private static final String TAG = "citybus";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
