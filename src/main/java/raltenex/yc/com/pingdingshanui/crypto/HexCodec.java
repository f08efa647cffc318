package raltenex.yc.com.pingdingshanui.crypto;

import raltenex.yc.com.pingdingshanui.ParentActivity;

/**
 * Hex text and bytes, two digits a byte.
 */
public class HexCodec {

    public static byte[] fromHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String toHex(byte[] bytes) {
        return ParentActivity.bytesToHex(bytes);
    }
}
