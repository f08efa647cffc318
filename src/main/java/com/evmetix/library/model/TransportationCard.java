package com.evmetix.library.model;

import java.nio.charset.StandardCharsets;

/**
 * 圈存卡信息(COS查询结果)：字节0-11同CardInfo(卡号、余额)，其后为卡数据中的授权令牌(ASCII)
 */
public class TransportationCard {
	private String logicId;
	private String balance;
	private String token;

	public void setData(byte[] data) {
		CardInfo info = new CardInfo();
		info.setData(data);
		logicId = info.getLogicId();
		balance = info.getBalance();
		token = new String(data, 12, data.length - 12, StandardCharsets.US_ASCII);
	}

	public String getLogicId() {
		return logicId;
	}

	public void setLogicId(String logicId) {
		this.logicId = logicId;
	}

	/** 余额(元) */
	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getToken() {
		return token;
	}
}
