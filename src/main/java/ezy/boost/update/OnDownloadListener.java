package ezy.boost.update;

/**
 * APK下载状态监听接口
 */
public interface OnDownloadListener {

    /**
     * 下载开始回调方法
     */
    void onStart();

    /**
     * 下载进度回调方法
     *
     * @param percent 下载进度
     */
    void onProgress(int percent);

    /**
     * 下载结束回调方法
     */
    void onFinish();
}
