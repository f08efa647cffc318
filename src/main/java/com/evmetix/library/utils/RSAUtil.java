package com.evmetix.library.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 随机DES密钥的生成与RSA公钥加密
 */
public class RSAUtil {
	/**
	 * @param len 字节数
	 * @return 每字节奇校验的随机密钥(十六进制)
	 */
	public static String generateConformOddCheckHex(int len) {
		byte[] key = new byte[len];
		new SecureRandom().nextBytes(key);
		for (int i = 0; i < len; i++) {
			if (Integer.bitCount(key[i] & 0xFE) % 2 == 0)
				key[i] = (byte) (key[i] | 1);
			else
				key[i] = (byte) (key[i] & 0xFE);
		}
		return HexUtils.byte2hexString(key);
	}

	/**
	 * @param hexData   明文(十六进制)
	 * @param publicKey 公钥(X.509编码的Base64)
	 * @return 密文(十六进制)，失败返回null
	 */
	public static String getCipher(String hexData, String publicKey) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return HexUtils.byte2hexString(cipher.doFinal(HexUtils.hexString2byte(hexData)));
		} catch (Exception e) {
			return null;
		}
	}
}
