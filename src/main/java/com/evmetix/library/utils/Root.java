package com.evmetix.library.utils;

import java.io.File;

/**
 * ROOT检测：常见su路径
 */
public class Root {
	private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
			"/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/xbin/su",
			"/data/local/bin/su", "/data/local/su", "/su/bin/su"};

	public static boolean isRoot() {
		for (String path : SU_PATHS) {
			if (new File(path).exists())
				return true;
		}
		return false;
	}
}
