package com.evmetix.library.model.net;

/**
 * 二维码证书与密钥，应答 cert、terKey 或 checkValue、cert、userSubKey、acckey (api_name cloud_code_certAndkey)
 */
public class RequestCloudQrcodeCa extends JsonRequestModel {
	private String mobile;
	private String customerId;
	private String uid;
	private String scope;
	private String randomCipher;
	private String checkValue;

	public RequestCloudQrcodeCa(String appid, String terminal) {
		super("cloud_code_certAndkey", appid, terminal);
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public void setRandomCipher(String randomCipher) {
		this.randomCipher = randomCipher;
	}

	public void setCheckValue(String checkValue) {
		this.checkValue = checkValue;
	}
}
