package raltenex.yc.com.pingdingshanui.crypto;

import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

/**
 * RSA (PKCS#1 v1.5) with the client's public key; the cipher text is hex. encryptText seals a
 * text for the platform, decryptText opens what the platform sealed with its private key.
 */
public class RsaCipher {

    public static String encryptText(String text, RSAPublicKey key) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return HexCodec.toHex(cipher.doFinal(text.getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decryptText(String cipherHex, RSAPublicKey key) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(HexCodec.fromHex(cipherHex)), "UTF-8");
    }
}
