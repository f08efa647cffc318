package com.dalsavel.tsm.pds.citybus.utils;

/**
 * 字节工具
 */
public class ByteUtils {

	/** 十六进制字符串转字节数组，如 "00A4" -> {0x00, 0xA4} */
	public static byte[] hex2byte(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
