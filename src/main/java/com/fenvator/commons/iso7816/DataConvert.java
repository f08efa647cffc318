package com.fenvator.commons.iso7816;

public class DataConvert {

	/**
	 * 十六进制字符串转字节数组，如"0A1B"得到{0x0A,0x1B}
	 */
	public static byte[] StringToBytes(String hex) {
		byte[] bs = new byte[hex.length() / 2];
		for (int i = 0; i < bs.length; i++) {
			bs[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bs;
	}

	/**
	 * 字节数组转大写十六进制字符串
	 */
	public static String ByteArraytoHexString(byte[] bs) {
		StringBuilder sb = new StringBuilder(bs.length * 2);
		for (byte b : bs) {
			sb.append(BytesConvert.byteToHexString(b));
		}
		return sb.toString().toUpperCase();
	}

	/**
	 * 数值的大端字节，不带前导零字节（至少一个字节），如255得到{0xFF}，256得到{0x01,0x00}
	 */
	public static byte[] LongtoByteArray(long value) {
		int n = 1;
		while (n < 8 && (value >>> (n * 8)) != 0) {
			n++;
		}
		byte[] bs = new byte[n];
		for (int i = n - 1; i >= 0; i--) {
			bs[i] = (byte) value;
			value >>>= 8;
		}
		return bs;
	}
}
