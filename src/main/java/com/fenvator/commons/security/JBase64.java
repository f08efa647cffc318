package com.fenvator.commons.security;

import org.bouncycastle.util.encoders.Base64;

public class JBase64 {

	public static byte[] encode(byte[] data) {
		return Base64.encode(data);
	}

	public static byte[] decode(byte[] data) {
		return Base64.decode(data);
	}
}
