package com.evmetix.library.model.net;

/**
 * 卡数据下载，应答为二进制(GZIP数据+CRC16) (api_name cloud_card_download)
 */
public class RequestCloudCardDownload extends JsonRequestModel {
	private String card_model;
	private String install_time;

	public RequestCloudCardDownload(String appid, String terminal) {
		super("cloud_card_download", appid, terminal);
	}

	public void setCard_model(String card_model) {
		this.card_model = card_model;
	}

	public void setInstall_time(String install_time) {
		this.install_time = install_time;
	}
}
