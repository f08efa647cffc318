/*
 * Singleton that runs plugin updates in two flows sharing one worker HandlerThread. A silent poll,
 * handled on the worker handler, checks only over Wi-Fi and reschedules itself after each run:
 * every 15 minutes when the plugin is present and every 5 minutes otherwise. At most once a week
 * it also deletes old packages. A manual check, started from an activity, shows a progress dialog
 * and cancels the silent job. After a download it moves the package to the install path, installs
 * it, and then either launches the plugin or offers a restart. The activity and progress dialog
 * live in fields that hideProgress clears.
 */
package com.melsaria.sdk.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.melsaria.base.log.Logger;
import com.melsaria.base.stat.StatReporter;
import com.melsaria.sdk.config.PluginPaths;
import com.melsaria.sdk.config.SdkConfig;
import com.melsaria.sdk.net.DownloadFiles;
import com.melsaria.sdk.net.NetworkChecker;
import com.melsaria.sdk.net.UpdateManager;
import com.melsaria.sdk.ui.Prefs;
import com.melsaria.sdk.ui.ToastUtil;
import com.melsaria.sdk.updateinfo.UpdateInfo;
import com.qihoo360.replugin.RePlugin;

import java.io.File;

public class PluginUpdater {
    private static final String TAG = PluginUpdater.class.getSimpleName();

    /**
     * 静默升级轮询消息
     */
    private static final int UPDATE_SILENT_POLL = 19001;
    /**
     * 一周时间
     */
    private static final long WEEK_TIME = 604800000L;
    private static PluginUpdater instance = null;
    /**
     * The application context is kept instead of the caller's, so the long-lived singleton does
     * not hold on to an activity.
     */
    private Context appContext;
    private Handler mainHandler;
    private HandlerThread workThread;
    private Handler workHandler;
    /**
     * Set by checkManually and cleared by hideProgress. A callback that reads it after that point
     * gets null, and then launchLoan launches nothing and showRestartDialog returns early.
     */
    private Activity activity;
    /**
     * Reused so that at most one restart dialog is showing at a time.
     */
    private AlertDialog dialog;
    /**
     * 进度条
     */
    private ProgressDialog progressDialog;

    /**
     * Replaced on each silent run and cancelled when a manual check begins.
     */
    private UpdateManager silentJob; //静默检测升级
    private UpdateManager manualJob; //手动检测升级
    /**
     * This receiver only logs the extras of the installed broadcast.
     */
    private BroadcastReceiver installReceiver;

