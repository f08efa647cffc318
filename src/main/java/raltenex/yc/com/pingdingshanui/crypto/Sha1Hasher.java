package raltenex.yc.com.pingdingshanui.crypto;

import java.security.MessageDigest;

/**
 * SHA-1 of a text (UTF-8), as hex.
 */
public class Sha1Hasher {

    public static String sha1Hex(String text) {
        try {
            return HexCodec.toHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            return null;
        }
    }
}
