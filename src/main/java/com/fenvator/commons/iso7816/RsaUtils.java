/*
 * Wraps the JCA RSA primitives for byte arrays: encryption and decryption with X.509-encoded
 * public keys or PKCS#8-encoded private keys, under PKCS#1 or no padding, SHA1withRSA signing and
 * verification, and a hand-built 128-byte message-recovery signature that is made with raw RSA and
 * later opened with the public key. Each operation parses the key bytes into a key object, gets a
 * fresh Cipher or Signature, runs it once and turns each checked JCA exception it catches into an
 * RsaUtilException with a message for the case. The static initializer fills a shared KeyFactory
 * used by the three synchronized public-key methods, genPublicKey and getRSAPublicKeyBytesLen,
 * while the other methods obtain their own factory. Helpers cover Base64 conversion, building keys
 * from modulus and exponent, 1024-bit key generation, PKCS#1 type 2 unpadding, block-wise
 * decryption and a hex string check.
 */
package com.fenvator.commons.iso7816;

import com.fenvator.commons.security.JBase64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.ArrayUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Declared abstract and holds only static members, so callers reach everything through the class
 * name.
 */
public abstract class RsaUtils {
    /**
     * Records why the static initializer failed; it stays null when both lookups succeed, and
     * getRSAPublicKeyBytesLen rethrows it when keyFactory is null.
     */
    public static RsaUtilException throwable;
    /**
     * Shared RSA factory built once at class load; null if the RSA lookup failed.
     */
    public static KeyFactory keyFactory = null;
    /**
     * Class-level PKCS#1 cipher set at load time; the methods below declare local Cipher variables
     * of the same name, so each call works on its own instance.
     */
    public static Cipher cipher = null;
    public final static String KEY_ALGORITHM = "RSA";
    /**
     * Used by sign and verify: SHA-1 digest, then an RSA signature with PKCS#1 v1.5 encoding.
     */
    public final static String SIGNATURE_ALGORITHM = "SHA1withRSA";

    static {
        // The lookups run once when the class loads; a failure is kept in throwable instead of
        // being thrown, so a missing algorithm does not stop the class from loading.
        try {
            keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        } catch (NoSuchAlgorithmException e) {
            throwable = new RsaUtilException("算法不支持", e);
        } catch (NoSuchPaddingException e) {
            throwable = new RsaUtilException("不支持的数据填充规范", e);
        }
    }

    /**
     * 用公钥对字符串进行加密
     *
     * @param data
     *            原文
     */
    public static byte[] RSAPublicKeyEncrypt(String data, byte[] pubKey) throws RsaUtilException {
        // Text goes through DataConvert.StringToBytes and then the same path as the byte overload.
        return RSAPublicKeyEncrypt(DataConvert.StringToBytes(data), pubKey);
    }

    /**
     * 用公钥对数据进行加密
     *
     * @param data
     *            原文
     */
    public static byte[] RSAPublicKeyEncrypt(byte[] data, byte[] pubKey) throws RsaUtilException {
        // Delegates to ParentPubKey, which leaves mode and padding to the provider's default for
        // plain "RSA".
        return ParentPubKey(data, pubKey);
    }

