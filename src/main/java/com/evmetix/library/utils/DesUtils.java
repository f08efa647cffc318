package com.evmetix.library.utils;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES-ECB(无填充)加解密；16字节密钥按K1K2K1使用
 */
public class DesUtils {
	public static byte[] encryptBy3DesEcb(byte[] data, byte[] key) throws GeneralSecurityException {
		return des3(Cipher.ENCRYPT_MODE, data, key);
	}

	public static byte[] decryptBy3DesEcb(byte[] data, byte[] key) throws GeneralSecurityException {
		return des3(Cipher.DECRYPT_MODE, data, key);
	}

	private static byte[] des3(int mode, byte[] data, byte[] key) throws GeneralSecurityException {
		byte[] k = new byte[24];
		System.arraycopy(key, 0, k, 0, 16);
		System.arraycopy(key, key.length >= 24 ? 16 : 0, k, 16, 8);
		Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
		cipher.init(mode, new SecretKeySpec(k, "DESede"));
		return cipher.doFinal(data);
	}
}
