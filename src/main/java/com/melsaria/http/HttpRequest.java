/*
 * Base class for one HTTP call. It holds the URL, method, body, header params, timeouts, retry
 * count, listener and child requests. Caching, connection setup, response parsing and completion
 * handling are left to subclasses. HttpExecutor reads these values while running the request, and
 * HttpWorkerThread uses the listener, handler and children to deliver callbacks.
 */
package com.melsaria.http;

import android.os.Handler;

import com.melsaria.a.a.callback.DownloadResultListener;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *
 * 	1、设置参数和方法
 *  2、http请求参数配置
 *
 */
public abstract class HttpRequest {

	protected int priority = 1;
	private Handler handler;
	private Object body;

	private boolean canceled = false;
	private boolean running = false;

	protected DownloadResultListener listener = null;
	/**
	 * Requests attached to this one; HttpWorkerThread repeats this request's start, finish and
	 * progress notifications to each of them.
	 */
	private List<HttpRequest> children = new ArrayList<HttpRequest>();

	protected String method;

	protected String url;
	/**
	 * Extra attempts after the first, so 0 means a single attempt.
	 */
	private int retryTimes = 0;

	/**
	 * Sent as request headers by HttpExecutor, not as body fields; null means none.
	 */
	private HashMap<String, Object> params;
	/**
	 * Milliseconds; HttpExecutor narrows both timeouts to int.
	 */
	private long readTimeout = 10 * 1000;
	private long connectTimeout = 10 * 1000;

	public HashMap<String, Object> getParams() {
		return params;
	}

	public HttpRequest(String url, String method) {
		this.url = url;
		// With no handler, listener callbacks run on the thread doing the work, or on a new thread
		// for finish callbacks made from the main thread.
		this.handler = null;
		this.method = method;
		this.params = null;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return this.url;
	}

	public Handler getHandler() {
		return this.handler;
	}

	public DownloadResultListener getListener() {
		return this.listener;
	}

	public void setBody(String str) {
		this.body = str;
	}

	public Object getBody(){
		return this.body;
	}

	/**
	 * URL和请求方式是否合法
	 *
	 * @return
	 */
	public boolean isValid() {
		// The method check is case-sensitive, so "post" fails here even though HttpExecutor
		// compares methods ignoring case.
		return HttpHelper.hasProtocol(url) && ("GET".equals(method) || "POST".equals(method));
	}

	/**
	 * 设置监听
	 */
	public void setListener(DownloadResultListener listener) {
		this.listener = listener;
	}

	public abstract int getType();

	/**
	 * 子类实行该方法，可以配置下载器请求
	 *
	 * @param con
	 */
	public abstract void configureConnection(HttpURLConnection con);

	/**
	 * 创建对应的Response
	 *
	 * @param stateCode
	 * @param request
	 * @return
	 */
	public abstract HttpResponse createResponse(int stateCode, HttpRequest request);

	/**
	 * 获取缓存的数据，如果不存在返回NULL
	 *
	 * @return
	 */
	public abstract HttpResponse getCachedResponse();

	/**
	 * 解析数据请求
	 *
	 * @param con
	 * @return httpresponse
	 */
	public abstract HttpResponse parseResponse(HttpURLConnection con) throws Exception;

	/**
	 * doExecute passes true only when the network response has state code 0. Failures and listener
	 * errors pass false, and a cached response does not trigger this call.
	 */
	public abstract void onComplete(boolean isFinish);

	/**
	 * 请求的method
	 */
	public String getMethod() {
		return method;
	}

	public boolean shouldAttachChild(HttpRequest request) {
		// Returning false means no request is attached by default.
		return false;
	}

	protected void addChild(HttpRequest request) {
		this.children.add(request);
	}

	protected List<HttpRequest> getChildren() {
		return this.children;
	}

	/**
	 * 重试次数
	 *
	 * @return
	 */
	public int getRetryTimes() {
		return retryTimes;
	}

	/**
	 * getReadTimeout
	 *
	 * @return
	 */
	public long getReadTimeout() {
		return this.readTimeout;
	}

	/**
	 * setReadtimeout
	 *
	 * @param value
	 */
	public void setReadTimeout(long value) {
		this.readTimeout = value;
	}

	/**
	 * getConnectTimeout
	 *
	 * @return
	 */
	public long getConnectTimeout() {
		return this.connectTimeout;
	}

	/**
	 * setConnectTimeout
	 *
	 * @param value
	 */
	public void setConnectTimeout(long value) {
		this.connectTimeout = value;
	}

}
