/*
 * Builds demonstration card data from fixed inputs in two ways. The first RSA-encrypts three fixed
 * 16-byte values, frames the result with aid and the setDGI00A6 block, signs it through
 * RsaUtils.signByISO9796d2, and returns the signature with a tail of the signed data. The second
 * signs a fixed key-agreement message. main signs, rebuilds the matching public key, recovers the
 * message and prints each step.
 */
package com.fenvator.commons.iso7816;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.PrivateKey;
import java.security.PublicKey;

import org.apache.commons.lang.ArrayUtils;

public abstract class DemoCard {
	public static byte[] genSignedEncryptedRGK(PublicKey apPubKey,
			PrivateKey casdPriKey) throws RsaUtilException {
		byte[] enc = DataConvert.StringToBytes("01020304050607080102030405060708");
		byte[] mac = DataConvert.StringToBytes("02020304050607080102030405060708");
		byte[] dek = DataConvert.StringToBytes("03020304050607080102030405060708");

		// The 48-byte concatenation of enc, mac and dek is what RsaUtils encrypts under the
		// encoded public key.
		enc= ArrayUtils.addAll(ArrayUtils.addAll(enc,mac),dek);
		byte[] encryptedRGK = RsaUtils.RSAPublicKeyEncrypt(
				enc, apPubKey.getEncoded());
		byte[] dgiA6 = EncApsdKey.setDGI00A6(null, 0);

		byte[] aid = DataConvert.StringToBytes("01020304050607080102030405060708");
		// aid
		ByteBuffer buf = ByteBuffer.allocate(aid.length + dgiA6.length
				+ encryptedRGK.length + 3);
		// Each part is preceded by a one-byte length, which is why the allocation adds 3 bytes.
		// Each part must stay within 255 bytes for its prefix to hold its length.
		buf.put((byte) aid.length);
		buf.put(aid);
		buf.put((byte) dgiA6.length);
		buf.put(dgiA6);
		buf.put((byte) encryptedRGK.length);
		buf.put(encryptedRGK);

		byte[] dataToSigned = buf.array();
		System.out.println("dataToSigned in card:"+DataConvert.ByteArraytoHexString(dataToSigned));
		byte[] signData = RsaUtils.signByISO9796d2(casdPriKey.getEncoded(),
				dataToSigned);
		System.out.println("signData in card:"+DataConvert.ByteArraytoHexString(signData));
		// The tail kept beside the signature is the last 128+22 = 150 bytes of the signed data. If
		// the data is shorter, ArrayUtils.subarray clamps the negative start to 0 and keeps all of
		// it. The output is the length-prefixed signature followed by the length-prefixed tail.
		int lengthRemainder = dataToSigned.length-128-22;
		byte[] remainderData = ArrayUtils.subarray(dataToSigned,lengthRemainder,dataToSigned.length);
		buf = ByteBuffer.allocate(signData.length+remainderData.length+2);
		buf.put((byte)signData.length);
		buf.put(signData);
		buf.put((byte)remainderData.length);
		buf.put(remainderData);
		System.out.println("RemainderData in card:"+DataConvert.ByteArraytoHexString(remainderData));
		return buf.array();
	}

	/**
	 * 生成密钥分散消息，即用CASD 私钥生成RSA签名本demo 使用空卡随机数
	 */
	public static byte[] getKeyAgreementSignature() {
		int paddingLen=74;
		byte[] randomPadding = new byte[paddingLen];
		byte[] cardSecret = DataConvert.StringToBytes("0102030405060708010203040506070801020304050607080102030405060708");
		byte[] offCardEntityChallenge = DataConvert.StringToBytes("0102030405060708");
		byte[] cardEntityid = DataConvert.StringToBytes("0102030405060708");

		// The message is 74 padding bytes, a 32-byte cardSecret, an 8-byte challenge and an 8-byte
		// id, 122 bytes in all. Nothing here fills the padding array beyond Java's zero default.
		byte[] signData = ArrayUtils.addAll(randomPadding, cardSecret);
		signData = ArrayUtils.addAll(
				ArrayUtils.addAll(signData, offCardEntityChallenge),
				cardEntityid);
		BigInteger modCASD = new BigInteger(
				"B5E0F6507B1A75BC582861644F8B64F37F06C96AC6F04C65C179C54C412DFAAA1D7F223AECD0AE88483977CB03B3B7469D0851E6DCC5C0E76291499D328A1240C6E6CC72356AE14612D0D24F01BC87BB9AA392FBF544C13EC69A727DBFD16819CC9E25240A79A70F6EC8A8188F4505D3198AF706EF98B999A40FFCE1CF3BE795",
				16);
		BigInteger priCASD = new BigInteger(
				"451498F9A0884047B5444119948CE15F0AD44D145D534FF126375614CC7CE6444EC7C6FC928E007C8AD22909D6F21F9E966E5E8D4D355F3B8358A3992D64FBE131E2FD44B2B531AC75C7138B18A07E9AF1A9B55C5948CDFF8AA2436E6832EB19CEBEBA3FA866785C647C123AEF8F5012970BBD2B135E552F2C5B57FC2D079551",
				16);
		byte[] bs = null;
		try {
			PrivateKey casdPrivatekey = RsaUtils.generateRSAPrivateKey(
					modCASD.toByteArray(), priCASD.toByteArray());
			bs = RsaUtils.signByISO9796d2(casdPrivatekey.getEncoded(),
					signData);
		} catch (RsaUtilException e) {
			e.printStackTrace();
		}
		return bs;
	}

	public static void main(String[] args) {
		byte[] sign = getKeyAgreementSignature();
		System.out.println(DataConvert.ByteArraytoHexString(sign));

		BigInteger modCASD = new BigInteger(
				"B5E0F6507B1A75BC582861644F8B64F37F06C96AC6F04C65C179C54C412DFAAA1D7F223AECD0AE88483977CB03B3B7469D0851E6DCC5C0E76291499D328A1240C6E6CC72356AE14612D0D24F01BC87BB9AA392FBF544C13EC69A727DBFD16819CC9E25240A79A70F6EC8A8188F4505D3198AF706EF98B999A40FFCE1CF3BE795",
				16);
		// The public key reuses the signing modulus with exponent 0x10001, so the bytes recovered
		// and printed next can be compared with the signed input.
		BigInteger pubCASD = new BigInteger("10001", 16);

		PublicKey casdPublicKey;
		try {
			casdPublicKey = RsaUtils.generateRSAPublicKey(modCASD.toByteArray(),pubCASD.toByteArray());
			System.out.println("APPubKey:"+DataConvert.ByteArraytoHexString(casdPublicKey.getEncoded()));
			byte[] temp = RsaUtils.getRecoveredMessageByISO9796d2(casdPublicKey.getEncoded(),sign);
			System.out.println(DataConvert.ByteArraytoHexString(temp));
		} catch (RsaUtilException e) {
			e.printStackTrace();
		}
		
	}
}
