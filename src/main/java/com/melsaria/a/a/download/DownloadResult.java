/*
 * An HttpResponse for downloads that also carries the saved file's path, which only the
 * three-argument constructor sets. retryWith copies the state code and path onto a new result for
 * the retry request.
 */
package com.melsaria.a.a.download;

import com.melsaria.http.HttpRequest;
import com.melsaria.http.HttpResponse;

public class DownloadResult extends HttpResponse {

	private String filePath;

	protected DownloadResult(int requestType, HttpRequest request) {
		super(requestType, request);
	}

	protected DownloadResult(int requestType, HttpRequest request, String path) {
		super(requestType, request);
		this.filePath = path;
	}

	public String getFilePath() {
		return filePath;
	}

	@Override
	public String toString() {
		// State code 0 picks the message with the path, and any other code picks the failure text.
		if (getStateCode() == 0) {
			return "\u6587\u4ef6\u4e0b\u8f7d\u6210\u529f     \u4fdd\u5b58\u5230\u5730\u5740:" + filePath;
		}
		return "\u6587\u4ef6\u4e0b\u8f7d\u5931\u8d25";
	}

	@Override
	public HttpResponse retryWith(HttpRequest request) {
		return new DownloadResult(getStateCode(), request, filePath);
	}

}
