package com.evmetix.library.model.net;

import com.google.gson.JsonElement;

/**
 * 开卡产品列表应答
 */
public class ResponseProductInfo {
	private JsonElement result_list;

	/** @return 列表的JSON文本 */
	public String getResult_list() {
		return result_list == null ? null : result_list.toString();
	}
}
