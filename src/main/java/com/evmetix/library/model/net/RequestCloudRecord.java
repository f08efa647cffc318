package com.evmetix.library.model.net;

/**
 * 交易记录，应答 result_list (api_name cloud_record)
 */
public class RequestCloudRecord extends JsonRequestModel {
	private String count;
	private String page;

	public RequestCloudRecord(String appid, String terminal) {
		super("cloud_record", appid, terminal);
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setPage(String page) {
		this.page = page;
	}
}
