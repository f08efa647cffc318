package com.dalsavel.tsm.pds.citybus;

/**
 * The server setting: when the system property {@code server.base} is set (e.g.
 * {@code http://127.0.0.1:8080}), every backend URL of the program is pointed at that server,
 * keeping its path and query; unset, the code's own URLs stand. Each transport applies it where
 * it takes its URL.
 */
public final class ServerSetting {
    public static final String PROPERTY = "server.base";

    private ServerSetting() {
    }

    public static String apply(String url) {
        String base = System.getProperty(PROPERTY);
        if (url == null || base == null || base.isEmpty()) {
            return url;
        }
        return url.replaceFirst("^[a-zA-Z]+://[^/]+", base);
    }

    /** The FTP server setting: system property naming the FTP server (host:port) of the program. */
    public static final String FTP_PROPERTY = "server.ftp";

    /**
     * When the system property {@code server.ftp} is set (e.g. {@code 127.0.0.1:2121}), the FTP
     * address the code names (host:port, the log upload's) is replaced by it; unset, it stands.
     */
    public static String applyFtp(String address) {
        String ftp = System.getProperty(FTP_PROPERTY);
        return ftp == null || ftp.isEmpty() ? address : ftp;
    }
}
