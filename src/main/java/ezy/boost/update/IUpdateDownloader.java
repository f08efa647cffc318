package ezy.boost.update;

import java.io.File;

/**
 * 下载更新接口
 */
public interface IUpdateDownloader {
    /**
     * APK下载接口
     *
     * @param downloadAgent 下载回调
     * @param url           下载地址
     * @param destFile      APK存储在本地的路径
     */
    void download(IDownloadAgent downloadAgent, String url, File destFile);

}
