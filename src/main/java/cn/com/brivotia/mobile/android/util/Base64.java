package cn.com.brivotia.mobile.android.util;

import java.nio.charset.Charset;

/**
 * Base64 text of bytes or of a string's UTF-8 bytes.
 */
public class Base64 {

	public static String encode(byte[] data) {
		return new String(org.bouncycastle.util.encoders.Base64.encode(data), Charset.forName("US-ASCII"));
	}

	public static String encode(String data) {
		return encode(data.getBytes(Charset.forName("UTF-8")));
	}
}
