package com.evmetix.library.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * PBOC 3DES MAC (ANSI X9.19)：数据补80 00..，K1单DES-CBC，末块K2解密、K1加密
 */
public class MacUtils {
	/**
	 * @param hexData 数据(十六进制)
	 * @param hexKey  16字节密钥(十六进制)
	 * @return 8字节MAC(十六进制)
	 */
	public static String getMac(String hexData, String hexKey) {
		try {
			byte[] key = HexUtils.hexString2byte(hexKey);
			byte[] data = HexUtils.hexString2byte(hexData + "80");
			byte[] padded = new byte[(data.length + 7) / 8 * 8];
			System.arraycopy(data, 0, padded, 0, data.length);
			Cipher k1 = Cipher.getInstance("DES/ECB/NoPadding");
			k1.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 8, "DES"));
			byte[] block = new byte[8];
			for (int i = 0; i < padded.length; i += 8) {
				for (int j = 0; j < 8; j++) {
					block[j] ^= padded[i + j];
				}
				block = k1.doFinal(block);
			}
			Cipher k2 = Cipher.getInstance("DES/ECB/NoPadding");
			k2.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 8, 8, "DES"));
			return HexUtils.byte2hexString(k1.doFinal(k2.doFinal(block)));
		} catch (Exception e) {
			return null;
		}
	}
}
