package com.evmetix.library.model.net;

/**
 * 二维码开户结果
 */
public class RespQrCodeOpenAccount {
	private String accountNo;
	private String uid;

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
