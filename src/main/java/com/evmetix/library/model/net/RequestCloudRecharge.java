package com.evmetix.library.model.net;

/**
 * 圈存(充值) (api_name cloud_recharge)
 */
public class RequestCloudRecharge extends JsonRequestModel {
	private String transInfo;

	public RequestCloudRecharge(String appid, String terminal) {
		super("cloud_recharge", appid, terminal);
	}

	public void setTransInfo(String transInfo) {
		this.transInfo = transInfo;
	}
}
