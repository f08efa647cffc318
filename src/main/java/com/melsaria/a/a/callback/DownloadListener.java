package com.melsaria.a.a.callback;

import com.melsaria.http.HttpRequest;
import com.melsaria.http.HttpResponse;

/**
 * Lifecycle callbacks for one download: start, stop and the final result.
 */
public interface DownloadListener {

    /**
     * 开始下载
     */
    void onDownloadStart(HttpRequest request);

    void onDownloadStop(HttpRequest request);
    /**
     * 下载完毕的时候的回调方法
     */
    boolean onDownloadResult(HttpRequest request, HttpResponse response);
}
