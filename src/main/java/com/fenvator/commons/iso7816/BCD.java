/*
 * Converts digit strings to packed binary-coded decimal and back, in two layouts. encode and
 * decode put the first digit in the high nibble and mark an odd last digit with 0x0A. convertToBCD
 * writes a leading type byte, stores each digit pair low nibble first and pads with 0xF; its
 * second form then widens the result with 0xFF bytes. getEncoding picks a charset by
 * round-tripping a string.
 */
package com.fenvator.commons.iso7816;

import java.util.Arrays;

public class BCD {
	/**
	 * 压缩
	 */
	public static byte[] encode(String str) {
		// Two digits go in each byte, rounded up, so "123" needs (3+1)/2 = 2 bytes. maxi is the
		// even-length prefix that the loop can pair.
		byte[] bytes = new byte[(str.length() + str.length() % 2) / 2];
		int i, j, temp;
		int maxi = str.length() - str.length() % 2;
		for (i = j = 0; i < maxi;) {
			temp = (str.charAt(i++) - '0') << 4;
			bytes[j++] = (byte) (temp | (str.charAt(i++) - '0'));
		}
		// An odd last digit takes the high nibble with 0x0A as filler, so "123" becomes 0x12,
		// 0x3A.
		if (maxi != str.length()) {
			temp = (str.charAt(i) - '0') << 4;
			bytes[str.length() / 2] = (byte) (temp | 0x0a);
		}
		return bytes;
	}

	/**
	 * 解压
	 */
	public static String decode(byte[] bytes) {
		StringBuffer sb = new StringBuffer(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			// Each byte gives its high nibble as a digit, then its low nibble unless that nibble
			// is the 0x0A filler, so 0x12, 0x3A decodes back to "123".
			sb.append((char) (((bytes[i] & 0xf0) >> 4) + '0'));
			if (i != bytes.length && (bytes[i] & 0x0f) != 0x0a) {
				sb.append((char) ((bytes[i] & 0x0f) + '0'));
			}
		}

		return sb.toString();
	}

	public final static byte[] convertToBCD(String Address) throws Exception {
		byte tmp[];
		// One type byte comes before the packed digits. The '+' itself is not stored, so "+1234"
		// and "1234" both need 3 bytes, and odd "123" needs 3/2+1+1 = 3. An empty string throws
		// from charAt(0).
		if (Address.length() % 2 == 0 || Address.charAt(0) == '+') {
			tmp = new byte[Address.length() / 2 + 1];
		} else {
			tmp = new byte[Address.length() / 2 + 1 + 1];
		}

		if ((Address.charAt(0)) == '+') {
			for (int j = 1; j < Address.length(); j++) {
				if (Address.charAt(j) < '0' || Address.charAt(j) > '9') {
					throw new Exception("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05b7\ufffd!");
				}
			}
			// Digits start after the '+', and each byte holds the later digit in its high nibble.
			// So "+123" gives 0x91, 0x21, then 0xF3 for the lone 3.
			tmp[0] = ((byte) 0x91);
			int i = 0;
			for (i = 0; i < Address.length() / 2 - 1; i++) {
				tmp[(i + 1)] = ((byte) (((Address.charAt(i * 2 + 2) - '0') << 4)
						| (Address.charAt(i * 2 + 1) - '0')));
			}

			if (Address.length() % 2 == 0) {
				tmp[(i + 1)] = ((byte) (0xF0 | Address.charAt(i * 2 + 1) - '0'));
			} else {
				tmp[(i + 1)] = ((byte) (((Address.charAt(i * 2 + 2) - '0') << 4) | (Address
						.charAt(i * 2 + 1) - '0')));
			}

		} else {
			for (int j = 0; j < Address.length(); j++) {
				if (Address.charAt(j) < '0' || Address.charAt(j) > '9') {
					throw new Exception("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05b7\ufffd!");
				}
			}
			// Without '+', pairing starts at index 0 in the same swapped order, and an odd last
			// digit is padded with 0xF. So "123" gives 0x81, 0x21, 0xF3.
			tmp[0] = ((byte) 0x81);
			int i = 0;
			for (i = 0; i < Address.length() / 2; i++) {
				tmp[(i + 1)] = ((byte) (((Address.charAt(i * 2 + 1) - '0') << 4) | (Address
						.charAt(i * 2) - '0')));
			}

			if (Address.length() % 2 == 1) {
				tmp[(i + 1)] = ((byte) (0xF0 | Address.charAt(i * 2) - '0'));
				i++;
			}
		}
		return tmp;
	}

