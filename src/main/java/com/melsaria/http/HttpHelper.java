/*
 * Static helpers that check that a URL has a parsable protocol, append query parameters to it, and
 * encode Maps or JSONObjects as URL-encoded key=value pairs. HttpExecutor uses buildUrl when
 * opening a connection and encodeParams for POST bodies.
 */
package com.melsaria.http;

import com.melsaria.common.log.Logger;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class HttpHelper {
	static public String buildUrl(String urlString, Object param, String name) {
		try {
			if (hasProtocol(urlString)) {
				if (param != null) {
					return urlString + "?" + HttpHelper.encodeParams(param);
				}
				return urlString;
			} else{
				// url 为空或格式错误
				return null;
			}
		} catch (UnsupportedEncodingException e) {
			Logger.error("HttpHelper", "httpFrame  " + name + " threadName:"
					+ Thread.currentThread().getName() + " initURL HttpHelper initURL  存在非法的传参  " + param);
			e.printStackTrace();
			return null;
		}
	}

	public static String encodeParams(Object object) throws UnsupportedEncodingException {
		if (object == null) {
			return "";
		} else if (object instanceof Map) {
			return encodeMap((Map) object);
		} else {
			if (object instanceof JSONObject) {
				return encodeJson((JSONObject) object);
			}
			// Any other non-null object must be a String, and it is returned without encoding.
			return (String) object;
		}
	}

	private static String encodeMap(Map<String, String> map) throws UnsupportedEncodingException {
		StringBuffer params = new StringBuffer();

		if (map == null) {
			return params.toString();
		}

		// Pair order follows the map's iteration order.
		for (Iterator<String> it = map.keySet().iterator(); it.hasNext();) {
			String name = it.next();
			Object paramObj = map.get(name);
			String value;
			if (paramObj instanceof byte[]) {
				value = new String((byte[]) paramObj);
			} else {
				value = paramObj + "";
			}
			// A separator goes before every pair except the first, so no trailing '&' is left.
			if (!"".equals(params.toString())) {
				params.append("&");
			}
			params.append(URLEncoder.encode(name, "UTF-8"));
			params.append("=");
			params.append(URLEncoder.encode(value, "UTF-8"));
		}

		return params.toString();
	}

	private static String encodeJson(JSONObject params) {
		StringBuilder encodedParams = new StringBuilder();
		try {
			Iterator<String> keys = params.keys();
			while (keys.hasNext()) {
				final String key = keys.next();
				encodedParams.append(URLEncoder.encode(key, "UTF-8"));
				encodedParams.append('=');
				// Values are turned into text, so numbers, booleans and null are encoded as strings.
				encodedParams.append(URLEncoder.encode(String.valueOf(params.opt(key)), "UTF-8"));
				// Every pair, including the last, ends with '&'; callers that need a clean string
				// remove the final character.
				encodedParams.append('&');
			}
			return encodedParams.toString();

		} catch (UnsupportedEncodingException uee) {
			throw new RuntimeException("Encoding not supported: " + params, uee);
		}
	}

	/**
	 * 判断url能否被解析（带有合法的协议）
	 * @param url
	 * @return
	 */
	public static boolean hasProtocol(String url) {
		try {
			// Only parsing decides the result: any string java.net.URL accepts counts as valid,
			// and the protocol read here has no effect on the return value.
			URL url1 = new URL(url);
			String protocol = url1.getProtocol();
			return true;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Logger.error("HttpHelper", "httpFrame  threadName:"
					+ Thread.currentThread().getName() + " hasProtocol " + e.getMessage());
		}
		return false;
	}

}
