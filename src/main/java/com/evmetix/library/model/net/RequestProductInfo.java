package com.evmetix.library.model.net;

/**
 * 开卡产品列表，应答 result_list (api_name cloud_product_info)
 */
public class RequestProductInfo extends JsonRequestModel {

	public RequestProductInfo(String appid, String terminal) {
		super("cloud_product_info", appid, terminal);
	}
}