	public final static byte[] convertToBCD(String Address, int lens)
			throws Exception {
		byte tmp[];
		if (Address.length() % 2 == 0 || Address.charAt(0) == '+') {
			tmp = new byte[Address.length() / 2 + 1];
		} else {
			tmp = new byte[Address.length() / 2 + 1 + 1];
		}

		if ((Address.charAt(0)) == '+') {
			for (int j = 1; j < Address.length(); j++) {
				if (Address.charAt(j) < '0' || Address.charAt(j) > '9') {
					throw new Exception("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05b7\ufffd!");
				}
			}
			tmp[0] = ((byte) 0x91);
			int i = 0;
			for (i = 0; i < Address.length() / 2 - 1; i++) {
				tmp[(i + 1)] = ((byte) (((Address.charAt(i * 2 + 2) - '0') << 4)
						| (Address.charAt(i * 2 + 1) - '0')));
			}

			if (Address.length() % 2 == 0) {
				tmp[(i + 1)] = ((byte) (0xF0 | Address.charAt(i * 2 + 1) - '0'));
			} else {
				tmp[(i + 1)] = ((byte) (((Address.charAt(i * 2 + 2) - '0') << 4) | (Address
						.charAt(i * 2 + 1) - '0')));
			}

		} else {
			for (int j = 0; j < Address.length(); j++) {
				if (Address.charAt(j) < '0' || Address.charAt(j) > '9') {
					throw new Exception("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05b7\ufffd!");
				}
			}
			tmp[0] = ((byte) 0x81);
			int i = 0;
			for (i = 0; i < Address.length() / 2; i++) {
				tmp[(i + 1)] = ((byte) (((Address.charAt(i * 2 + 1) - '0') << 4) | (Address
						.charAt(i * 2) - '0')));
			}

			if (Address.length() % 2 == 1) {
				tmp[(i + 1)] = ((byte) (0xF0 | Address.charAt(i * 2) - '0'));
				i++;
			}
		}
		// When the sizes differ, the result is copied into a lens-byte array prefilled with 0xFF.
		// lens must be at least the packed length, or arraycopy throws. For example, "13800138000"
		// with lens 11 gives 81 31 08 10 83 00 F0 followed by four FF bytes.
		if (tmp.length != lens) {
			byte[] bytes = new byte[lens];
			Arrays.fill(bytes, (byte) 0xff);
			System.arraycopy(tmp, 0, bytes, 0, tmp.length);
			tmp = bytes;
		}
		return tmp;
	}

	public static void main(String... strings) {
		try {
			System.out.println(DataConvert.ByteArraytoHexString(convertToBCD(
					"13800138000", 11)));
			String tmp = "\ufffd\ufffd";
			System.out.println(DataConvert.ByteArraytoHexString(tmp
					.getBytes()));
			System.out.println(getEncoding(tmp));
			encode("13800138000");
			System.out.println(DataConvert.ByteArraytoHexString(encode("13800138000")));
			System.out.println(decode(DataConvert.StringToBytes("138001380000")));
			
			System.out.println(new String(DataConvert.ByteArraytoHexString(new byte[] { 19, 36 }).getBytes()));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the first of GB2312, ISO-8859-1, UTF-8 and GBK for which encoding and then decoding
	 * gives the string back unchanged, or "" if none does. The order matters, since plain ASCII
	 * already passes GB2312. Charset errors are swallowed so that the next name is tried.
	 */
	public static String getEncoding(String str) {
		String encode = "GB2312";
		try {
			if (str.equals(new String(str.getBytes(encode), encode))) { // 判断是不是GB2312
				return encode; // 是的话，返回“GB2312”，以下代码同理
			}
		} catch (Exception exception) {
		}
		encode = "ISO-8859-1";
		try {
			if (str.equals(new String(str.getBytes(encode), encode))) { // 判断是不是ISO-8859-1
				return encode;
			}
		} catch (Exception exception1) {
		}
		encode = "UTF-8";
		try {
			if (str.equals(new String(str.getBytes(encode), encode))) { // 判断是不是UTF-8
				return encode;
			}
		} catch (Exception exception2) {
		}
		encode = "GBK";
		try {
			if (str.equals(new String(str.getBytes(encode), encode))) { // 判断是不是GBK
				return encode;
			}
		} catch (Exception exception3) {
		}
		return ""; // 如果都不是，说明输入的内容不属于常见的编码格式。
	}
}
