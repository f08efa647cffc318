package com.evmetix.library.model;

import com.evmetix.library.CardUtils;

import java.math.BigDecimal;

/**
 * COS基本卡信息：字节0-7为卡号(BCD)，8-11为余额(分，大端)
 */
public class CardInfo {
	private String logicId;
	private String balance;

	public void setData(byte[] data) {
		logicId = CardUtils.toHexString(data, 0, 8);
		byte[] fen = new byte[4];
		System.arraycopy(data, 8, fen, 0, 4);
		balance = new BigDecimal(CardUtils.byteToInt2(fen)).movePointLeft(2).toPlainString();
	}

	public String getLogicId() {
		return logicId;
	}

	public String getBalance() {
		return balance;
	}
}
