package com.evmetix.library.model.net;

/**
 * 证书申请应答
 */
public class ResponseCloudCa {
	private String cert_p7;

	public String getCert_p7() {
		return cert_p7;
	}
}
