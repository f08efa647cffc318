/*
 * Builds and parses tag-length-value records with one- or two-byte tags. A 0x81 or 0x82 byte
 * before the length marks a one- or two-byte length. decode accepts only a single record that
 * fills the whole array.
 */
package com.fenvator.commons.iso7816;

import java.nio.ByteBuffer;

public class BerTlv {

	/**
	 * A null value yields the tag followed by a zero length byte. Otherwise the length bytes come
	 * from DataConvert.LongtoByteArray, with 0x81 in front for lengths 128 to 255 and 0x82 from
	 * 256 up, and bufLen counts each of these parts.
	 */
	public static byte[] encode(byte tag, byte[] values) {
		byte[] bs;
		if (values == null) {
			bs = new byte[] { tag, (byte) 0 };
		} else {
			int len = values.length;
			byte[] lenbuf = DataConvert.LongtoByteArray(len);
			int bufLen = 1 + len + lenbuf.length;
			byte lenTag = 0x00;
			if (len > 127 && len < 256) {
				lenTag = (byte) 0x81;
				bufLen++;
			}
			if (len >= 256) {
				lenTag = (byte) 0x82;
				bufLen++;
			}
			ByteBuffer buf = ByteBuffer.allocate(bufLen);
			buf.put(tag);
			if (lenTag != 0) {
				buf.put(lenTag);
			}
			buf.put(lenbuf);
			buf.put(values);

			bs = buf.array();
		}
		return bs;
	}

	public static byte[] encode(short tag, byte[] values) {
		byte[] bs;
		if (values == null) {
			bs = new byte[] { (byte) (tag >> 8), (byte) tag, (byte) 0 };
		} else {
			int len = values.length;
			byte[] lenbuf = DataConvert.LongtoByteArray(len);
			int bufLen = 2 + len + lenbuf.length;
			byte lenTag = 0x00;
			if (len > 127 && len < 256) {
				lenTag = (byte) 0x81;
				bufLen++;
			}
			if (len >= 256) {
				lenTag = (byte) 0x82;
				bufLen++;
			}
			ByteBuffer buf = ByteBuffer.allocate(bufLen);
			buf.putShort(tag);
			if (lenTag != 0) {
				buf.put(lenTag);
			}
			buf.put(lenbuf);
			buf.put(values);

			bs = buf.array();
		}
		return bs;
	}

	/**
	 * Builds only the length field: 200 becomes 81 C8, 300 becomes 82 01 2C, and values up to 127
	 * take a single byte.
	 */
	public static byte[] getBerLenValues(int len) {
		byte[] bs;
		if (len <= 127) {
			bs = new byte[] { (byte) len };
		} else if (len > 127 && len < 256) {
			bs = new byte[] { (byte) 0x81, (byte) (len & 0xff) };
		} else {
			bs = new byte[] { (byte) 0x82, (byte) (len >> 8), (byte) len };
		}
		return bs;
	}

	public static Tlv decode(byte[] data, int tagLen) throws Exception {

		if (data.length < tagLen + 1) {
			throw new Exception("无效的TLV数据,data=[" + DataConvert.ByteArraytoHexString(data)
					+ "],tagLen=[" + tagLen + "]");
		}
		Tlv tlv;
		ByteBuffer buf = ByteBuffer.wrap(data);
		byte[] tag = new byte[tagLen];
		buf.get(tag);
		byte firstLenByte = buf.get();
		int len = firstLenByte & 0xff;
		int pos = 1;
		// Any other first byte is the length itself. pos counts the bytes of the length field for
		// the size check below.
		if (firstLenByte == (byte) 0x81) {
			len = buf.get() & 0xff;
			pos++;
		} else if (firstLenByte == (byte) 0x82) {
			len = buf.getShort() & 0xffff;
			pos = pos + 2;
		}

		// Extra or missing bytes fail here. For example, 9F 36 02 00 01 with tagLen 2 passes
		// because 2+2+1 = 5. A zero length stores a null value.
		if (tagLen + len + pos != data.length) {
			throw new Exception("无效的TLV数据,data=["
					+ DataConvert.ByteArraytoHexString(data) + "],tagLen=["
					+ tagLen + "]");
		}
		if (len > 0) {
			byte[] tmp = new byte[len];
			buf.get(tmp);
			tlv = new Tlv(len, tag, tmp);
		} else {
			tlv = new Tlv(len, tag, null);
		}
		return tlv;
	}

}
