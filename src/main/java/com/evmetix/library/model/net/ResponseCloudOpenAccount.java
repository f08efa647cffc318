package com.evmetix.library.model.net;

/**
 * 云卡开户应答
 */
public class ResponseCloudOpenAccount {
	private String card_id;

	public String getCard_id() {
		return card_id;
	}
}
