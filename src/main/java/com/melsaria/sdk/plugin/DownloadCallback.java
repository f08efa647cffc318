package com.melsaria.sdk.plugin;

import com.melsaria.sdk.updateinfo.UpdateInfo;

/**
 * 下载的反馈回调接口
 */
public interface DownloadCallback {
    /**
     * 是否需要下载
     */
    boolean shouldDownload(UpdateInfo updateInfo);

    /**
     * 下载完成回调
     *
     * @param path       下载的临时文件路径，如果升级完成，需要将此文件作为安装文件
     * @param updateInfo 当前这个文件对应的版本信息
     */
    void onDownloadFinish(String path, UpdateInfo updateInfo);

    /**
     * 完成检查流程
     */
    void onFinishCheck();

    /**
     * 错误回调
     *
     * @param err 错误信息
     */
    void onError(String err);
}
