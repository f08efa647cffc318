/*
 * Runs one HttpRequest over HttpURLConnection on the calling thread and turns the outcome into an
 * HttpResponse. execute builds a fresh executor per request, so the connection field belongs to a
 * single call. doExecute first tries the request's cached response. Otherwise it notifies start,
 * runs executeWithRetry, lets the global DownloadListener ask for one more round, then notifies
 * finish and reports completion. Each attempt runs openConnection, setupRequest, writeBody,
 * connect, checkResponse and readResponse in that order, all sharing the connection field. Network
 * and parsing failures become responses with state code 7 or 102; a listener that throws leads to
 * a null result or, through processRequest, an unchecked exception.
 */
package com.melsaria.http;

import com.dalsavel.tsm.pds.citybus.ServerSetting;
import com.melsaria.common.log.Logger;
import com.melsaria.a.a.callback.ConnectionListener;
import com.melsaria.a.a.callback.DownloadListener;
import com.melsaria.a.a.util.StreamUtils;
import com.melsaria.a.a.util.UserAgent;

import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * 类说明 	按照业务需求 设置URLConnection 链接参数
 * 包含请求链接  读取Response流  关闭链接等方法
 * 
 */
public class HttpExecutor {

	/**
	 * The request being executed; checkResponse reads it for logging instead of taking it as a
	 * parameter.
	 */
	private HttpRequest request;
	/**
	 * Replaced by openConnection on every attempt, so setupRequest, writeBody, checkResponse and
	 * readResponse must run after it within the same attempt.
	 */
	private HttpURLConnection connection;
	private final String tag = "HttpCore";
	
	private HttpExecutor(HttpRequest request){
		this.request = request;
	}

