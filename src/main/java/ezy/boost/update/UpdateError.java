package ezy.boost.update;

/**
 * Why an update check or download ended without an update: check errors (2xxx), download errors
 * (3xxx), and "no newer version", which is no error.
 */
public class UpdateError extends Throwable {

    public static final int UPDATE_NO_NEWER = 1001;
    public static final int CHECK_NO_WIFI = 2001;
    public static final int CHECK_NO_NETWORK = 2002;
    public static final int CHECK_NETWORK_IO = 2003;
    public static final int CHECK_HTTP_STATUS = 2004;
    public static final int CHECK_PARSE = 2005;
    public static final int DOWNLOAD_FAILED = 3001;

    public final int code;

    public UpdateError(int code) {
        this(code, null);
    }

    public UpdateError(int code, String message) {
        super(text(code) + (message == null ? "" : " (" + message + ")"));
        this.code = code;
    }

    private static String text(int code) {
        switch (code) {
            case UPDATE_NO_NEWER:
                return "已经是最新版本";
            case CHECK_NO_WIFI:
                return "没有连接WiFi";
            case CHECK_NO_NETWORK:
                return "没有网络连接";
            case CHECK_HTTP_STATUS:
            case CHECK_NETWORK_IO:
                return "检查更新失败";
            case CHECK_PARSE:
                return "更新信息有误";
            default:
                return "下载更新失败";
        }
    }
}
