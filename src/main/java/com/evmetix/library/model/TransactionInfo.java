package com.evmetix.library.model;

/**
 * 一笔刷卡交易：金额(元)、终端号、交易时间(毫秒)
 */
public class TransactionInfo {
	private String amount;
	private String deviceId;
	private String datetime;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
}
