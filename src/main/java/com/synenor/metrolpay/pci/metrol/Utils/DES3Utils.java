package com.synenor.metrolpay.pci.metrol.Utils;

import com.synenor.metrolpay.pci.metrol.config.Config;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES（DESede/ECB/PKCS5Padding），密钥为 Config.appsecret 的前 24 字节（不足补 0）
 */
public class DES3Utils {
    private static final String ALGORITHM = "DESede";

    public static byte[] encryptMode(byte[] src) {
        return run(Cipher.ENCRYPT_MODE, src);
    }

    public static byte[] decryptMode(byte[] src) {
        return run(Cipher.DECRYPT_MODE, src);
    }

    private static byte[] run(int mode, byte[] src) {
        try {
            byte[] key = Arrays.copyOf(Config.appsecret.getBytes("UTF-8"), 24);
            Cipher cipher = Cipher.getInstance(ALGORITHM + "/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, ALGORITHM));
            return cipher.doFinal(src);
        } catch (Exception e) {
            Utils.printException(e);
            return null;
        }
    }
}
