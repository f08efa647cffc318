package ezy.boost.update;

/**
 * APK下载回调接口。
 */
public interface IDownloadAgent extends OnDownloadListener {

    /**
     * APK下载失败回调方法
     *
     * @param error 异常信息
     */
    void setError(UpdateError error);

    /**
     * 获取更新信息
     * @return 更新信息
     */
    UpdateInfo getInfo();
}
