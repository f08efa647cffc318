/*
 * Response carrying an ActionRequest's parsed payload as an untyped Object (String, byte array,
 * JSONObject or XML map), with state code 0 marking success in toString.
 */
package com.melsaria.http.action;

import com.melsaria.http.HttpRequest;
import com.melsaria.http.HttpResponse;

/**
 * 接口响应对象。
 */
public class ActionResponse extends HttpResponse {

	private Object data = null;
	
	protected ActionResponse(int stateCode,HttpRequest req) {
		super(stateCode,req);
	}
	public ActionResponse(int stateCode,HttpRequest req,Object data)
	{
		super(stateCode,req);
		this.data = data;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public HttpResponse retryWith(HttpRequest req) {
		// Returns null, so no response is produced for a retried request.
		return null;
	}
	
	public Object getData()
	{
		return data;
	}
	/**
	 * 重写toString方法，用于日志打印
	 */
	@Override
    public String toString()
    {
		if(getStateCode() == 0)
			return "接口请求成功     接口返回数据为:"+data;
		return "接口请求失败";
    }

}
