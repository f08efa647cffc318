package ezy.boost.update;

/**
 * 更新提示接口，用户自行实现更新交互
 */
public interface IUpdatePrompter {

    /**
     * 显示更新对话框
     *
     * @param updateAgent APK更新回调
     */
    void prompt(IUpdateAgent updateAgent);
}
