package com.evmetix.library.model.net;

/**
 * 二维码开户，应答 accountNo、uid (api_name qrcode_open_account)
 */
public class ReqQrcodeOpenAccount extends JsonRequestModel {
	private String customerId;

	public ReqQrcodeOpenAccount(String appid, String terminal) {
		super("qrcode_open_account", appid, terminal);
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
}
