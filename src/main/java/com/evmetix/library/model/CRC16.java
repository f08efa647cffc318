package com.evmetix.library.model;

/**
 * CRC-16/CCITT (多项式0x1021，初值0xFFFF)，下载卡数据的校验尾
 */
public class CRC16 {
	public static int calcCrc16(byte[] data) {
		int crc = 0xFFFF;
		for (byte b : data) {
			crc ^= (b & 0xFF) << 8;
			for (int i = 0; i < 8; i++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
		}
		return crc & 0xFFFF;
	}
}
