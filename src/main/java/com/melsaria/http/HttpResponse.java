/*
 * Result of a request: a state code, where 0 is treated as success, plus the request it belongs
 * to. Subclasses supply the payload and retryWith.
 */
package com.melsaria.http;

/**
 * 
 * :发请求后，返回的对象（Response）  响应回来的结果
 * 
 */
public abstract class HttpResponse  {
	
	//状态码
	private int stateCode;
	//对应的Request
	private HttpRequest request;
	
	public HttpResponse(int stateCode, HttpRequest request) {
		super();
		this.stateCode = stateCode;
		this.request = request;
	}

	@Override
	public String toString() {
		return "mStateCode:" + stateCode + "  url:" + request.getUrl();
	}
	
	/**
	 *
	 * @param request
	 * @return
	 */
	public abstract HttpResponse retryWith(HttpRequest request);
	
	/**
	 * 
	 * @return stateCode
	 */
	public int getStateCode() {
		return stateCode;
	}
	


}
