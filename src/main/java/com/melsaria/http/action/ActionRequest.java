/*
 * Request for backend actions. Its parseResponse turns the raw HTTP body into an ActionResponse in
 * the form picked by responseType: text, raw bytes, or a parsed JSON object, falling back to an
 * XML map and then to plain text. It never serves a cached response and checks only that the URL
 * is non-empty before sending. Any read or parse failure is rethrown as-is without being declared,
 * and configureConnection and onComplete do nothing.
 */
package com.melsaria.http.action;

import com.melsaria.common.log.Logger;
import com.melsaria.http.HttpRequest;
import com.melsaria.http.HttpResponse;
import com.melsaria.a.a.util.StreamUtils;
import com.melsaria.a.a.util.TagHashMap;
import com.melsaria.http.xml.XmlMapHandler;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * 实现与后台交互各个步骤的请求对象，包括响应获取，任务生命周期处理等。
 */
public class ActionRequest extends HttpRequest{

	private final String TAG = "HttpActionRequest";
	
	/**
	 * Selects the body format in parseResponse: 100 yields a String, 300 the byte array, and any
	 * other value, including the default 200, tries JSON, then XML, then a String.
	 */
	private int responseType = 200;
	
	private int limit=100;
	
	private String content = null;
	
	public int getLimit()
	{
		return limit;
	}
	public ActionRequest(String url,String content) 
	{
		super(url,content);
	}

	@Override
	public HttpResponse getCachedResponse() {
		return null;
	}

	@Override
	public HttpResponse parseResponse(HttpURLConnection connection) {
		try
		{
			// The whole body is read before branching, so every format below works from the same
			// byte array.
			byte[] data = StreamUtils.readResponseBytes(connection.getInputStream(),connection,this);
			//100：返回字符串，300：返回字节数组，其他：按JSON解析，失败再按XML解析
			if(responseType == 100)
			{
				String content = new String(data);
				return new ActionResponse(0,this,content);
			}
			else if(responseType == 300)
			{
				return new ActionResponse(0,this,data);
			}
			else
			{
				// Decoded with the platform default charset. A body that is not a JSON object
				// makes the constructor throw, which is logged and passes control to the XML
				// attempt.
				String content = new String(data);
				try
				{
					JSONObject object = new JSONObject(content);
					return new ActionResponse(0,this,object);	
				}
				catch(Exception e)
				{
					Logger.debug(TAG,
							"httpFrame " + " threadName:"+Thread.currentThread().getName()+"  服务器返回的不是json数据");
					e.printStackTrace();
				}
				//尝试解析XML格式字符串，返回结果为HashMap类型对象
				try
				{
					// The text is turned back into bytes for the SAX parser. A parse error is
					// caught, and a null result also falls through to the plain-string response
					// below.
					XmlMapHandler handler = new XmlMapHandler();
					byte[] bodyBytes = content.getBytes(); 
					handler.parse(bodyBytes);
					TagHashMap<String,Object> object = handler.getResult();
					if(object!=null)
					{
						return new ActionResponse(0,this,object);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Logger.debug(TAG,
							"httpFrame " + " threadName:"+Thread.currentThread().getName()+"  服务器返回的不是XML数据");
				}
				return new ActionResponse(0,this,content);				
			}

		}
		catch(Throwable e)
		{
			// Checked exceptions such as IOException leave unchanged through rethrow, so callers
			// see the original failure type even though parseResponse declares none.
			throw rethrow(e);
		}
	}

	@Override
	public void onComplete(boolean success) {
		
	}

	@Override
	public HttpResponse createResponse(int stateCode,HttpRequest req) {
		return new ActionResponse(stateCode,req);
	}

	@Override
	public void configureConnection(HttpURLConnection connection) {
		
	}

	@Override
	public boolean isValid() {
		if(StreamUtils.isEmpty(getUrl()))
		{
			Logger.error(TAG,
					"httpFrame " + "访问的地址不能为空");
			return false;
		}
		return true;
	}
	public void setResponseType(int responseType) {
		this.responseType = responseType;
	}

	@Override
	public int getType() {
		return 1;
	}

	/**
	 * 不声明受检异常，原样重新抛出
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to a type parameter is erased and never checked, so the original Throwable is
		// thrown as-is. The RuntimeException return type only lets callers write throw rethrow(e)
		// so the compiler treats that branch as ending.
		throw (T) thrown;
	}

}
