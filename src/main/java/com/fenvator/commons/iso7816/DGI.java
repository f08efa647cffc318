/*
 * Encodes a two-byte tag, a length and a value into one byte array, putting a 0xFF marker before
 * lengths of 255 or more. main prints two sample encodings.
 */
package com.fenvator.commons.iso7816;

import java.nio.ByteBuffer;

import org.apache.commons.lang.ArrayUtils;

public abstract class DGI {
	public static byte[] encode(short tag, byte[] values) {
		byte[] bs;
		// A null value still emits the tag, high byte first, followed by a single 0x00 length
		// byte.
		if (values == null) {
			bs = new byte[] { (byte) (tag >> 8), (byte) (tag & 0xff),
					(byte) 0x00 };
		} else {
			int len = values.length;
			byte[] lenbuf = DataConvert.LongtoByteArray(len);
			// The 0xFF marker goes in front of the length bytes from DataConvert.LongtoByteArray.
			// The buffer is sized as tag plus length field plus value, so it is filled exactly.
			if(len>=255){
				lenbuf = ArrayUtils.addAll(new byte[] { (byte) 0xFF }, lenbuf);	
			}
			int bufLen = 2 + len + lenbuf.length;
			ByteBuffer buf = ByteBuffer.allocate(bufLen);
			buf.putShort(tag);
			buf.put(lenbuf);
			buf.put(values);
			bs = buf.array();
		}
		return bs;
	}

	public static void main(String[] args) {
		byte[] data1 = DataConvert.StringToBytes("123456");
		byte[] data2 = DataConvert.StringToBytes("6162636462636465636465666465666765666768666768696768696A68696A6B696A6B6C6A6B6C6D6B6C6D6E6C6D6E6F6D6E6F706E6F70716F707172707172736162636462636465636465666465666765666768666768696768696A68696A6B696A6B6C6A6B6C6D6B6C6D6E6C6D6E6F6D6E6F706E6F70716F707172707172736162636462636465636465666465666765666768666768696768696A68696A6B696A6B6C6A6B6C6D6B6C6D6E6C6D6E6F6D6E6F706E6F70716F707172707172736162636462636465636465666465666765666768666768696768696A68696A6B696A6B6C6A6B6C6D6B6C6D6E6C6D6E6F6D6E6F706E6F70716F70717270717273");
	
		System.out.println(DataConvert.ByteArraytoHexString(encode((short)0x1234,data1)));
		System.out.println(DataConvert.ByteArraytoHexString(encode((short)0x1234,data2)));
	}

}
