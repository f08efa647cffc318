package com.fenvator.commons.iso7816;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang.ArrayUtils;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.macs.ISO9797Alg3Mac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class Iso7816Test {
	private static Provider conscrypt;
	private static int conscryptAt;

	/** JVM code: the Conscrypt provider that a Robolectric test left in this JVM is set aside */
	@BeforeClass
	public static void jvmProviders() {
		conscrypt = Security.getProvider("Conscrypt");
		if (conscrypt != null) {
			conscryptAt = Arrays.asList(Security.getProviders()).indexOf(conscrypt) + 1;
			Security.removeProvider("Conscrypt");
		}
	}

	@AfterClass
	public static void restoreProviders() {
		if (conscrypt != null) {
			Security.insertProviderAt(conscrypt, conscryptAt);
		}
	}

	private static String runMain(Class<?> c) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			c.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		} finally {
			System.setOut(out);
		}
		return buf.toString("UTF-8");
	}

	@Test
	public void demoMainsRunAndPrint() throws Exception {
		String bcd = runMain(BCD.class);
		assertTrue(bcd, bcd.startsWith("813108108300F0FFFFFFFF\n"));
		assertTrue(bcd, bcd.contains("\n13800138000A\n138001380000\n1324\n"));
		String dgi = runMain(DGI.class);
		assertTrue(dgi, dgi.startsWith("123403123456\n1234FF0100616263"));
		// key derivation with 3DES (2-key); first value checked with openssl des-ede3
		String keys = runMain(EncApsdKey.class);
		assertTrue(keys, keys.startsWith("2C3061E6D0EC6C9436F90EFD316432AF\n"));
		assertEquals(3, keys.trim().split("\n").length);
		// ISO 9796-2 sign with the CASD key, recover with its public key: the first 106 signed bytes
		// (74 zero bytes, then the card secret) come back
		String card = runMain(DemoCard.class);
		assertTrue(card, card.trim().endsWith("000000000102030405060708010203040506070801020304050607080102030405060708"));
		String gsm = runMain(GSM1114Util.class);
		assertTrue(gsm, gsm.startsWith("command:A0C2000074D172"));
		String rsa = runMain(RsaUtils.class);
		assertTrue(rsa, rsa.matches("(?s)[0-9A-F]{256}\n.*"));
		runMain(BytesConvert.class);
	}

	@Test
	public void berTlvLengthForms() throws Exception {
		byte[] value = new byte[200];
		byte[] tlv = BerTlv.encode((byte) 0x9E, value);
		assertEquals("9E81C8", DataConvert.ByteArraytoHexString(ArrayUtils.subarray(tlv, 0, 3)));
		assertArrayEquals(value, BerTlv.decode(tlv, 1).getValue());
		tlv = BerTlv.encode((short) 0x9F4D, new byte[300]);
		assertEquals("9F4D82012C", DataConvert.ByteArraytoHexString(ArrayUtils.subarray(tlv, 0, 5)));
		assertEquals(300, BerTlv.decode(tlv, 2).getLen());
		try {
			BerTlv.decode(ArrayUtils.subarray(tlv, 0, 100), 2);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("无效的TLV数据"));
		}
	}

	@Test
	public void decodePullByDesChecksMacAndDecryptsKeys() throws Exception {
		byte[] kenc = DataConvert.StringToBytes("404142434445464748494A4B4C4D4E4F");
		byte[] kmac = DataConvert.StringToBytes("505152535455565758595A5B5C5D5E5F");
		byte[] rgk = DataConvert.StringToBytes("000102030405060708090A0B0C0D0E0F");
		Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ArrayUtils.addAll(kenc, ArrayUtils.subarray(kenc, 0, 8)), "DESede"));
		byte[] data = ArrayUtils.addAll(new byte[] { 0, 0, 16 }, c.doFinal(rgk));
		ISO9797Alg3Mac mac = new ISO9797Alg3Mac(new DESEngine());
		mac.init(new KeyParameter(kmac));
		mac.update(data, 0, data.length);
		byte[] m = new byte[8];
		mac.doFinal(m, 0);
		byte[] sdKeyData = ArrayUtils.addAll(ArrayUtils.add(data, (byte) 8), m);

		Map<String, byte[]> keys = EncApsdKey.decodePullByDes(sdKeyData, kmac, kenc);
		assertEquals("2C3061E6D0EC6C9436F90EFD316432AF", DataConvert.ByteArraytoHexString(keys.get("ENC")));
		assertArrayEquals(EncApsdKey.getKey(rgk, "03"), keys.get("DEK"));

		sdKeyData[sdKeyData.length - 1] ^= 1;
		try {
			EncApsdKey.decodePullByDes(sdKeyData, kmac, kenc);
			fail();
		} catch (RsaUtilException e) {
			assertEquals("数据验证签名失败！", e.getMessage());
		}
	}
}
