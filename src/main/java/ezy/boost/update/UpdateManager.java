package ezy.boost.update;

import android.content.Context;

/**
 * Checks the update URL for a newer version of the app, prompts, downloads and installs it
 * (see {@link UpdateAgent}).
 */
public class UpdateManager {

    private static String sUrl;
    private static boolean sWifiOnly;
    static boolean sDebug;

    public static void setDebuggable(boolean debuggable) {
        sDebug = debuggable;
    }

    public static void setWifiOnly(boolean wifiOnly) {
        sWifiOnly = wifiOnly;
    }

    /** The channel names the app store; the static update file is the same for every channel. */
    public static void setUrl(String url, String channel) {
        sUrl = url;
    }

    /** A manual check also reports "no newer version" and check errors; an automatic one stays silent. */
    public static void check(Context context, boolean isManual) {
        new UpdateAgent(context, sUrl, isManual, sWifiOnly).check();
    }
}
