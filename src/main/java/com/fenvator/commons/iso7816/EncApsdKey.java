package com.fenvator.commons.iso7816;

import com.fenvator.commons.security.Des;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.Mac;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.macs.ISO9797Alg3Mac;
import org.bouncycastle.crypto.params.KeyParameter;

public abstract class EncApsdKey {

  /**
   * 生成拉取模式的CASD密钥数据
   * @param keyMap 密钥数据MAP
   * @param sdIn SDIN
   * @param keyVersion 密钥版本号
   */
  public static List<byte[]> encodeAPSDKeyPushByRsa(Map<String, byte[]> keyMap,
      byte[] sdIn, int keyVersion, PrivateKey apPrivateKey, PublicKey casdPubKey)
      throws RsaUtilException {
    byte[] dgi00A6 = setDGI00A6(sdIn, keyVersion);
    byte[] dgi8010 = getKeyFromMap(keyMap);
    dgi8010 = RsaUtils.RSAPublicKeyEncrypt(dgi8010, casdPubKey.getEncoded());
    dgi8010 = DGI.encode((short)0x8010, dgi8010);
    byte[] sign = RsaUtils.sign(ArrayUtils.addAll(dgi00A6, dgi8010),
        apPrivateKey.getEncoded());
    byte[] tag9E = BerTlv.encode((byte)0x9E, sign);
    List<byte[]> list = new ArrayList<byte[]>();
    list.add(dgi00A6);
    list.add(dgi8010);
    list.add(DGI.encode((short)0x00AE, tag9E));
    return list;
  }

  /**
   * 生成推模式的CASD密钥数据
   * @param keyMap 密钥数据MAP
   * @param sdIn SDIN
   * @param keyVersion 密钥版本号
   */
  public static byte[] encodeAPSDKeyPushByDes(Map<String, byte[]> keyMap,
      byte[] sdIn, int keyVersion, PublicKey casdPubKey)
      throws RsaUtilException {
    byte[] dgi00A6 = setDGI00A6(sdIn, keyVersion);
    byte[] dgi8010 = getKeyFromMap(keyMap);
    dgi8010 = RsaUtils.RSAPublicKeyEncrypt(dgi8010, casdPubKey.getEncoded());
    dgi8010 = DGI.encode((short)0x8010, dgi8010);
    return ArrayUtils.addAll(dgi00A6, dgi8010);
  }

  public static byte[] encodeAPKey(byte[] caDeskey, byte[] apDesKey) throws Exception {
    byte[] EncryptedKey = Des.desDecrypt(caDeskey, apDesKey, "ECB", false);
    byte[] dgi80B8 = DGI.encode((short)0x80B8, EncryptedKey);
    byte[] mac = BerTlv.encode((byte)0x8E, mac9797(dgi80B8, caDeskey));
    return DGI.encode((short)0x80AE, ArrayUtils.addAll(dgi80B8, mac));
  }

