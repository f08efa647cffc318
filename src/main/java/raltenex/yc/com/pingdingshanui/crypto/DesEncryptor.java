package raltenex.yc.com.pingdingshanui.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES (ECB) of hex data under a hex key of 16 bytes (K1 K2 K1) or 24 bytes; data that is
 * not a whole number of blocks is padded with zero bytes. Gives hex, or null for bad input.
 */
public class DesEncryptor {

    public static String encryptText(String dataHex, String keyHex) {
        try {
            byte[] key = HexCodec.fromHex(keyHex.length() == 32 ? keyHex + keyHex.substring(0, 16) : keyHex);
            byte[] data = HexCodec.fromHex(dataHex);
            byte[] block = new byte[(data.length + 7) / 8 * 8];
            System.arraycopy(data, 0, block, 0, data.length);
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
            return HexCodec.toHex(cipher.doFinal(block));
        } catch (Exception e) {
            return null;
        }
    }
}
