package com.evmetix.library.model;

import java.io.Serializable;

/**
 * 云卡：卡号、卡类型(4位)、卡编码(4位)与状态；卡产品号为卡类型加卡编码(8位)
 */
public class Card implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String cardType;
	private String cardCode;
	private State state;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getCardCode() {
		return cardCode;
	}

	public void setCardCode(String cardCode) {
		this.cardCode = cardCode;
	}

	public String getCardProduct() {
		return cardType + cardCode;
	}

	public void setState(State state) {
		this.state = state;
	}
}
