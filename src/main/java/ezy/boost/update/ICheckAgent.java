package ezy.boost.update;

/**
 * 版本更新检查回调接口。
 */
public interface ICheckAgent {

    /**
     * 检查到新版本回调方法
     *
     * @param info     更新信息
     * @param isManual 是否手动触发的检查
     */
    void setInfo(String info, boolean isManual);

    /**
     * 检查出错回调方法
     *
     * @param error 异常信息
     */
    void setError(UpdateError error);
}
