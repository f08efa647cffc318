package com.fenvator.commons.iso7816;

/**
 * 一个解析出的TLV：长度、标签、值（长度为0时值为null）
 */
public class Tlv {
	private int len;
	private byte[] tag;
	private byte[] value;

	public Tlv(int len, byte[] tag, byte[] value) {
		this.len = len;
		this.tag = tag;
		this.value = value;
	}

	public int getLen() {
		return len;
	}

	public byte[] getValue() {
		return value;
	}
}
