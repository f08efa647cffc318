package com.evmetix.library.utils;

import com.evmetix.library.CardUtils;

/**
 * 十六进制字串与字节数组互转
 */
public class HexUtils {
	public static byte[] hexString2byte(String hex) {
		return CardUtils.hexStringToBytes(hex);
	}

	public static String byte2hexString(byte[] bytes) {
		return CardUtils.toHexString(bytes);
	}
}
