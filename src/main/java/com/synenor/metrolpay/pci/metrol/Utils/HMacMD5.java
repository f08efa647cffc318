/*
 * Computes an HMAC-MD5 over byte arrays and turns it into a lowercase hex string. getHmacMd5Str
 * encodes the key and message as UTF-8. getHmacMd5Bytes builds the 64-byte key block, hashes the
 * inner block (key XOR ipad, then the message) with md5, and then hashes the outer block (key XOR
 * opad, then that inner digest).
 */
package com.synenor.metrolpay.pci.metrol.Utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HMacMD5 {
    /**
     * @param input byte[]
     * @return MD5摘要
     * @throws NoSuchAlgorithmException
     * @function md5算法
     */
    private static byte[] md5(byte input[]) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(input);
        return md.digest();
    }

    /**
     * HMAC-MD5: H((K ⊕ opad) || H((K ⊕ ipad) || text))
     * <p>
     * K是密钥,以字节数组的形式输入,不足64字节的部分补零,超过64字节时先做MD5
     * ipad = 0x36 重复64字节, opad = 0x5C 重复64字节, "||"表示连接运算
     */
    public static byte[] getHmacMd5Bytes(byte[] key, byte[] message) throws NoSuchAlgorithmException {

        int blockSize = 64;//加密块大小
        byte[] iPad = new byte[blockSize];//异或运算字串
        byte[] oPad = new byte[blockSize];//异或运算字串
        for (int i = 0; i < blockSize; i++) { // blockSize 为64字节
            iPad[i] = 0x36;
            oPad[i] = 0x5C;
        }
        byte[] keyBb = new byte[blockSize];
        //如果密钥长度超过块大小就先做MD5
        if (key.length > blockSize) {
            key = md5(key);
        }

        // After the length check above, key holds at most 64 bytes, so copying it into keyBb
        // cannot overflow; a 100-byte key arrives here as its 16 digest bytes.
        for (int i = 0; i < key.length; i++) {
            keyBb[i] = key[i];
        }
        // New Java byte arrays already hold zeros, so this loop restates the zero padding that
        // keyBb already has.
        if (key.length < blockSize) {
            for (int i = key.length; i < keyBb.length; i++) {
                keyBb[i] = 0x00;
            }
        }
        byte[] k_ipad = new byte[keyBb.length]; //k_ipad与运算(异或)
        for (int i = 0; i < k_ipad.length; i++) {
            k_ipad[i] = (byte) (keyBb[i] ^ iPad[i]);
        }

        //Step 2
        byte[] step1y = new byte[k_ipad.length + message.length];
        for (int i = 0; i < k_ipad.length; i++) {
            step1y[i] = k_ipad[i];
        }
        for (int i = 0; i < message.length; i++) {
            // The message starts at offset 64, right after the key block; an empty message leaves
            // step1y as the 64-byte k_ipad alone.
            step1y[keyBb.length + i] = message[i];
        }
//Step 3
        byte[] step2y = md5(step1y);

        // ---------- md5(k_opad + step2y) -----------
        byte[] k_opad = new byte[keyBb.length];
        for (int i = 0; i < k_opad.length; i++) {
            k_opad[i] = (byte) (keyBb[i] ^ oPad[i]);
        }

        // The outer input is always 64 + 16 = 80 bytes, because step2y is an MD5 digest.
        byte[] outPut = new byte[k_opad.length + step2y.length];
        for (int i = 0; i < k_opad.length; i++) {
            outPut[i] = k_opad[i];
        }
        for (int i = 0; i < step2y.length; i++) {
            outPut[keyBb.length + i] = step2y[i];
        }
        byte[] result = md5(outPut);
        return result;
    }

    public static String getHmacMd5Str(String key, String message) {
        String strMD5Result = "";
        byte[] abMD5Result = null;
        try {
            abMD5Result = getHmacMd5Bytes(key.getBytes("UTF-8"), message.getBytes("UTF-8"));
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < abMD5Result.length; i++) {
                // Each byte is masked to 0..255 and padded to two hex digits, e.g. 0x0A gives "a",
                // which becomes "0a", so 16 bytes always give 32 characters.
                if (Integer.toHexString(0xFF & abMD5Result[i]).length() == 1) {
                    buf.append("0").append(
                            Integer.toHexString(0xFF & abMD5Result[i]));
                } else {
                    buf.append(Integer.toHexString(0xFF & abMD5Result[i]));
                }
            }
            strMD5Result = buf.toString(); //一行16进制串
        } catch (Exception e) {
            // Any failure, including a null key or message, is printed, and the empty string set
            // above is returned in place of a signature.
            Utils.print("error getHmacMd5Str()" + e);
        }
        return strMD5Result;
    }

    public static void main(String[] args) {
        String key = "YOUR_APP_SECRET";
        String message = "abc";

        /*-- Java方式 --*/
        String strMD5_Java = getHmacMd5Str(key, message);
        Utils.print("【Java签名】：" + strMD5_Java);
    }

}