	public static HttpResponse execute(HttpRequest request){
		return new HttpExecutor(request).doExecute();
	}
	private HttpResponse doExecute(){
		HttpResponse httpResponse = null;
		try {
			// A cached response skips the network entirely: listeners still get the finish
			// callback, but onComplete is not called on this path.
			httpResponse = request.getCachedResponse();
			if (httpResponse != null) {
				HttpWorkerThread.dispatchFinish(request, httpResponse);
			} else {
				HttpWorkerThread.dispatchStart(request);
				httpResponse = interceptResponse(executeWithRetry(request), request);
				HttpWorkerThread.dispatchFinish(request, httpResponse);
				// State code 0 is the only value counted as success; the failure codes produced in
				// this class are 7 and 102.
				if (httpResponse.getStateCode()==0){
					request.onComplete(true);
				}else {
					request.onComplete(false);
				}
			}
		} catch (HttpWrapperException e) {
			// A listener threw during dispatch, so the request is marked failed and null is
			// returned without a second finish callback.
			e.printStackTrace();
			request.onComplete(false);
			httpResponse = null;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(tag, "httpFrame  " + request.getClass().getSimpleName() + "  threadName:"
					+ Thread.currentThread().getName() + " HttpThread 连接失败 ：url ==> " + request.getUrl() + " Exception:" + e.toString());
			// Any other exception, for example one thrown by onComplete or the helper, is turned
			// into a code 7 response that is dispatched to listeners and followed by
			// onComplete(false).
			httpResponse = HttpWorkerThread.processRequest(request);
		}catch (OutOfMemoryError e){
			e.printStackTrace();
			Logger.error(tag, "httpFrame  " + request.getClass().getSimpleName() + "  threadName:"
					+ Thread.currentThread().getName() + " 内存溺出");
			// Running out of memory is handled the same way, so listeners still receive a finish
			// callback.
			httpResponse = HttpWorkerThread.processRequest(request);
		}
		return httpResponse;
	}
	private HttpResponse interceptResponse(HttpResponse response, HttpRequest request) {
		DownloadListener requestHelper = HttpConnector.getRequestHelper();
		// With no helper registered, the first result is always kept.
		boolean intercept = (requestHelper != null) ? requestHelper.shouldRetry(request, response) : false;
		if (intercept == true) {
			// The second round's result is returned as is, and the helper is not asked again. At
			// most two full retry loops therefore run per execute call.
			return executeWithRetry(request);
		}
		return response;
	}
	/**
	 * 请求后台数据接口
	 * @param request
	 * @return
	 */
	private HttpResponse executeWithRetry(HttpRequest request) {
		HttpResponse httpResponse = null;
		// retryTimes counts extra attempts. With retryTimes 0 the loop runs once; with 2 it runs
		// with retryCount 0, 1 and 2, then stops when the count reaches 3.
		int retryTimes = request.getRetryTimes();
		int retryCount = 0;
		while (true) {
			try {
				//打开连接
				openConnection(request);
				//设置请求信息
				setupRequest(request);
				//设置请求数据
				writeBody(request);
				//连接网络
				Logger.debug(tag, "httpFrame  " + request.getClass().getSimpleName() + "  threadName:"
						+ Thread.currentThread().getName() + " HttpThread  准备开始建立连接");
				connection.connect();
				Logger.debug(tag, "httpFrame  " + request.getClass().getSimpleName() + "  threadName:"
						+ Thread.currentThread().getName() + " HttpThread  已经成功建立连接");
				//校验连接
				if (checkResponse()) {
					//缓存Cookie
					HttpCookie.saveResponseCookies(connection, request.getClass().getSimpleName());
					//取出返回结果
					httpResponse = readResponse(request);
					// A parsed response with a nonzero state code is not accepted. The loop tries
					// again, and if attempts run out, that last response is returned.
					if (httpResponse.getStateCode() == 0) {
						break;
					}
				}
			}catch (SocketTimeoutException e) {
				// A timeout leaves a code 102 response, which is returned if no later attempt
				// produces another one.
				httpResponse = request.createResponse(102, request);
				Logger.warn(tag, "httpFrame  " +request.getClass().getSimpleName() + "  threadName:"
						+ Thread.currentThread().getName() + " HttpThread  网络交互失败  " + e.toString());
				e.printStackTrace();
			} catch (Exception e) {
				// Other failures include the exception checkResponse throws for codes other than
				// 200 and 206. They leave httpResponse as it was, so an earlier attempt's
				// response, or null, carries over.
				Logger.warn(tag, "httpFrame  " + request.getClass().getSimpleName() + "  threadName:"
						+ Thread.currentThread().getName() + " HttpThread  网络交互失败  " + e.toString());
				e.printStackTrace();
			}
			Logger.warn(tag, "httpFrame  " + request.getClass().getSimpleName() + "  threadName:"
					+ Thread.currentThread().getName() + " HttpThread  网络交互失败  当前尝试次数" + retryCount + "  需要尝试次数" + retryTimes);
			retryCount++;
			if (retryTimes < retryCount) {
				break;
			}
		}
		if (httpResponse == null) {
			// Every attempt failed before producing any response, so code 7 serves as the generic
			// failure.
			httpResponse = request.createResponse(7, request);
		}
		return httpResponse;
	}
	/**
	 * 准备连接
	 * @param request
	 * @throws Exception
	 */
	private void openConnection(HttpRequest request) throws Exception {
		String urlStr;
		// POST keeps the body out of the URL; writeBody sends it instead.
		if ("POST".equalsIgnoreCase(request.getMethod())) {
			urlStr = HttpHelper.buildUrl(request.getUrl(), null, request.getClass().getSimpleName());
			Logger.warn(tag, "httpFrame  " + request.getClass().getSimpleName() + "  threadName:"
					+ Thread.currentThread().getName() + " POST 打开连接：");
		} else {
			// For any other method the body is encoded into the query string, and a String body is
			// appended verbatim after '?'.
			urlStr = HttpHelper.buildUrl(request.getUrl(), request.getBody(), request.getClass().getSimpleName());
			Logger.warn(tag, "httpFrame  " + request.getClass().getSimpleName() + "  threadName:"
					+ Thread.currentThread().getName() + " GET 打开连接：");
		}
		Logger.warn(tag, "httpFrame  " + request.getClass().getSimpleName() + "  threadName:"
				+ Thread.currentThread().getName() + "  开始请求==> " + urlStr);
		// buildUrl returns null when the URL has no parsable protocol or encoding fails. That
		// becomes an exception here, and so a failed attempt that can be retried.
		if (urlStr != null) {
			// The URL is passed through ServerSetting.apply before being parsed, and the https
			// check runs on that result.
			urlStr = ServerSetting.apply(urlStr);
			URL url = new URL(urlStr);
			if (urlStr.startsWith("https")) {
				// The cast only narrows the type for https URLs; both branches keep the connection
				// in the same HttpURLConnection field.
				connection = (HttpsURLConnection) url.openConnection();
			} else {
				connection = (HttpURLConnection) url.openConnection();
			}
			connection.setDoInput(true);
		} else {
			throw new Exception("请求url地址错误  url:" + urlStr);
		}
	}
	/**
	 * 设置connection  RequestProperty 参数
	 * @param request
	 */
	private void setupRequest(HttpRequest request) {
		//设置connectTimeout
		connection.setConnectTimeout((int) request.getConnectTimeout());
		//设置readTimeout
		connection.setReadTimeout((int) request.getReadTimeout());
		//设置Cookie
		Object cookieKey = HttpCookie.getRequestCookies(request.getUrl(), request.getClass().getSimpleName());
		// Cookies saved from earlier responses are looked up by this request's URL and class name.
		if (cookieKey != null) {
			connection.setRequestProperty("Cookie", cookieKey.toString());
		}
		//字符编码
		connection.setRequestProperty("Charset", "UTF-8");
		//内容数据格式,
		connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
		//配置connection
		request.configureConnection(connection);
		// This runs after the fixed headers, so a subclass's configureConnection can replace
		// Charset or Content-Type. The params are then sent as request headers, not body fields,
		// so a param with the same name replaces either header as well.
		HashMap<String, Object> params = request.getParams();
		if (params != null) {
			for (String key : params.keySet()) {
				Object value = params.get(key);
				String param = "";
				// byte[] values are turned into text with the platform default charset. Other
				// values use their string form, so a null value becomes the header text "null".
				if (value instanceof byte[]) {
					param = new String((byte[]) value);
				} else {
					param = value + "";
				}
				connection.setRequestProperty(key, param);
			}
		}
		// Called last and uses addRequestProperty, which adds to any User-Agent already set rather
		// than replacing it.
		addDefaultHeaders();

	}

