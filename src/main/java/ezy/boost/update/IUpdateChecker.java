package ezy.boost.update;

/**
 * 版本检查更新接口
 */
public interface IUpdateChecker{

    /**
     * 检查版本更新
     *
     * @param url        更新地址的url
     */
    void check(ICheckAgent agent, String url, boolean isManual);
}
