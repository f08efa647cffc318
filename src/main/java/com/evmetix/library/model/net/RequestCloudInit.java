package com.evmetix.library.model.net;

/**
 * 用户注册，应答 user_id (api_name cloud_init)
 */
public class RequestCloudInit extends JsonRequestModel {
	private String user_name;

	public RequestCloudInit(String appid, String terminal) {
		super("cloud_init", appid, terminal);
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
}
