/*
 * Builds the file paths for downloaded and installable plugin packages, all under the RePlugin
 * install directory. Silent and manual downloads get separate names keyed by the update's integer
 * version, so the two flows never write the same file. The install path takes its name from the
 * update's extra field and is returned only when it resolves inside that directory. The Context
 * parameters are never read.
 */
package com.melsaria.sdk.config;

import android.content.Context;

import com.melsaria.sdk.updateinfo.UpdateInfo;
import com.qihoo360.replugin.RePlugin;

import java.io.File;
import java.io.IOException;

public class PluginPaths {
    private static final String TAG = PluginPaths.class.getSimpleName();

    /**
     * 下载文件名，区分静默与手动
     */
    public static String buildFileName(Boolean isSilent, UpdateInfo updateInfo) {
        // Example: isSilent true with version 105 gives "tmploansdk_loan_s_105", and false gives
        // "tmploansdk_loan_m_105"; a null Boolean would throw when it is unboxed.
        return isSilent ? "tmploansdk_loan_s_" + updateInfo.getVersionInt() : "tmploansdk_loan_m_" + updateInfo.getVersionInt();
    }

    /**
     * 获取下载目录全路径
     */
    public static String getPluginDir(Context context) {
        // The trailing slash lets each caller append a bare file name directly.
        return RePlugin.getConfig().getPnInstallDir() + "/";
    }

    public static String getSilentFilePath(Context context, UpdateInfo updateInfo) {
        String dir = getPluginDir(context);
        return dir + buildFileName(true, updateInfo);
    }

    public static String getManualFilePath(Context context, UpdateInfo updateInfo) {
        String dir = getPluginDir(context);
        return dir + buildFileName(false, updateInfo);
    }

    public static String getInstallFilePath(Context context, UpdateInfo updateInfo) {
        String dir = getPluginDir(context);
        String path = dir + updateInfo.getExtra();
        // Returns null when the extra field points outside the plugin directory, for example
        // "../x".
        return isInsideDir(dir, path) ? path : null;
    }

    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Appending the separator rejects a sibling directory that shares the prefix, such as
            // "plugins2" against "plugins", and also rejects a path equal to the directory itself.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            // If either path cannot be canonicalized, it is treated as outside the directory.
            return false;
        }
    }

}
