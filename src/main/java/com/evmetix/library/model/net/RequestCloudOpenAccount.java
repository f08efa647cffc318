package com.evmetix.library.model.net;

/**
 * 云卡开户，应答 card_id (api_name cloud_open_account)
 */
public class RequestCloudOpenAccount extends JsonRequestModel {
	private String city_code;
	private String orderNo;

	public RequestCloudOpenAccount(String appid, String terminal) {
		super("cloud_open_account", appid, terminal);
	}

	public void setCity_code(String city_code) {
		this.city_code = city_code;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
}
