package com.evmetix.library.model;

/**
 * 二维码证书中的数据项
 */
public class QrCodeData {
	private String uid;
	private String uiId;
	private String certStartTime;
	private String certUselessTime;
	private String cardNum;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUiId(String uiId) {
		this.uiId = uiId;
	}

	public void setCertStartTime(String certStartTime) {
		this.certStartTime = certStartTime;
	}

	public void setCertUselessTime(String certUselessTime) {
		this.certUselessTime = certUselessTime;
	}

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}
}
