/*
 * Callbacks for a download request: notified at start and at finish, and asked after each response
 * whether to retry.
 */
package com.melsaria.a.a.callback;

import com.melsaria.http.HttpRequest;
import com.melsaria.http.HttpResponse;

public interface DownloadListener {

    /**
     * 开始下载
     */
    void onRequestStart(HttpRequest request);

    void onRequestFinish(HttpRequest request);
    /**
     * 下载完毕的时候的回调方法
     */
    boolean shouldRetry(HttpRequest request, HttpResponse response);
}
