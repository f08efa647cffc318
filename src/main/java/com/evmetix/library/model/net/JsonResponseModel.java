package com.evmetix.library.model.net;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * SDK服务的应答：resp_code("000000"成功)、resp_msg、auth_token、response_detail(JSON)
 */
public class JsonResponseModel {
	private String resp_code;
	private String resp_msg;
	private String auth_token;
	private JsonElement response_detail;

	/** @return 解析失败或为空时返回null */
	public static JsonResponseModel getObject(String text) {
		try {
			return new Gson().fromJson(text, JsonResponseModel.class);
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isSuccess(JsonResponseModel resp) {
		return resp != null && "000000".equals(resp.resp_code);
	}

	public String getResp_code() {
		return resp_code;
	}

	public String getResp_msg() {
		return resp_msg;
	}

	public String getAuth_token() {
		return auth_token;
	}

	public String getResponse_detail() {
		return response_detail == null ? null : response_detail.toString();
	}

	public <T> T getResponse_detail(Class<T> cls) {
		return response_detail == null ? null : new Gson().fromJson(response_detail, cls);
	}
}
