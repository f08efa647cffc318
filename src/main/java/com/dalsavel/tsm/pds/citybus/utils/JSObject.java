/*
 * Default handlers for calls made from web page script. Each one only prints its argument to
 * standard output, and subclasses override the ones a screen needs. WebviewSetUtil registers an
 * instance under the name jsObject.
 */
package com.dalsavel.tsm.pds.citybus.utils;

import android.webkit.JavascriptInterface;

/**
 * 与js交互接口类
 */

public abstract class JSObject {

	/**
	 * 调起系统的分享信息
	 * @param jsonmessage
	 */
	@JavascriptInterface
	public void alertmessage(String jsonmessage) {
		// Only methods marked @JavascriptInterface can be called from the page, so an override
		// must carry the annotation again.
		System.out.println("webview alertmessage="+jsonmessage);
	}

	/**
	 * 支付成功接口回调
	 * @param jsonmessage
	 */
	@JavascriptInterface
	public void payCompeted(String jsonmessage) {
		System.out.println("webview payCompeted="+jsonmessage);
	}

	/**
	 * 隐藏页面标题栏
	 * @param jsonmessage
	 */
	@JavascriptInterface
	public void hideBackBtn(String jsonmessage) {
		System.out.println("webview windowCancel="+jsonmessage);
	}

	/**
	 * 回到产品详情activity
	 * @param jsonmessage
	 */
	@JavascriptInterface
	public void backToMain(String jsonmessage) {
		System.out.println("backToMain qqqqqqq"+jsonmessage);
	}

	/**
	 * 网页是否可以后退，默认不处理
	 * @param webIsGoback
	 */
	@JavascriptInterface
	public void setWebIsGoback(boolean webIsGoback) {
	}

}
