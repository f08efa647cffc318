package com.evmetix.library.model.net;

/**
 * 证书申请(P10)，应答 cert_p7 (api_name cloud_ca)
 */
public class RequestCloudCa extends JsonRequestModel {
	private String cert_object;
	private String cert_p10;

	public RequestCloudCa(String appid, String terminal) {
		super("cloud_ca", appid, terminal);
	}

	public void setCert_object(String cert_object) {
		this.cert_object = cert_object;
	}

	public void setCert_p10(String cert_p10) {
		this.cert_p10 = cert_p10;
	}
}
