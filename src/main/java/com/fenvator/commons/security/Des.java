package com.fenvator.commons.security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Des {

	/**
	 * DES / 3DES 运算，无填充，数据长度须为8的倍数。
	 * 8字节密钥为单DES，16字节为双倍长3DES（K1K2K1），24字节为三倍长3DES。
	 * @param key 密钥
	 * @param data 数据
	 * @param mode 调用方传"ECB"或"ENC"，均按ECB运算
	 * @param decrypt true解密，false加密
	 */
	public static byte[] desDecrypt(byte[] key, byte[] data, String mode, boolean decrypt)
			throws Exception {
		String algorithm = "DESede";
		byte[] k = key;
		if (key.length == 8) {
			algorithm = "DES";
		} else if (key.length == 16) {
			k = new byte[24];
			System.arraycopy(key, 0, k, 0, 16);
			System.arraycopy(key, 0, k, 16, 8);
		}
		Cipher cipher = Cipher.getInstance(algorithm + "/ECB/NoPadding");
		cipher.init(decrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE,
				new SecretKeySpec(k, algorithm));
		return cipher.doFinal(data);
	}
}