  /**
   * CASD解码RSA密钥数据
   * 签名通过后，APsd对最后128-remainderLen数据块进行解密
   * @param apPrivateKey AP的密钥（私钥）
   * @return 3个密钥数据MAP
   */
  public static Map<String, byte[]> decodePullByRSA(byte[] sdKeyData, PublicKey casdPubKey,
      PrivateKey apPrivateKey) throws RsaUtilException {
    ByteBuffer buff = ByteBuffer.wrap(sdKeyData);
    //第一字节是签名长度
    int signLen = (int)(buff.get() & 0xff);
    byte[] signData = new byte[signLen];
    buff.get(signData);
    //第二字节是余数密文长度
    int remainderLen = (int)(buff.get() & 0xff);
    byte[] remainderData = new byte[remainderLen];
    buff.get(remainderData);

    byte[] recoveredData = RsaUtils.getRecoveredMessageByISO9796d2(casdPubKey.getEncoded(), signData);
    byte[] srcData = ArrayUtils.addAll(recoveredData, remainderData);
    if(!RsaUtils.verifyByISO9796d2(srcData, casdPubKey.getEncoded(), signData))
      throw new RsaUtilException("数据验证签名失败！");
    buff.clear();
    buff = ByteBuffer.wrap(srcData);
    //AIDcc
    int aidLen = (int)(buff.get() & 0xff);
    if(aidLen != 0){
      byte[] aid = new byte[aidLen];
      buff.get(aid);
    }
    //CRIcc
    int criLen = (int)(buff.get() & 0xff);
    if(criLen != 0){
      byte[] cri = new byte[criLen];
      buff.get(cri);
    }
    //RGKcc
    int i = (int)(buff.get() & 0xff);
    int bufDataLen = 128 - remainderLen;
    byte[] encryptedRGK = new byte[bufDataLen];
    buff.get(encryptedRGK);
    encryptedRGK = ArrayUtils.addAll(encryptedRGK, remainderData);
    byte[] _decodeRGK = null;
    _decodeRGK = RsaUtils.RSAPrivateKeyDecryptNoPadding(encryptedRGK, apPrivateKey.getEncoded());
    //用APsd的密钥解密RGK
    byte[] decodeRGK = RsaUtils.RSAPrivateKeyDecrypt(encryptedRGK, apPrivateKey.getEncoded());
    //ENC(static key)
    //MAC(防重放密钥)
    //DEK(机密性)
    Map<String, byte[]> keyMap = new HashMap<String, byte[]>();
    if(decodeRGK.length==16) {
      keyMap.put("ENC", getKey(decodeRGK, "01"));
      keyMap.put("MAC", getKey(decodeRGK, "02"));
      keyMap.put("DEK", getKey(decodeRGK, "03"));
    }else {
      keyMap.put("ENC", getKey(ArrayUtils.subarray(decodeRGK, 0, 16), "01"));
      keyMap.put("MAC", getKey(ArrayUtils.subarray(decodeRGK, 16, 32), "02"));
      keyMap.put("DEK", getKey(ArrayUtils.subarray(decodeRGK, 32, 48), "03"));
    }
    return keyMap;
  }

  /**
   * CASD解密DES密钥数据
   * 校验MAC通过后，用KENC解密RGK并分散出密钥
   * @param casdSignKey KMAC（ap的签名KEY）
   * @param apEncKey KENC(AP的数据加密KEY)
   */
  public static Map<String, byte[]> decodePullByDes(byte[] sdKeyData, byte[] casdSignKey,
      byte[] apEncKey) throws Exception {
    ByteBuffer buff = ByteBuffer.wrap(sdKeyData);
    //AIDcc
    int aidLen = (int)(buff.get() & 0xff);
    if(aidLen != 0){
      byte[] aid = new byte[aidLen];
      buff.get(aid);
    }
    //CRIcc
    int criLen = (int)(buff.get() & 0xff);
    if(criLen != 0){
      byte[] cri = new byte[criLen];
      buff.get(cri);
    }
    //RGKcc
    int encryptedRGKLen =  (int)(buff.get() & 0xff);
    byte[] encryptedRGK = new byte[encryptedRGKLen];
    buff.get(encryptedRGK);
    int signLen= (int)(buff.get() & 0xff);
    byte[] signData = new byte[signLen];
    buff.get(signData);
    int macLen = encryptedRGKLen+criLen+aidLen+3 ;
    byte[] mac = mac9797(ArrayUtils.subarray(sdKeyData, 0, macLen), casdSignKey);
    if(!MessageDigest.isEqual(mac, signData))
      throw new RsaUtilException("数据验证签名失败！");
    //KENC解密密钥
    byte[] decodeRGK = Des.desDecrypt(apEncKey, encryptedRGK, "ECB", true);
    Map<String, byte[]> keyMap = new HashMap<String, byte[]>();
    if(decodeRGK.length==16) {
      keyMap.put("ENC", getKey(decodeRGK, "01"));
      keyMap.put("MAC", getKey(decodeRGK, "02"));
      keyMap.put("DEK", getKey(decodeRGK, "03"));
    }else {
      keyMap.put("ENC", getKey(ArrayUtils.subarray(decodeRGK, 0, 16), "01"));
      keyMap.put("MAC", getKey(ArrayUtils.subarray(decodeRGK, 16, 32), "02"));
      keyMap.put("DEK", getKey(ArrayUtils.subarray(decodeRGK, 32, 48), "03"));
    }
    return keyMap;
  }

