/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex characters. It returns
 * "md5error" if hashing fails, and also for null input, since the exception is caught.
 */
package com.a.a.storage;

import java.security.MessageDigest;

final class Md5Utils {
    public static String md5(String data) {
        String str = "md5error";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data.getBytes("UTF-8"));
            byte[] byteArray = md.digest();
            StringBuffer md5StrBuff = new StringBuffer(64);
            for (int i = 0; i < byteArray.length; i++) {
                int v = byteArray[i] & 0xFF;
                // Pads values below 16 so that byte 0x0a becomes "0a" rather than "a", keeping two
                // digits per byte.
                if (v < 16) {
                    md5StrBuff.append("0");
                }
                md5StrBuff.append(Integer.toHexString(v));
            }
            str = md5StrBuff.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
}