    /**
     * 用公钥解密
     *
     * @param cryptograph
     *            密文
     */
    @SuppressWarnings("static-access")
    public static synchronized byte[] RSAPublicKeyDecrypt(byte[] cryptograph, byte[] pubKey) throws RsaUtilException {

        // X.509编码的公钥
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(pubKey);

        // Runs under the class lock because the key is built with the shared keyFactory, so these
        // synchronized methods use that factory one call at a time.
        try {
            final String KEY_ALGORITHM = "RSA";
            KeyFactory.getInstance(KEY_ALGORITHM);
            // 用共享的KeyFactory取公钥匙对象
            PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);

            // A fresh cipher per call; PKCS#1 decryption with a public key reverses a private-key
            // encryption such as one made by RSAPrivateKeyEncrypt under PKCS#1.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(cipher.DECRYPT_MODE, publicKey);

            // The whole ciphertext goes through one doFinal, so it must be a single block: input
            // longer than the modulus gives IllegalBlockSizeException, and a wrong key or damaged
            // data gives BadPaddingException.
            return cipher.doFinal(cryptograph);
        } catch (NoSuchAlgorithmException e) {
            throw new RsaUtilException("算法不支持", e);
        } catch (InvalidKeySpecException e) {
            throw new RsaUtilException("无效的密钥规范", e);
        } catch (IllegalBlockSizeException e) {
            throw new RsaUtilException("不合法的加密或解密数据块", e);
        } catch (BadPaddingException e) {
            throw new RsaUtilException("无效的数据填充", e);
        } catch (InvalidKeyException e) {
            throw new RsaUtilException("无效的密钥", e);
        } catch (Exception e) {
            // Any other exception, runtime ones included, is wrapped with its class name as the
            // message.
            throw new RsaUtilException(e.getClass().getName(), e);
        }
    }
    
    /**
     * 不补位,数据加密，用公钥加密
     *
     * @param cryptograph
     *            原文
     */
    @SuppressWarnings("static-access")
    public static synchronized byte[] RSAPublicKeyEncryptNoPadding(byte[] cryptograph, byte[] pubKey) throws RsaUtilException {

        // X.509编码的公钥
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(pubKey);

        // Same key handling as RSAPublicKeyDecrypt, also under the class lock because of the
        // shared keyFactory.
        try {
            final String KEY_ALGORITHM = "RSA";
            KeyFactory.getInstance(KEY_ALGORITHM);
            // 用共享的KeyFactory取公钥匙对象
            PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);

            // NoPadding applies raw RSA: the input, read as a big-endian number, must be smaller
            // than the modulus and no longer than the modulus length, and no padding bytes are
            // added, so the caller supplies any structure itself.
            Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
            cipher.init(cipher.ENCRYPT_MODE, publicKey);

            return cipher.doFinal(cryptograph);
        } catch (NoSuchAlgorithmException e) {
            throw new RsaUtilException("算法不支持", e);
        } catch (InvalidKeySpecException e) {
            throw new RsaUtilException("无效的密钥规范", e);
        } catch (IllegalBlockSizeException e) {
            throw new RsaUtilException("不合法的加密或解密数据块", e);
        } catch (BadPaddingException e) {
            throw new RsaUtilException("无效的数据填充", e);
        } catch (InvalidKeyException e) {
            throw new RsaUtilException("无效的密钥", e);
        } catch (Exception e) {
            throw new RsaUtilException(e.getClass().getName(), e);
        }
    }
    
    /**
     * 不补位,数据解密，用公钥解密
     *
     * @param cryptograph
     *            密文
     */
    @SuppressWarnings("static-access")
    public static synchronized byte[] RSAPublicKeyDecryptNoPadding(byte[] cryptograph, byte[] pubKey) throws RsaUtilException {

        // X.509编码的公钥
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(pubKey);

        // Same key handling and locking as the other two synchronized public-key methods.
        try {
            final String KEY_ALGORITHM = "RSA";
            KeyFactory.getInstance(KEY_ALGORITHM);
            // 用共享的KeyFactory取公钥匙对象
            PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);

            // Raw public-key operation; no padding is checked or stripped, so the returned bytes
            // keep whatever layout the private-key side built and the caller must parse them.
            Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
            cipher.init(cipher.DECRYPT_MODE, publicKey);

            return cipher.doFinal(cryptograph);
        } catch (NoSuchAlgorithmException e) {
            throw new RsaUtilException("算法不支持", e);
        } catch (InvalidKeySpecException e) {
            throw new RsaUtilException("无效的密钥规范", e);
        } catch (IllegalBlockSizeException e) {
            throw new RsaUtilException("不合法的加密或解密数据块", e);
        } catch (BadPaddingException e) {
            throw new RsaUtilException("无效的数据填充", e);
        } catch (InvalidKeyException e) {
            throw new RsaUtilException("无效的密钥", e);
        } catch (Exception e) {
            throw new RsaUtilException(e.getClass().getName(), e);
        }
    }

    /**
     * Encrypts with the public key using a transformation named only by the factory's algorithm,
     * "RSA", so the provider's default mode and padding apply; with PKCS#1 v1.5 a 1024-bit key
     * accepts at most 128 - 11 = 117 bytes, and longer input raises IllegalBlockSizeException.
     */
    @SuppressWarnings("static-access")
    private static byte[] ParentPubKey(byte[] data, byte[] pubKey) throws RsaUtilException {
        // X.509编码的公钥
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(pubKey);

        // Unlike the synchronized methods, this one gets its own factory, so it needs no lock.
        try {
            final String KEY_ALGORITHM = "RSA";
            // 取公钥匙对象
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);

            Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
            cipher.init(cipher.ENCRYPT_MODE, publicKey);

            return cipher.doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            throw new RsaUtilException("算法不支持", e);
        } catch (InvalidKeySpecException e) {
            throw new RsaUtilException("无效的密钥规范", e);
        } catch (IllegalBlockSizeException e) {
            throw new RsaUtilException("不合法的加密或解密数据块", e);
        } catch (BadPaddingException e) {
            throw new RsaUtilException("无效的数据填充", e);
        } catch (InvalidKeyException e) {
            throw new RsaUtilException("无效的密钥", e);
        } catch (NoSuchPaddingException e) {
            throw new RsaUtilException("不支持的数据填充规范", e);
        }
    }

    public static byte[] RSAPrivateKeyEncrypt(String data, byte[] priKey)
            throws RsaUtilException {
        // The String overloads convert through DataConvert.StringToBytes; all four private-key
        // wrappers share parentPrivateKey, where false selects encryption and true selects
        // decryption.
        return parentPrivateKey(DataConvert.StringToBytes(data), priKey, false);
    }

    public static byte[] RSAPrivateKeyEncrypt(byte[] data, byte[] priKey) throws RsaUtilException {

        return parentPrivateKey(data, priKey, false);

    }
     public static byte[] RSAPrivateKeyDecrypt(String data, byte[] priKey)
            throws RsaUtilException {

 return parentPrivateKey(DataConvert.StringToBytes(data), priKey, true);
     }
    public static byte[] RSAPrivateKeyDecrypt(byte[] cryptograph, byte[] priKey) throws RsaUtilException {

        return parentPrivateKey(cryptograph, priKey, true);
    }
    
    /**
     * 不补位,用私钥解密
     *
     * @param cryptograph
     *            密文
     */
    public static byte[] RSAPrivateKeyDecryptNoPadding(byte[] cryptograph, byte[] priKey) throws RsaUtilException {

        // PKCS#8编码的Key指令
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(priKey);
        // Raw private-key decryption: no padding is removed, so the result keeps its full block
        // and the caller must interpret its layout.
        try {
            final String KEY_ALGORITHM = "RSA";
            // 取私钥匙对象
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            PrivateKey privateKey = keyFactory.generatePrivate(pkcs8KeySpec);

            Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);

            return cipher.doFinal(cryptograph);
        } catch (NoSuchAlgorithmException e) {
            throw new RsaUtilException("算法不支持", e);
        } catch (InvalidKeySpecException e) {
            throw new RsaUtilException("无效的密钥规范", e);
        } catch (IllegalBlockSizeException e) {
            throw new RsaUtilException("不合法的加密或解密数据块", e);
        } catch (BadPaddingException e) {
            throw new RsaUtilException("无效的数据填充", e);
        } catch (InvalidKeyException e) {
            throw new RsaUtilException("无效的密钥", e);
        } catch (NoSuchPaddingException e) {
            throw new RsaUtilException("不支持的数据填充规范", e);
        }
    }
    
    
    /**
     * One body serves both directions: the key is parsed from PKCS#8 bytes, and isDecrypt picks
     * DECRYPT_MODE or ENCRYPT_MODE on a cipher named only "RSA", so padding follows the provider
     * default; data encrypted here with the private key is what RSAPublicKeyDecrypt opens with the
     * matching public key.
     */
    @SuppressWarnings("static-access")
    private static byte[] parentPrivateKey(byte[] cryptograph, byte[] priKey, boolean isDecrypt)
            throws RsaUtilException {

        // PKCS#8编码的Key指令
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(priKey);
        try {
            final String KEY_ALGORITHM = "RSA";
            // 取私钥匙对象
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            PrivateKey privateKey = keyFactory.generatePrivate(pkcs8KeySpec);

            Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
            if (isDecrypt) {
                cipher.init(cipher.DECRYPT_MODE, privateKey);
            } else {
                cipher.init(cipher.ENCRYPT_MODE, privateKey);
            }

            return cipher.doFinal(cryptograph);
        } catch (NoSuchAlgorithmException e) {
            throw new RsaUtilException("算法不支持", e);
        } catch (InvalidKeySpecException e) {
            throw new RsaUtilException("无效的密钥规范", e);
        } catch (IllegalBlockSizeException e) {
            throw new RsaUtilException("不合法的加密或解密数据块", e);
        } catch (BadPaddingException e) {
            throw new RsaUtilException("无效的数据填充", e);
        } catch (InvalidKeyException e) {
            throw new RsaUtilException("无效的密钥", e);
        } catch (NoSuchPaddingException e) {
            throw new RsaUtilException("不支持的数据填充规范", e);
        }
    }

    /**
     * Base64 private key in, Base64 signature out: the PKCS#8 key is decoded, all of data is
     * signed with SHA1withRSA and the signature, as long as the modulus (128 bytes for a 1024-bit
     * key), is encoded.
     */
    public static String sign(byte[] data, String privateKey) throws RsaUtilException {
        // Decoded before the try, so anything thrown while decoding is not caught by the handlers
        // below.
        byte[] keyBytes = decryptBASE64(privateKey);
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            PrivateKey priKey = keyFactory.generatePrivate(pkcs8KeySpec);
            Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
            signature.initSign(priKey);
            signature.update(data);
            return encryptBASE64(signature.sign());
        } catch (NoSuchAlgorithmException e) {
            throw new RsaUtilException("算法不支持", e);
        } catch (InvalidKeySpecException e) {
            throw new RsaUtilException("无效的密钥规范", e);
        } catch (InvalidKeyException e) {
            throw new RsaUtilException("无效的密钥", e);
        } catch (SignatureException e) {
            throw new RsaUtilException("数据签名失败", e);
        }
    }

    /**
     * Raw-byte twin of the Base64 overload; verify(byte[], byte[], byte[]) checks its result
     * against the matching X.509 public key.
     */
    public static byte[] sign(byte[] data, byte[] privateKey) throws RsaUtilException {
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(privateKey);
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            PrivateKey priKey = keyFactory.generatePrivate(pkcs8KeySpec);
            Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
            signature.initSign(priKey);
            signature.update(data);
            return signature.sign();
        } catch (NoSuchAlgorithmException e) {
            throw new RsaUtilException("算法不支持", e);
        } catch (InvalidKeySpecException e) {
            throw new RsaUtilException("无效的密钥规范", e);
        } catch (InvalidKeyException e) {
            throw new RsaUtilException("无效的密钥", e);
        } catch (SignatureException e) {
            throw new RsaUtilException("数据签名失败", e);
        }
    }
    
    /**
     * 采用该方法的前提：签名原文是需要嵌入的，故使用此方法嵌入签名原文到生成的签名数据里
     * @param priKey
     *            私钥
     * @param message
     *            签名原文
     */
    @SuppressWarnings("static-access")
    public static byte[] signByISO9796d2(byte[] priKey, byte[] message) throws RsaUtilException {
        // Builds a 128-byte block and applies the private key with raw RSA, so the public key can
        // later recover the leading part of the message. Layout: one header byte, 0x6a when 106
        // message bytes are embedded or 0x6b when fewer, then for short messages a run of 0xbb
        // bytes closed by one 0xba, then the message bytes, the 20-byte SHA-1 of the whole message
        // and the 0xbc end byte.
        try{
            // Registers Bouncy Castle on each call; addProvider returns -1 and changes nothing
            // when a provider of that name is installed already.
            Security.addProvider(new BouncyCastleProvider());            
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(priKey);
            PrivateKey privateKey = keyFactory.generatePrivate(pkcs8KeySpec);    
            
            // DigestUtils.sha is SHA-1, so the digest is 20 bytes, computed over the full message
            // even when only its first 106 bytes are embedded.
            byte[] sha = DigestUtils.sha(message);
            //嵌入符
            byte[] nqf = new byte[]{(byte) 0xbc};
            //存放签名数据
            ByteBuffer bb = ByteBuffer.allocate(128);
            //判断签名原文长度
            byte[] h = message;
            // i is the number of message bytes embedded and j the filler length; since 1 + j + i +
            // 20 + 1 must be 128, i + j = 106. Example: a 30-byte message gets header 0x6b and j =
            // 105 - 30 + 1 = 76, that is 75 bytes of 0xbb plus 0xba, then 30 message bytes: 1 + 76
            // + 30 + 20 + 1 = 128.
            int i = h.length, j = 0;
            // Longer messages are cut to their first 106 bytes; the rest is covered only by the
            // hash.
            if (h.length > 106) {
                i = 106;
                j = 0;
                bb.put((byte) 0x6a);
            } else if (h.length == 106) {
                i = 106;
                j = 0;
                bb.put((byte) 0x6a);
            } else {
                bb.put((byte) 0x6b);
                j = 105 - h.length + 1;
            }
            //获取签名原文的子串用于嵌入
            h = ArrayUtils.subarray(h, 0, i);
            // j is 0 only in the 0x6a cases, since a message shorter than 106 bytes gives j of at
            // least 1; an empty message gives j = 106 and no message bytes.
            if (j > 0) {
                byte[] k = new byte[j];
                Arrays.fill(k, (byte) 0xbb);
                k[j - 1] = (byte) 0xba;
                bb.put(k);
            }
            //存放签名数据
            bb.put(h);
            bb.put(sha);
            bb.put(nqf);
            
            // Raw RSA on the 128-byte array; the block must be smaller than the modulus, and the
            // result is as long as the modulus.
            Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
            cipher.init(cipher.ENCRYPT_MODE, privateKey);

            // bb.array() returns the whole backing array, and every one of its 128 bytes has been
            // written above.
            return cipher.doFinal(bb.array());
        }catch(NoSuchAlgorithmException e) {
            throw new RsaUtilException("算法不支持", e);
        } catch (InvalidKeySpecException e) {
            throw new RsaUtilException("无效的密钥规范", e);
        } catch (NoSuchPaddingException e) {
            throw new RsaUtilException("算法不支持", e);
        } catch (InvalidKeyException e) {
            throw new RsaUtilException("算法不支持", e);
        } catch (IllegalBlockSizeException e) {
            throw new RsaUtilException("算法不支持", e);
        } catch (BadPaddingException e) {
            throw new RsaUtilException("算法不支持", e);
        }
    }
    
    /**
     * 采用该方法的前提：签名原文是需要与签名数据分开，随后传输，故使用此方法嵌入签名原文Hash值到生成的签名数据里
     * @param priKey
     *            私钥
     * @param message
     *            签名原文
     * @param h
     *            签名原文的Hash值，SHA1摘要算法
     */
    @SuppressWarnings("static-access")
    public static byte[] signByISO9796d2(byte[] priKey, byte[] message, byte[] h) throws RsaUtilException {
        // Same layout as the other overload, but the hash bytes come from the caller in h instead
        // of being computed. h must be exactly 20 bytes to fill 128: a longer h overflows the
        // buffer with an unchecked BufferOverflowException, a shorter one leaves zero bytes after
        // 0xbc. verifyByISO9796d2 recomputes SHA-1 over the message, so h must be that digest for
        // the check to pass.
        try{
            Security.addProvider(new BouncyCastleProvider());            
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(priKey);
            PrivateKey privateKey = keyFactory.generatePrivate(pkcs8KeySpec);    
            
            //嵌入符
            byte[] nqf = new byte[]{(byte) 0xbc};
            //存放签名数据
            ByteBuffer bb = ByteBuffer.allocate(128);
            //判断签名原文长度
            byte[] _h = message;
            // Same arithmetic as the other overload: i + j = 106 when h is 20 bytes.
            int i = _h.length, j = 0;
            if (_h.length > 106) {
                i = 106;
                j = 0;
                bb.put((byte) 0x6a);
            } else if (_h.length == 106) {
                i = 106;
                j = 0;
                bb.put((byte) 0x6a);
            } else {
                bb.put((byte) 0x6b);
                j = 105 - _h.length + 1;
            }
            //获取签名原文的子串用于嵌入
            _h = ArrayUtils.subarray(_h, 0, i);
            if (j > 0) {
                byte[] k = new byte[j];
                Arrays.fill(k, (byte) 0xbb);
                k[j - 1] = (byte) 0xba;
                bb.put(k);
            }
            //存放签名数据
            bb.put(_h);
            // The caller's hash takes the place of the SHA-1 computed in the first overload.
            bb.put(h);
            bb.put(nqf);
            
            Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
            cipher.init(cipher.ENCRYPT_MODE, privateKey);

            return cipher.doFinal(bb.array());
        }catch(NoSuchAlgorithmException e) {
            throw new RsaUtilException("算法不支持", e);
        } catch (InvalidKeySpecException e) {
            throw new RsaUtilException("无效的密钥规范", e);
        } catch (NoSuchPaddingException e) {
            throw new RsaUtilException("算法不支持", e);
        } catch (InvalidKeyException e) {
            throw new RsaUtilException("算法不支持", e);
        } catch (IllegalBlockSizeException e) {
            throw new RsaUtilException("算法不支持", e);
        } catch (BadPaddingException e) {
            throw new RsaUtilException("算法不支持", e);
        }
    }

    /**
     * Base64 wrapper: decodes key and signature and delegates; decoding errors are not wrapped.
     */
    public static boolean verify(byte[] data, String publicKey, String sign) throws RsaUtilException {
        byte[] keyBytes = decryptBASE64(publicKey);
        return verify(data, keyBytes, decryptBASE64(sign));
    }

    /**
     * Returns false when the signature does not match data; a bad key encoding gives
     * RsaUtilException, and a SignatureException, raised when the signature cannot be processed,
     * maps to the signing-failed message.
     */
    public static boolean verify(byte[] data, byte[] publicKey, byte[] sign) throws RsaUtilException {
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKey);
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            PublicKey pubKey = keyFactory.generatePublic(keySpec);
            Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
            signature.initVerify(pubKey);
            signature.update(data);
            return signature.verify(sign);
        } catch (NoSuchAlgorithmException e) {
            throw new RsaUtilException("算法不支持", e);
        } catch (InvalidKeySpecException e) {
            throw new RsaUtilException("无效的密钥规范", e);
        } catch (InvalidKeyException e) {
            throw new RsaUtilException("无效的密钥", e);
        } catch (SignatureException e) {
            throw new RsaUtilException("数据签名失败", e);
        }
    }
    
    /**
     * Reverses signByISO9796d2: a raw public-key operation on the signature, then the embedded
     * message part is cut from the block by its header byte. For 0x4a or 0x6a bytes 1 to 106 are
     * returned whole; otherwise the first 0xba marks the end of the filler. Example: a 30-byte
     * message follows filler ending at index 76, so subarray(77, 107) yields its 30 bytes. The
     * hash is not checked here; verifyByISO9796d2 does that.
     */
    @SuppressWarnings("static-access")
    public static byte[] getRecoveredMessageByISO9796d2(byte[] pubKey, byte[] message) throws RsaUtilException {
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(pubKey);
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            RSAPublicKey rsaPubKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);

            Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
            cipher.init(cipher.DECRYPT_MODE, rsaPubKey);

            //解析message，返回恢复的原文
            byte[] data = cipher.doFinal(message);

            // Offsets assume the recovered block keeps its full 128 bytes with the header at index
            // 0.
            int rbs = data[0] & 0xff;
            byte[] recoveromessage;
            if (rbs  == 0x4a) {
                recoveromessage = ArrayUtils.subarray(data, 1, 107);
            } else if (rbs == 0x6a) {
                recoveromessage = ArrayUtils.subarray(data, 1, 107);
            } else {
                // Filler bytes are 0xbb and the header 0x6b, so the first 0xba is the filler's
                // last byte; if none is found indexOf returns -1 and the slice starts at 0.
                int sub = ArrayUtils.indexOf(data, (byte) 0xba);
                recoveromessage = ArrayUtils.subarray(data, sub + 1, 107);
            }
            return recoveromessage;
        } catch (NoSuchAlgorithmException e) {
            throw new RsaUtilException("算法不支持", e);
        } catch (InvalidKeySpecException e) {
            throw new RsaUtilException("无效的密钥规范", e);
        } catch (NoSuchPaddingException e) {
            throw new RsaUtilException("无效的密钥规范", e);
        } catch (InvalidKeyException e) {
            throw new RsaUtilException("无效的密钥规范", e);
        } catch (IllegalBlockSizeException e) {
            throw new RsaUtilException("无效的密钥规范", e);
        } catch (BadPaddingException e) {
            throw new RsaUtilException("无效的密钥规范", e);
        }
    }
    
    @SuppressWarnings("static-access")
    public static boolean verifyByISO9796d2(byte[] data, byte[] pubKey, byte[] message) throws RsaUtilException {
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(pubKey);
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            RSAPublicKey rsaPubKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);

            Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
            cipher.init(cipher.DECRYPT_MODE, rsaPubKey);
            
            // Bytes 107 to 126 are the 20 bytes after header and embedded area (1 + 106), just
            // before the 0xbc byte at index 127.
            byte[] subb = ArrayUtils.subarray(cipher.doFinal(message), 107, 127);
            byte[] sha = DigestUtils.sha(data);
            return Arrays.equals(sha, subb);
        } catch (NoSuchAlgorithmException e) {
            throw new RsaUtilException("算法不支持", e);
        } catch (InvalidKeySpecException e) {
            throw new RsaUtilException("无效的密钥规范", e);
        } catch (NoSuchPaddingException e) {
            throw new RsaUtilException("无效的密钥规范", e);
        } catch (InvalidKeyException e) {
            throw new RsaUtilException("无效的密钥规范", e);
        } catch (IllegalBlockSizeException e) {
            throw new RsaUtilException("无效的密钥规范", e);
        } catch (BadPaddingException e) {
            throw new RsaUtilException("无效的密钥规范", e);
        }
    }

    /**
     * Turns Base64 text into bytes through JBase64; String.getBytes uses the platform charset,
     * which covers the ASCII Base64 alphabet, and a null key throws NullPointerException.
     */
    public static byte[] decryptBASE64(String key) {
        return JBase64.decode(key.getBytes());
    }

    /**
     * Inverse of decryptBASE64: encodes with JBase64 and builds the String with the platform
     * charset.
     */
    public static String encryptBASE64(byte[] key) {
        return new String(JBase64.encode(key));
    }

    /**
     * 生成RSA 公钥
     *
     * @param modulus
     * @param publicExponent
     */
    public static RSAPublicKey generateRSAPublicKey(byte[] modulus,
            byte[] publicExponent) throws RsaUtilException {
        // Both values pass through a hex string and are parsed in base 16; with no minus sign the
        // result is never negative, so a first byte of 0x80 or more still gives a positive
        // modulus.
        BigInteger n = new BigInteger(
                DataConvert.ByteArraytoHexString(modulus), 16);
        BigInteger e = new BigInteger(
                DataConvert.ByteArraytoHexString(publicExponent), 16);
        RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(n, e);
        RSAPublicKey pubKey = null;
        try {
            KeyFactory keyFac = KeyFactory.getInstance("RSA");
            pubKey = (RSAPublicKey) keyFac.generatePublic(pubKeySpec);
        } catch (InvalidKeySpecException ipks) {
            throw new RsaUtilException("无效的密钥规范", ipks);
        } catch (NoSuchAlgorithmException nsa) {
            throw new RsaUtilException("算法不支持", nsa);
        }
        return pubKey;
    }

    /**
     * 由X.509编码生成RSA 公钥
     *
     * @param publicKey
     */
    public static RSAPublicKey genPublicKey(byte[] publicKey) throws RsaUtilException {

        // X.509编码的公钥
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKey);

        // Parses with the shared keyFactory from the static initializer; only a bad encoding is
        // wrapped into RsaUtilException.
        try {
            // 取公钥匙对象
            return (RSAPublicKey) keyFactory.generatePublic(x509KeySpec);
        } catch (InvalidKeySpecException e) {
            throw new RsaUtilException("无效的密钥规范", e);
        }
    }
    
    /**
     * 取得公钥有效的字节长度
     *
     * @param publicKey
     * @throws RsaUtilException
     */
    public static int getRSAPublicKeyBytesLen(byte[] publicKey) throws RsaUtilException {

        // X.509编码的公钥
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKey);

        try {

            // Rethrows the failure recorded at class load when the shared factory could not be
            // created.
            if (keyFactory == null)
                throw throwable;

            // 取公钥匙对象
            RSAPublicKey publicKeyObj = (RSAPublicKey) keyFactory.generatePublic(x509KeySpec);

            // Integer division truncates: a 1024-bit modulus gives 128, a 1023-bit one gives 127.
            return publicKeyObj.getModulus().bitLength() / 8;
        } catch (InvalidKeySpecException e) {
            throw new RsaUtilException("无效的密钥规范", e);
        }
    }

    /**
     * 生成RSA 私钥
     *
     * @param modulus
     *            (P*Q)
     * @param privateExponent
     */
    public static RSAPrivateKey generateRSAPrivateKey(byte[] modulus,
            byte[] privateExponent) throws RsaUtilException {
        RSAPrivateKey priKey = null;
        try {
            KeyFactory keyFac = KeyFactory.getInstance("RSA");
            // BigInteger(1, bytes) reads each array as an unsigned big-endian value, so a high
            // first byte does not make the modulus or exponent negative.
            RSAPrivateKeySpec priKeySpec = new RSAPrivateKeySpec(
                    new BigInteger(1, modulus), new BigInteger(1, privateExponent));
            priKey = (RSAPrivateKey) keyFac.generatePrivate(priKeySpec);
        } catch (InvalidKeySpecException ipks) {
            throw new RsaUtilException("无效的密钥规范", ipks);
        } catch (NoSuchAlgorithmException nsa) {
            throw new RsaUtilException("算法不支持", nsa);
        }
        return priKey;
    }

    /**
     * @method 生成密钥对.
     * @return KeyPair
     * @throws RsaUtilException
     */
    public static KeyPair generateKeyPair() throws RsaUtilException {
        try {
            KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA");
            // 1024-bit keys drawn with a fresh SecureRandom, matching the 128-byte layouts the
            // ISO9796d2 methods assume.
            keyPairGen.initialize(1024, new SecureRandom());
            KeyPair keyPair = keyPairGen.genKeyPair();
            return keyPair;
        } catch (NoSuchAlgorithmException e) {
            throw new RsaUtilException("算法不支持", e);
        }
    }

    /**
     * Strips PKCS#1 v1.5 type 2 padding from a decrypted block laid out as 0x00, 0x02, nonzero
     * padding bytes, 0x00, data, and returns the data. The index i ends one past the zero
     * separator, so n = length - i is the data length; an empty array throws
     * ArrayIndexOutOfBoundsException on the first read.
     */
    public static byte[] unpadV15(byte[] padded)
            throws RsaUtilException {
        int i = 0;
        if (padded[i++] != 0) {
            throw new RsaUtilException("Data must start with zero");
        }
        if (padded[i++] != 2) {
            throw new RsaUtilException("Blocktype mismatch: " + padded[1]);
        }
        // Scans for the zero separator; a block with no zero after the type byte throws once the
        // scan reaches the end.
        while (true) {
            int b = padded[i++] & 0xff;
            // check if padding is terminated
            if (b == 0) {
                break;
            }
            if (i == padded.length) {
                throw new RsaUtilException("Padding string not terminated");
            }
        }
        // n may not exceed 256 - 139 = 117. Example: a 128-byte block with 8 padding bytes ends
        // the scan at i = 2 + 8 + 1 = 11, so n = 117 is accepted; with 7 padding bytes n = 118 and
        // the call throws.
        int n = padded.length - i;
        int keySize = 256;
        if (n > keySize - 139) {
            throw new RsaUtilException("Padding string too short");
        }
        byte[] b = new byte[n];
        // Copies the tail of the array, which is the same as starting at index i.
        System.arraycopy(padded, padded.length - n, b, 0, n);
        return b;
    }
    
    /**
     * 分块解密
     *
     * @param key
     *            解密的密钥
     * @param raw
     *            已经加密的数据
     * @return 解密后的数据
     * @throws RsaUtilException
     */
    @SuppressWarnings("static-access")
    public static byte[] decrypt_(Key key, byte[] raw)
            throws RsaUtilException {
        // Decrypts data longer than one RSA block by cutting raw into modulus-sized chunks,
        // decrypting each with its own doFinal and concatenating the plaintexts.
        try {
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(cipher.DECRYPT_MODE, key);

            //blockSize 解密块的大小
            //例如 私钥1024位的 解密 每块128个字节
            int blockSize = cipher.getBlockSize();
            // RSA ciphers can report a block size of 0, so the size falls back to the modulus
            // length rounded up to whole bytes: (1024 + 7) / 8 = 128.
            if (blockSize <= 0 && key instanceof RSAKey) {
                blockSize = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
            }
            // Initial capacity only; the stream grows as plaintext blocks are appended.
            ByteArrayOutputStream bout = new ByteArrayOutputStream(64);
            int j = 0;
            // Chunk j starts at j * blockSize and the last one takes what is left. Example: 300
            // bytes with 128-byte blocks gives chunks of 128, 128 and 44, the short one handed to
            // the cipher as is; an empty raw gives an empty result.
            while (raw.length - j * blockSize > 0) {
                bout.write(cipher.doFinal(raw, j * blockSize, Math.min(blockSize, raw.length - j * blockSize)));
                j++;
            }
            return bout.toByteArray();
        } catch (NoSuchAlgorithmException e) {
            throw new RsaUtilException("算法不支持", e);
        } catch (IllegalBlockSizeException e) {
            throw new RsaUtilException("不合法的加密或解密数据块", e);
        } catch (BadPaddingException e) {
            throw new RsaUtilException("无效的数据填充", e);
        } catch (InvalidKeyException e) {
            throw new RsaUtilException("无效的密钥", e);
        } catch (NoSuchPaddingException e) {
            throw new RsaUtilException("字节流数据处理失败", e);
        } catch (IOException e) {
            throw new RsaUtilException("不支持的数据填充规范", e);
        }
    }

    public static boolean checkHexString(String str){
        // True only for a non-empty string of hex digits of either case with even length, so it
        // splits into whole bytes: "0A1F" passes, "0A1" and "" fail; a null argument throws
        // NullPointerException.
        return str.matches("[0-9a-fA-F]+") && str.length()%2==0;
    }
    /**
     * Demonstration run with fixed keys and ciphertexts; each step prints its result as hex or the
     * stack trace of its failure, and a failure in one step does not stop the next.
     */
    public static void main(String[] args) {
        //公钥
        byte[] pubKey = DataConvert.StringToBytes(
                "30819F300D06092A864886F70D010101050003818D0030818902818100811BAC7E146177D9462E3FB6C92F9CBE0EC6187EF6048300B3E8301F733D1B5BD6D667CF1F751C67062240F7BE55E0E0288793856A8CA7101225866C5792FF88D74698A99D9B097E6A159E6E6DB20B3E4849671626C01ADED43356F9E623DB1B01DBDA1D68CFE880B0D13086A1A2311B386B30B27952F48BD90BE5ADA76FBB630203010001");

        try {

            //数据加密
            byte[] bb = new byte[]{0x1,0x2,0x3,0x4,0x5,0x6,0x7,0x8,
                    0x1,0x2,0x3,0x4,0x5,0x6,0x7,0x8,
                    0x1,0x2,0x3,0x4,0x5,0x6,0x7,0x8,
                    0x1,0x2,0x3,0x4,0x5,0x6,0x7,0x8,
                    0x1,0x2,0x3,0x4,0x5,0x6,0x7,0x8,
                    0x1,0x2,0x3,0x4,0x5,0x6,0x7,0x8,
                    0x1,0x2,0x3,0x4,0x5,0x6,0x7,0x8,
                    0x1,0x2,0x3,0x4,0x5,0x6,0x7,0x8,
                    0x1,0x2,0x3,0x4,0x5,0x6,0x7,0x8,
                    0x1,0x2,0x3,0x4,0x5,0x6,0x7,0x8,};
            // Encrypts the 80-byte array with the X.509 public key bytes through ParentPubKey and
            // prints the ciphertext in hex.
            byte[] c = RsaUtils.RSAPublicKeyEncrypt(bb, pubKey);
            System.out.println(DataConvert.ByteArraytoHexString(c));
        } catch (RsaUtilException e1) {
            e1.printStackTrace();
        }

        //密文
        byte[] sign = DataConvert.StringToBytes("86D76A6DA879122E879033D4A018178AD8EF6E5289EA89501D21F36EE10DAF10BE0BFFAE02895A2D5B6FF18846E7BBAEA5CCB8A51BAAF67A2A28C882E14E67A9CC3C8FECD922F99B4B18EF84ADC011DABE86C7754B64707C2269612DE9B53A3CCFAFD5080980AF3DC9A31799FDCBDC7ED413C12650EF1FD62DD63A1C5497E00D");

        try {
            byte[] k = RsaUtils.RSAPrivateKeyDecryptNoPadding(sign, pubKey);
            System.out.println(DataConvert.ByteArraytoHexString(k));
        } catch (Exception e) {
            e.printStackTrace();
        }

        byte[] _pubKey = DataConvert.StringToBytes("30819F300D06092A864886F70D010101050003818D0030818902818100A10734775E6A36491E26A3C9DAD44C60BB891C414951B190CFD165923305F80F32A7ECB080A8511C08E3281DC450090E7FDD4909A0464D7910B8F713B2419EC2F04F9FCD5150377035788ECD1BBF6132933B6AFC1AD57F37CFB0977360AFE07A950273949AABA03C197ABA08258971664D40F4B6D216F5D7329E5746F08C112F0203010001");
        DataConvert.StringToBytes("3081D8020100301A311830160603550403130F34363030303030313330363934313730819F300D06092A864886F70D010101050003818D0030818902818100A10734775E6A36491E26A3C9DAD44C60BB891C414951B190CFD165923305F80F32A7ECB080A8511C08E3281DC450090E7FDD4909A0464D7910B8F713B2419EC2F04F9FCD5150377035788ECD1BBF6132933B6AFC1AD57F37CFB0977360AFE07A950273949AABA03C197ABA08258971664D40F4B6D216F5D7329E5746F08C112F0203010001A015301306092A864886F70D0109073106130430323034");
        byte[] _sign = DataConvert.StringToBytes("3A2360A1B29E0EAD93A04BAB01A801ADC68EF678C46A9774F22F75FB4604671E82FF4E2A84ED4B52E5C9BD5F4FD8147EE995988B11721EFA24ED3479AAE23920B4FE60042ECE9EC08408AECF1CE346BEF5D192A3B2EA3D34ACF5E75CA68731F1E4B05A87CB39C04124E06788C17B9423B17F81FCAA80C73E7A7155224E40151D");

        try {
            // Opens the second ciphertext with the second public key through PKCS#1 decryption and
            // prints the recovered bytes.
            System.out.println(DataConvert.ByteArraytoHexString(RsaUtils.RSAPublicKeyDecrypt(_sign, _pubKey)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
