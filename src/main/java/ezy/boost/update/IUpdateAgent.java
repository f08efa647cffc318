package ezy.boost.update;

/**
 * APK更新 回调接口。
 */
public interface IUpdateAgent {

    /**
     * 获取服务器版本更新信息
     *
     * @return {@link UpdateInfo}
     */
    UpdateInfo getInfo();

    /**
     * 开始更新
     */
    void update();
}
