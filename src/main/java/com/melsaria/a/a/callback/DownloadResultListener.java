/*
 * Callback interface that receives a download's HttpResponse result.
 */
package com.melsaria.a.a.callback;

import com.melsaria.http.HttpResponse;

public interface DownloadResultListener {

    /**
     * 下载完毕的时候的回调方法
     */
    void onResult(HttpResponse response);
}
