/*
 * Adds a per-request start callback on top of result delivery.
 */
package com.melsaria.a.a.callback;

import com.melsaria.http.HttpRequest;

public interface DownloadStartListener extends DownloadResultListener {

	/**
	 * 开始下载
	 */
	void onStart(HttpRequest request);
}
