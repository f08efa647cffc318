/*
 * Keeps cookies in memory per URL host. saveResponseCookies parses a connection's Set-Cookie
 * headers into the map stored for that host, and getRequestCookies turns the stored map back into
 * a request string. The public methods are synchronized on the class, which guards cookiesByHost
 * and currentCookies.
 */
package com.melsaria.http;

import android.text.TextUtils;

import com.melsaria.common.log.Logger;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 按host保存和读取Cookie
 */

public class HttpCookie {

    /**
     * Holds the map last used by saveResponseCookies and is replaced on every save.
     */
    public static HashMap<String, String> currentCookies = new HashMap<String, String>();

    static Map<String, HashMap<String, String>> cookiesByHost = new HashMap<String, HashMap<String, String>>();

    /**
     * Appends each stored entry as key=value followed by ';', in HashMap iteration order; for
     * example {sid=1, lang=en} can give "sid=1;lang=en;". An unknown host or any exception gives
     * an empty string.
     */
    public static synchronized Object getRequestCookies(String url, String httpName) {

        String cookieStr = "";
        try {

            String host = getHost(url);

            HashMap<String, String> temp = cookiesByHost.get(host);

            if (null != temp && temp.size() > 0) {

                for (Map.Entry<String, String> entry : temp.entrySet()) {
                    cookieStr = cookieStr + entry.toString() + ";";
                }
            }

        } catch (Exception e) {

            e.printStackTrace();

            Logger.error("HttpCookie", "httpFrame  " + httpName + "  threadName:" + Thread.currentThread().getName() + " getRequestCookies  " + e.toString());
        }


        return cookieStr;
    }

    /**
     * Returns the stored map itself rather than a copy, or null for an unknown host.
     */
    private static HashMap<String, String> getCookiesForUrl(String url) {
        HashMap<String, String> cookies;
        String host = getHost(url);
        HashMap<String, String> temp = cookiesByHost.get(host);
        if (null != temp) {
            cookies = temp;
        } else {
            cookies = null;
        }
        return cookies;
    }

    public static synchronized void saveResponseCookies(HttpURLConnection conn, String httpName) {
        String url = conn.getURL().toString();
        // Reusing the stored map makes new cookies merge into the host's existing ones, and a
        // repeated name overwrites the old value.
        currentCookies = getCookiesForUrl(url);
        if (null == currentCookies) {
            currentCookies = new HashMap<String, String>();
        }
        try {

            String set_cookie_key = "set-cookie";
            conn.getHeaderField(set_cookie_key);
            int headerIndex = 0;
            boolean firstKeyNull = true;
            while (true) {
                // Header keys are read by index until getHeaderFieldKey returns null.
                // HttpURLConnection usually reports the status line at index 0 with a null key,
                // which ends this loop at once and leaves firstKeyNull true, so the loop below
                // rescans from index 1.
                String key = conn.getHeaderFieldKey(headerIndex);
                if (key == null) {
                    break;
                }
                if (key.equalsIgnoreCase(set_cookie_key)) {
                    String value = conn.getHeaderField(headerIndex);
                    parseCookie(currentCookies, value, url, httpName);
                }
                headerIndex++;
                firstKeyNull = false;
            }

            //第0个header的键为null时（状态行），从第1个开始读取
            if (firstKeyNull) {
                int setCookieNumber = 1;
                while (true) {
                    String key = conn.getHeaderFieldKey(setCookieNumber);
                    if (key == null) {
                        break;
                    }
                    if (key.equalsIgnoreCase(set_cookie_key)) {
                        String value = conn.getHeaderField(setCookieNumber);
                        parseCookie(currentCookies, value, url, httpName);
                    }
                    setCookieNumber++;
                }
            }

            setCookies(currentCookies, url);

        } catch (Exception e) {

            e.printStackTrace();

            Logger.error("HttpCookie", "httpFrame  " + httpName + "  threadName:" + Thread.currentThread().getName() + " getResponseCookies " + e.toString());
        }


    }

    /**
     * Keeps only the first name=value pair before any ';' and splits it at the first '=', so
     * "sid=a=b; Path=/" stores sid as "a=b". Pairs with no '=', or with an empty name or value,
     * are ignored.
     */
    private static void parseCookie(HashMap<String, String> cookies, String cookie, String url, String httpName) {
        if (cookie != null) {
            String[] parts = cookie.split(";");
            if (parts != null && parts.length > 0) {
                String pair = parts[0];
                int index = pair.indexOf("=");
                if (index < 0) {
                    return;
                }
                String key = pair.substring(0, index).trim();
                String value = pair.substring(index + 1, pair.length()).trim();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    cookies.put(key, value);
                    if (key.equals("hm_sessionid")) {
                        // Logs that the session cookie was set, with its value masked.
                        Logger.error("HttpCookie", "httpFrame  " + httpName + "  threadName:" + Thread.currentThread().getName() + " Http请求设置LoginSession:******" + "  url:" + url, "");
                    }
                }
            }
        }
    }


    /**
     * A malformed URL is logged and yields an empty host, so all such URLs share one entry in
     * cookiesByHost.
     */
    private static String getHost(String url) {
        String host = "";
        try {
            URL u = new URL(url);
            host = u.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Logger.error("HttpCookie", "httpFrame  " + "threadName:" + Thread.currentThread().getName() + " getUrlHost " + e.getMessage());
        }
        return host;
    }

    /**
     * Replaces the host's whole map with the given one.
     */
    public static synchronized void setCookies(HashMap<String, String> kvcookies, String url) {
        String host = getHost(url);
        cookiesByHost.put(host, kvcookies);
    }


}
