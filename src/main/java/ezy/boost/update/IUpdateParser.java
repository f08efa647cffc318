package ezy.boost.update;

/**
 * 版本信息解析接口
 */
public interface IUpdateParser {

    /**
     * 指定服务器返回解析方式，可自行从网络中反序列化报文为 {@link UpdateInfo} 对象
     *
     * @param isUpgrade 是否进行升级操作
     */
    UpdateInfo parse(String content,boolean isUpgrade) throws Exception;

}
