/*
 * Static helpers over RePlugin for the plugin named "loan". They look up the installed version,
 * compare it with an update, install a package file, start the plugin's main activity with the
 * caller's values, and find a cached download whose checksum matches. Throughout, version 0 means
 * the plugin is not installed. When looking for a cached file, the silent download is preferred
 * over the manual one.
 */
package com.melsaria.sdk.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melsaria.base.log.Logger;
import com.melsaria.sdk.config.PluginPaths;
import com.melsaria.sdk.net.DownloadFiles;
import com.melsaria.sdk.ui.HashUtil;
import com.melsaria.sdk.updateinfo.UpdateInfo;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;

import java.io.File;
import java.util.List;

public class PluginLoader {

    private static final String TAG = PluginLoader.class.getSimpleName();

    /**
     * 插件是否已经安装
     *
     * @return boolean 
     */
    public static boolean hasLoanPluginInfo() {
        // Based on scanning the plugin info list, not on RePlugin's name lookup.
        return findLoanPluginInfo() != null;
    }

    /**
     * Asks RePlugin by name, unlike hasLoanPluginInfo, which searches the plugin list.
     */
    public static boolean isLoanPluginInstalled() {
        return RePlugin.isPluginInstalled("loan");
    }


    /**
     * 本地安装版本，或者0
     *
     * @return int
     */
    public static int getLoanVersion() {
        PluginInfo info = findLoanPluginInfo();
        // The 0 sentinel makes isNewerVersion and the updater's manual-download check treat the
        // plugin as missing.
        return info != null ? info.getVersion() : 0;
    }

    /**
     * Every entry of the plugin list is checked; null is returned when no "loan" plugin is found.
     */
    private static PluginInfo findLoanPluginInfo() {
        // A null list is treated the same as an empty one.
        List<PluginInfo> retPlugins = RePlugin.getPluginInfoList();
        if (retPlugins != null) {
            for (PluginInfo info : retPlugins) {
                if ("loan".equals(info.getName())) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * 判断并记录新获取版本
     */
    public static boolean isNewerVersion(UpdateInfo updateInfo) {
        int currentVer = getLoanVersion();
        // Example: with current version 0 the result is always true; with current 12, incoming 12
        // gives false and incoming 13 gives true, so an equal version is not newer.
        boolean is = currentVer <= 0 || (updateInfo.getVersionInt() > currentVer);
        Logger.log(TAG, "isnewversion currentVer:" + currentVer + " comingVer:" + updateInfo.getVersionInt() + " is:" + is);
        return is;
    }

    /**
     * 安装插件
     */
    public static void installPlugin(String filePath) {
        // A null or empty path is skipped without notice, and nothing is returned to the caller.
        // The only install notice in this code is the installed receiver that PluginUpdater
        // registers, which only logs.
        if(!TextUtils.isEmpty(filePath)) {
            Logger.log(TAG, "startRepluginLoad call installDelayed:" + filePath);
            RePlugin.install(filePath);
        }
    }

    /**
     * 启动贷款插件
     */
    public static void startLoan(Activity activity, String phoneNum, String idCardNo, String channelName, String channelId, String amapKey, String qdasKey, String source) {
        // Launching needs an activity and a non-empty phone number; the other extras may be null
        // and are passed through as they are.
        if (activity != null && !TextUtils.isEmpty(phoneNum)) {
            Intent intent = RePlugin.createIntent("loan", "com.qihoo360.mobilesafe.loan.MainActivity");
            intent.putExtra("mobileNO", phoneNum);
            intent.putExtra("idcardNO", idCardNo);
            intent.putExtra("channelName", channelName);
            intent.putExtra("channelId", channelId);
            intent.putExtra("amapKey", amapKey);
            intent.putExtra("qdasKey", qdasKey);
            intent.putExtra("source", source);
            // 只记录参数名，不记录号码和key的值
            Logger.log(TAG, "startRepluginLoan:" + intent.getExtras().keySet().toString());
            RePlugin.startActivity(activity, intent);
        } else {
            Logger.log(PluginLoader.TAG, "startRepluginLoan, act null or phonenum empty");
        }
    }

    /**
     * @return 优先静默，其次手动.都没有，返回null
     */
    public static String getCachedFilePath(Context context, UpdateInfo updateInfo) {
        String sFile = PluginPaths.getSilentFilePath(context, updateInfo);
        String mFile = PluginPaths.getManualFilePath(context, updateInfo);
        // The silent file is checked first. Each candidate is hashed only if it exists, so at most
        // two files are read per call.
        if (isCachedFileValid(sFile, updateInfo)) {
            Logger.log(PluginLoader.TAG, "getCacheFilePath silent file exist:" + sFile);
            return sFile;
        } else if (isCachedFileValid(mFile, updateInfo)) {
            Logger.log(PluginLoader.TAG, "getCacheFilePath manual file exist:" + mFile);
            return mFile;
        } else {
            Logger.log(PluginLoader.TAG, "getCacheFilePath no exist file");
            return null;
        }
    }

    private static boolean isCachedFileValid(String filePath, UpdateInfo updateInfo) {
        // The existence check runs first, so matchesChecksum is never asked to read a missing
        // file.
        return new File(filePath).exists() && matchesChecksum(filePath, updateInfo);
    }

    public static boolean matchesChecksum(String filePath, UpdateInfo updateInfo) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        // The file's bytes are passed to HashUtil.sign, and the result must equal the update's
        // checksum exactly; String.equals makes the comparison case-sensitive.
        String checksum = HashUtil.sign(DownloadFiles.readFileBytes(new File(filePath)));
        return checksum.equals(updateInfo.getChecksum());
    }
}
