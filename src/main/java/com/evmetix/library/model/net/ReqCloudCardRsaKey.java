package com.evmetix.library.model.net;

/**
 * 取卡数据RSA公钥，应答 PbKey (api_name cloud_card_rsakey)
 */
public class ReqCloudCardRsaKey extends JsonRequestModel {

	public ReqCloudCardRsaKey(String appid, String terminal) {
		super("cloud_card_rsakey", appid, terminal);
	}
}
