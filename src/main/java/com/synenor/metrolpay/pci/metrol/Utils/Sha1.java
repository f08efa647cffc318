package com.synenor.metrolpay.pci.metrol.Utils;

import java.security.MessageDigest;

public class Sha1 {
    /**
     * SHA-1 摘要，小写十六进制
     */
    public static String getSHA(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
