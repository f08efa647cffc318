package raltenex.yc.com.pingdingshanui.crypto;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * The client's RSA public key (X.509, Base64); the platform holds the private key of the pair.
 */
public class KeyProvider {
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDftCyZO78ZOhxHCbNcKnm4DVu/aGCYxQMvThy31IBUBQx3ef0dRy6HUx+UV2viW57I6fifuYQDgTUYoLIw/rCZ2k8thBto7VjmW2dZoC7/H1ygSMs6IkYK1eBuimvv+mbZS8vFAsk6Iged/KA9dXdpJgxWk/X+Ji3gcCCvBHOsVwIDAQAB";

    public static RSAPublicKey getPublicKey() {
        try {
            byte[] encoded = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
            return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static RSAPublicKey getKey() {
        return getPublicKey();
    }
}
