package com.evmetix.library.model.net;

/**
 * 取二维码RSA公钥，应答 len、key、checkValue (api_name qrcode_rsakey)
 */
public class ReqQrcodeRsaKey extends JsonRequestModel {

	public ReqQrcodeRsaKey(String appid, String terminal) {
		super("qrcode_rsakey", appid, terminal);
	}
}