    /**
     * 这个类是检查安装升级包的逻辑
     */
    private PluginUpdater(Context context) {
        appContext = context.getApplicationContext();
        installReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                Logger.log(PluginUpdater.TAG, "onReceive install finish");
                Bundle bundle = intent != null ? intent.getExtras() : null;
                if (bundle != null) {
                    Logger.log(PluginUpdater.TAG, "onReceive it:" + bundle.toString());
                }
            }
        };
        // Registered once, against the application context, for the singleton's lifetime.
        RePlugin.registerInstalledReceiver(appContext, installReceiver);
        mainHandler = new Handler(Looper.getMainLooper());
        // This worker thread runs the poll messages and is also handed to every UpdateManager.
        workThread = new HandlerThread("lthread");
        workThread.start();
        workHandler = new Handler(workThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UPDATE_SILENT_POLL:
                        runSilentCheck();
                        // Example: with the plugin present the next poll comes after 900000 ms (15
                        // minutes); without it, after 300000 ms (5 minutes).
                        long time = PluginLoader.hasLoanPluginInfo() ? 900000L : 300000L;
                        scheduleCheck(UPDATE_SILENT_POLL, time);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 单例
     */
    public static synchronized PluginUpdater getInstance(Context context) {
        // Only the first caller's context is used; contexts passed in later calls are ignored.
        if (instance == null) {
            instance = new PluginUpdater(context);
        }
        return instance;
    }

    /**
     * 开启静默下载更新逻辑
     *
     * @param delay 延迟毫秒数
     */
    public synchronized void startUpdateMonitor(long delay) {
        // Any pending poll is replaced rather than added to, so calling this repeatedly never
        // starts parallel poll loops; a delay of 0 polls as soon as the worker is free.
        scheduleCheck(UPDATE_SILENT_POLL, delay);
        Logger.log(PluginUpdater.TAG, "startUpdateMon");
    }

    /**
     * 安排检查逻辑
     *
     * @param what  消息类型
     * @param delay 延迟毫秒数
     */
    private void scheduleCheck(int what, long delay) {
        // Removing before sending keeps at most one poll message queued.
        workHandler.removeMessages(what);
        Message msg = workHandler.obtainMessage(what);
        workHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * 手动检查升级
     */
    public synchronized void checkManually(Activity act) {
        // When offline, nothing happens: no progress dialog, no callback and no launch.
        if (NetworkChecker.isConnected(appContext)) {
            activity = act;
            showProgress(act);
            // The silent job is cancelled so it does not run alongside the manual one. Any queued
            // poll message stays scheduled.
            if (silentJob != null) {
                silentJob.cancel();
            }
            manualJob = new UpdateManager(appContext, new DownloadCallback() {
                @Override
                public boolean shouldDownload(UpdateInfo updateInfo) {
                    boolean is = PluginUpdater.this.needsManualDownload(updateInfo);
                    if (!is) {
                        // 0x1388 is 5000 ms, so when no download is needed the silent poll
                        // restarts after 5 seconds.
                        startUpdateMonitor(0x1388L);
                        Logger.log(PluginUpdater.TAG, "manual ifNeedDownload: not need, startUpdateMon");
                    } else {
                        Logger.log(PluginUpdater.TAG, "manual ifNeedDownload: need");
                    }
                    return is;
                }

                @Override
                public void onDownloadFinish(String filePath, UpdateInfo updateInfo) {
                    StatReporter.recordResult(appContext, "0", "download sucess");
                    // If the downloaded version is not newer, nothing is installed or launched,
                    // and only the progress dialog is hidden.
                    if (PluginLoader.isNewerVersion(updateInfo)) {
                        String europaFile = PluginPaths.getInstallFilePath(appContext, updateInfo);
                        // Null means the extra field resolved outside the plugin directory, so the
                        // package is left where it is.
                        if (europaFile == null) {
                            Logger.log(PluginUpdater.TAG, "manual onDownloadFinish invalid install file name");
                            hideProgress();
                            return;
                        }
                        File oldFile = new File(europaFile);
                        // Any existing file at the install path is deleted first, so the rename
                        // has a free target.
                        oldFile.delete();
                        File europaPkg = new File(filePath);
                        if (!europaPkg.renameTo(oldFile)) {
                            Logger.log(PluginUpdater.TAG, "manual onDownloadFinish rename failed: " + filePath + " / " + europaFile);
                            hideProgress();
                            return;
                        }
                        Logger.log(PluginUpdater.TAG, "manual onDownloadFinish mark install, rename to: " + filePath + " / " + europaFile);
                        // Read before installPlugin, so this is the version installed before the
                        // update.
                        int installVer = PluginLoader.getLoanVersion(); //已安装且需强制更新时，安装后提示重启
                        // Example: with installed version 10, a force version of 12 and the flag
                        // off, 10 < 12 selects the restart dialog. With installed version 0, the
                        // else branch launches the plugin right away.
                        if (installVer > 0 && (updateInfo.isEnabled() || installVer < updateInfo.getForceUpdateVersionInt())) {
                            PluginLoader.installPlugin(europaFile);
                            Logger.log(PluginUpdater.TAG, "replace install show dlg");
                            PluginUpdater.this.showRestartDialog(activity);
                            StatReporter.recordEvent(appContext, "force update dlg");
                        } else {
                            PluginLoader.installPlugin(europaFile);
                            Logger.log(PluginUpdater.TAG, "new instal call start now");
                            launchLoan(activity);
                            // After a first install, the restart dialog is also offered when
                            // RePlugin does not yet report the plugin as installed.
                            if (!PluginLoader.isLoanPluginInstalled()) {
                                PluginUpdater.this.showRestartDialog(activity);
                            }
                        }
                    }
                    // Every path that reaches here clears the progress dialog and the stored
                    // activity, so later callbacks see no activity.
                    hideProgress();
                }

                @Override
                public void onFinishCheck() {
                    Logger.log(PluginUpdater.TAG, "startloanplugin onfinishcheck");
                    // Launches whatever version is currently installed, before clearing the
                    // activity.
                    launchLoan(activity);
                    hideProgress();
                }

                @Override
                public void onError(String err) {
                    Logger.log(PluginUpdater.TAG, "startloanplugin onError:" + err);
                    // showError posts to the main handler, so the toast appears correctly
                    // whichever thread calls it.
                    showError(err);
                    hideProgress();
                }
            }, workThread, false);
            manualJob.start();
        }
    }

    /**
     * Runs on the worker thread and is synchronized with checkManually, so the two never replace
     * jobs at the same time.
     */
    private synchronized void runSilentCheck() {
        Logger.log(PluginUpdater.TAG, "silentcheck");
        if (appContext == null) {
            Logger.log(PluginUpdater.TAG, "silentcheck context null");
        } else if (NetworkChecker.isConnected(appContext) && NetworkChecker.isWifi(appContext)) {
            // Skipped while either job is still checking, so this method never starts a second
            // concurrent check.
            if ((silentJob != null && silentJob.isChecking()) || (manualJob != null && manualJob.isChecking())) {
                Logger.log(PluginUpdater.TAG, "silentcheck, one job checking");
            } else {
                cleanOldFiles();
                silentJob = new UpdateManager(appContext, new DownloadCallback() {
                    @Override
                    public boolean shouldDownload(UpdateInfo updateInfo) {
                        // The silent flow always downloads and only logs the result; it installs
                        // nothing and launches nothing.
                        return true;
                    }

                    @Override
                    public void onDownloadFinish(String filePath, UpdateInfo updateInfo) {
                        Logger.log(PluginUpdater.TAG, "silentcheck onDownloadFinish:" + filePath);
                    }

                    @Override
                    public void onFinishCheck() {
                        Logger.log(PluginUpdater.TAG, "silient onFinishCheck");

                    }

                    @Override
                    public void onError(String err) {
                        Logger.log(PluginUpdater.TAG, "silentcheck onError:" + err);
                    }
                }, workThread, true);
                silentJob.start();
            }
        } else {
            Logger.log(PluginUpdater.TAG, "silentcheck not connect or wifi");
        }
    }

    /**
     * 如果有升级包缓存，则判断是否没用了，需要清理。
     * 逻辑：已经安装插件，并且距上一次清理超过7天，则清理
     */
    private void cleanOldFiles() {
        // Nothing is cleaned while the plugin is not installed.
        if (!PluginLoader.hasLoanPluginInfo()) {
            Logger.log(PluginUpdater.TAG, "cleanFiles not install ,no need");
        } else {
            long tcurr = System.currentTimeMillis();
            // The default "0" makes the first gap huge, so the first cleanup runs immediately; a
            // stored value that is not numeric would throw NumberFormatException.
            long tlast = Long.valueOf(Prefs.getString(appContext, "loansdk_pkg_clean_time", "0"));
            // Taking the absolute value means that a clock moved back by more than a week also
            // triggers cleaning.
            long t = Math.abs(tcurr - tlast);
            Logger.log(PluginUpdater.TAG, "cleanFiles, tcurr/tlast:" + tcurr + "/" + tlast);
            // WEEK_TIME is 7 × 24 × 3600 × 1000 = 604800000 ms.
            if (t > WEEK_TIME) {
                DownloadFiles.cleanDownloadFiles(appContext);
                Prefs.putString(appContext, "loansdk_pkg_clean_time", String.valueOf(tcurr));
            } else {
                Logger.log(PluginUpdater.TAG, "cleanFiles short time, no need");
            }
        }
    }

    private void showProgress(Activity ctx) {
        // A new dialog is built only when none is showing. An exception from show, for example
        // when the activity window is gone, is swallowed.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(ctx);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("加载中...");
            try {
                progressDialog.show();
            } catch (Exception e) {
            }
        }
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
        // Fields are cleared even if dismiss threw, so the next showProgress builds a fresh
        // dialog.
        progressDialog = null;
        activity = null;
    }

    private boolean needsManualDownload(UpdateInfo updateInfo) {
        boolean is;
        int ver = PluginLoader.getLoanVersion();
        // Same rule as the install branch in onDownloadFinish: download when the plugin is not
        // installed, when the update flag is on, or when the installed version is below the force
        // version.
        if (ver <= 0) {
            is = true;
            Logger.log(PluginUpdater.TAG, "ifNeedDownNewVersionForManual: not install true");
        } else if (updateInfo.isEnabled() || ver < updateInfo.getForceUpdateVersionInt()) {
            is = true;
            Logger.log(PluginUpdater.TAG, "ifNeedDownNewVersionForManual: is forece true");
        } else {
            is = false;
            Logger.log(PluginUpdater.TAG, "ifNeedDownNewVersionForManual: normal false");
        }
        return is;
    }

    private void launchLoan(Activity activity) {
        // Values are read from SdkConfig at launch time, so the latest assignments are used.
        PluginLoader.startLoan(activity,
                SdkConfig.getInstance().mobileNo,
                SdkConfig.getInstance().idCardNo,
                SdkConfig.getInstance().channelName,
                SdkConfig.getInstance().channelId,
                SdkConfig.getInstance().amapKey,
                SdkConfig.getInstance().qdasKey,
                SdkConfig.getInstance().source);
        // The "start" event is recorded even when startLoan skipped the launch because of a null
        // activity or empty phone number.
        StatReporter.recordEvent(appContext, "start");
    }

    private void showError(final String err) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(appContext, err);
            }
        });
    }

    private void showRestartDialog(final Activity activity) {
        // The activity is null once hideProgress has run, and then no dialog appears.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (dialog == null || !dialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("提示");
            builder.setMessage("更新完成，需要手动重新启动应用");
            builder.setPositiveButton("立即重启", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Logger.log(TAG, "showForeRestartDlg positive, kill app");
                    dialog.dismiss();
                    // Restarts the host app through its launch intent, then kills this process.
                    Intent intent = activity.getPackageManager()
                            .getLaunchIntentForPackage(activity.getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog = builder.create();
            // Not cancelable, so only the two buttons can close it.
            dialog.setCancelable(false);
            dialog.show();
        }
    }
}
