/*
 * Formats one byte as two lowercase hex digits, masking off the sign so that (byte)-1 gives "ff"
 * and 10 gives "0a".
 */
package com.fenvator.commons.iso7816;

public class BytesConvert {
	public static String byteToHexString(byte b) {
		String hexString = Integer.toHexString(b & 0xff);
		if (hexString.length() != 2) {
			hexString = "0" + hexString;
		}
		return hexString;
	}

	public static void main(String[] args) {
	}
}