	private void addDefaultHeaders() {
		connection.addRequestProperty("User-Agent", UserAgent.getUserAgent());
		connection.addRequestProperty("rymsdkversion", "20141130");
	}

	private void writeBody(HttpRequest request) throws Exception {
		// Method and body are set before connect(). setDoOutput must come before getOutputStream,
		// or the connection refuses output.
		if ("POST".equalsIgnoreCase(request.getMethod())) {
			Logger.info(tag, "httpFrame  " + request.getClass().getSimpleName() + "  threadName:"
					+ Thread.currentThread().getName() + " handleParam  POST 正在设置参数");
			//设置支持写入
			connection.setDoOutput(true);
			//设置请求method
			connection.setRequestMethod("POST");
			Object params = request.getBody();
			Logger.info(tag, "httpFreame" + "请求参数");
			if (params != null) {
				OutputStream outputStream = null;
				PrintStream ps = null;
				if (params instanceof String) {
					byte[] param = null;
					// String bodies are sent as UTF-8 bytes, matching the charset declared in the
					// Content-Type header.
					param = ((String) params).getBytes("utf-8") ;
					try {
						//写入二进制数据
						outputStream = connection.getOutputStream();
						outputStream.write(param);
						outputStream.flush();
					} finally {
						if (outputStream != null) {
							try {
								outputStream.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					Logger.info(tag, "httpFrame  " + request.getClass().getSimpleName() + "  threadName:"
							+ Thread.currentThread().getName() + " handleParam  POST paramData 二进制数据");
				} else if (params instanceof JSONObject) {
					//字符串参数
					String requestJson = HttpHelper.encodeParams(params);
					// 去掉末尾的 '&'
					String json = requestJson.length() > 0
							? new StringBuilder(requestJson).deleteCharAt(requestJson.length() - 1).toString()
							: requestJson;
					try {
						//写入String数据
						ps = new PrintStream(connection.getOutputStream());
						ps.print(json);
						ps.flush();
					} finally {
						if (ps != null) {
							ps.close();
						}
					}
				} else if (params instanceof HashMap) {
					// Map encoding already joins pairs with '&' and adds none at the end, so
					// nothing is trimmed here.
					String mapParams = HttpHelper.encodeParams(params);
					//拼接map参数
					Logger.info(tag, "httpFrame  " + request.getClass().getSimpleName() + "  threadName:"
							+ Thread.currentThread().getName() + " handleParam  POST mapParam :" + mapParams);
					try {
						ps = new PrintStream(connection.getOutputStream());
						ps.print(mapParams);
						ps.flush();
					} finally {
						if (ps != null) {
							ps.close();
						}
					}
				} else if (params instanceof ConnectionListener) {
					// The listener writes the body itself through the connection; this method
					// writes nothing for it.
					ConnectionListener connectionHandler = (ConnectionListener) params;
					connectionHandler.configureConnection(connection);
					Logger.info(tag, "httpFrame  " + request.getClass().getSimpleName() + "  threadName:"
							+ Thread.currentThread().getName() + " handleParam  POST paramData 自定义格式  ");
				} else {
					// Any other body type is sent as its toString form through PrintStream, which
					// uses the platform default charset.
					try {
						//写入Object数据
						ps = new PrintStream(connection.getOutputStream());
						ps.print(request.getBody());
						ps.flush();
					} finally {
						if (ps != null) {
							ps.close();
						}
					}
					Logger.info(tag, "httpFrame  " + request.getClass().getSimpleName() + "  threadName:"
							+ Thread.currentThread().getName() + " handleParam  POST paramData ："
							+ request.getBody());
				}
				Logger.info(tag, "httpFrame  " + request.getClass().getSimpleName() + "  threadName:"
						+ Thread.currentThread().getName() + " handleParam  POST 设置参数完毕");
			}
		} else {
			Logger.info(tag, "httpFrame  " + request.getClass().getSimpleName() + "  threadName:"
					+ Thread.currentThread().getName() + " HttpThread  本次请求是GET");
			// GET requests send no body, only the headers and the query string built in
			// openConnection.
			connection.setRequestMethod("GET");
		}
	}

	/**
	 * Returns true only for 200 and 206 and never returns false. Every other code reads the error
	 * stream for the log, disconnects and throws, and executeWithRetry treats that as a failed
	 * attempt to retry.
	 */
	private boolean checkResponse() throws Exception {
		int responseCode = -1;      //获取响应码
		String responseMessage;
		responseCode = connection.getResponseCode();
		//获取响应信息
		responseMessage = connection.getResponseMessage();
		Logger.info(tag, "httpFrame  " + request.getClass().getSimpleName() + "  threadName:"
				+ Thread.currentThread().getName() + " handleResponseHead reponseCode = " + responseCode);

		if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
			return true;
		} else {
			String errorMsg = "";
			if (connection.getErrorStream() != null) {
				errorMsg = StreamUtils.readString(connection.getErrorStream());
			}
			Logger.error(tag, "httpFrame  " + request.getClass().getSimpleName() + "  threadName:"
					+ Thread.currentThread().getName() + " handleResponseHead reponseCode = " + responseCode +
					"   responseMessage:" + responseMessage + "  errorMsg:" + errorMsg);

			connection.disconnect();
			throw new Exception("网络请求错误");
		}
	}
	/** 读取网络Body返回的数据 */
	private HttpResponse readResponse(HttpRequest request) throws Exception {
		// Parsing the body, including reading and closing its stream, is left to the request
		// subclass.
		return request.parseResponse(connection);
	}

}
