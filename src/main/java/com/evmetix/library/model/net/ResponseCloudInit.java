package com.evmetix.library.model.net;

/**
 * 用户注册应答
 */
public class ResponseCloudInit {
	private String user_id;

	public String getUser_id() {
		return user_id;
	}
}
