package com.melsaria.a.a.callback;

import com.melsaria.http.HttpRequest;

/**
 * Adds per-chunk progress. httpTotal is the reported length and may be -1.
 */
public interface DownloadProgressListener extends DownloadStartListener {

	/**
	 * 下载过程中的回调方法
	 * 
	 * @param request
	 * @param fraction
	 *            下载的占文件总大小的百分比（小数）
	 * @param totalSize 已经下载的大小
	 * @param httpTotal http 文件的总大小
	 */
	void onProgress(HttpRequest request, float fraction, long totalSize,
			long httpTotal);

}
