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
}