  private static byte[] getKeyFromMap(Map<String, byte[]> keyMap) {
    byte[] tmp = keyMap.get("ENC");
    if(keyMap.containsKey("MAC")) {
      tmp = ArrayUtils.addAll(tmp, keyMap.get("MAC"));
    }else {
      tmp = ArrayUtils.addAll(tmp, keyMap.get("ENC"));
    }
    if(keyMap.containsKey("DEK")) {
      tmp = ArrayUtils.addAll(tmp, keyMap.get("DEK"));
    }else {
      tmp = ArrayUtils.addAll(tmp, keyMap.get("ENC"));
    }
    return tmp;
  }

  /**
   * MAC9797运算
   */
  private static byte[] mac9797(byte[] data, byte[] key) {
    KeyParameter keys = new KeyParameter(key);
    BlockCipher cipher = new DESEngine();
    Mac mac = new ISO9797Alg3Mac(cipher);
    mac.init(keys);
    mac.update(data, 0, data.length);
    byte[] out = new byte[8];
    mac.doFinal(out, 0);
    return out;
  }

  /**
   * 构建A6数据
   */
  public static byte[] setDGI00A6(byte[] sdIn, int keyVersion) {
    byte[] scenarioIdentifier = DataConvert.StringToBytes("900102");
    byte[] usageQualifier = DataConvert.StringToBytes("950110");
    byte[] keyType = DataConvert.StringToBytes("800180");
    byte[] keyLength = DataConvert.StringToBytes("810110");
    byte[] dgi00A6 = ArrayUtils.addAll(scenarioIdentifier, usageQualifier);
    dgi00A6 = ArrayUtils.addAll(ArrayUtils.addAll(dgi00A6, keyType), keyLength);
    if(keyVersion > 0) {
      String version = Integer.toHexString(keyVersion);
      if(version.length()==1) {
        version = "0"+version;
      }
      byte[] keyVersionBytes = DataConvert.StringToBytes("8301" + version);
      dgi00A6 = ArrayUtils.addAll(dgi00A6, keyVersionBytes);
    }
    if(sdIn!=null)
      dgi00A6 = ArrayUtils.addAll(dgi00A6, BerTlv.encode((byte)0x45, sdIn));
    return DGI.encode((short)0x00A6, BerTlv.encode((byte)0xA6, dgi00A6));
  }

  public static byte[] getKey(byte[] key, String id) {
    String sL = "FFFFFFFFFFFFF0" + id ;
    String sR = "FFFFFFFFFFFF0F" + id;
    byte[] sEncL = DataConvert.StringToBytes(sL);
    byte[] sEncR = DataConvert.StringToBytes(sR);
    byte[] bs = null;
    try {
      bs = ArrayUtils.addAll(Des.desDecrypt(key, sEncL, "ENC", false), Des.desDecrypt(key, sEncR, "ENC", false));
    } catch (Exception e) {
      throw new IllegalStateException("密钥分散失败！", e);
    }
    return bs;
  }

  public static void main(String[] args) {
    System.out.println(DataConvert.ByteArraytoHexString(getKey(DataConvert.StringToBytes("000102030405060708090A0B0C0D0E0F"), "01")));
    System.out.println(DataConvert.ByteArraytoHexString(getKey(DataConvert.StringToBytes("000102030405060708090A0B0C0D0E0F"), "02")));
    System.out.println(DataConvert.ByteArraytoHexString(getKey(DataConvert.StringToBytes("000102030405060708090A0B0C0D0E0F"), "03")));
  }
}
