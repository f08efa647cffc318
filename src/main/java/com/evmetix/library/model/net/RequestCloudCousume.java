package com.evmetix.library.model.net;

/**
 * 上传COS消费记录 (api_name cloud_consume)
 */
public class RequestCloudCousume extends JsonRequestModel {
	private String transFile;

	public RequestCloudCousume(String appid, String terminal) {
		super("cloud_consume", appid, terminal);
	}

	public void setTransFile(String transFile) {
		this.transFile = transFile;
	}
}
