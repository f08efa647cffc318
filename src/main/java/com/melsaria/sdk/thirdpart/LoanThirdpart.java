/*
 * Wraps a plugin-hosted loan feature for a host app. The host forwards its Application lifecycle
 * to RePlugin through attachBaseContext, which applies the environment first, and through the
 * onCreate, onLowMemory, onTrimMemory and onConfigurationChanged pass-throughs. init reads four
 * manifest meta-data values into the shared SdkConfig singleton, registers a signature, starts the
 * plugin update monitor, and finally sets the test-mode flag as its initialised marker. startLoan
 * needs that flag, a network connection and a phone number; it then stores the caller's details in
 * SdkConfig and triggers a manual update check. Failures come back as numeric codes: 1xx values
 * from init and 2xx values from startLoan.
 */
package com.melsaria.sdk.thirdpart;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.melsaria.common.stat.StatReporter;
import com.melsaria.common.log.Logger;
import com.melsaria.sdk.config.SdkConfig;
import com.melsaria.sdk.net.NetworkChecker;
import com.melsaria.sdk.plugin.PluginUpdater;
import com.melsaria.sdk.plugin2.AnimRes;
import com.melsaria.sdk.plugin2.PluginCallbacks;
import com.melsaria.sdk.ui.MetaDataReader;
import com.melsaria.sdk.ui.PermissionHelper;
import com.melsaria.sdk.ui.ToastUtil;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.RePluginConfig;

/**
 * 接口封装
 */
public class LoanThirdpart {

    private static final String TAG = LoanThirdpart.class.getSimpleName();

    /**
     * Codes returned by init; 0 means success and each 1xx value names the check that failed.
     */
    public static final int INIT_RET_OK = 0;
    public static final int INIT_RET_PARAM_WRONG = 101;
    public static final int INIT_RET_REINIT = 102;
    public static final int INIT_RET_META_WRONG = 103;

    /**
     * Codes returned by startLoan; 0 means success and each 2xx value marks the failing check.
     */
    public static final int START_OK = 0;
    public static final int START_PARAM_WRONG = 201;
    public static final int START_NOT_INIT = 202;
    public static final int START_NO_CONNECTED = 203;

    /**
     * 设置启动的View进入和离开的动画
     *
     * @param enterAnim    进入动画
     * @param exitAnim     离开动画
     * @param spareAnimIn  备用进入动画
     * @param spareAnimOut 备用离开动画
     */
    public static void setRes(int enterAnim, int exitAnim, int spareAnimIn, int spareAnimOut) {
        // These are static fields on AnimRes, so the values apply process-wide to whatever reads
        // them later, and a later call overwrites earlier ones.
        AnimRes.enterAnim = enterAnim;
        AnimRes.exitAnim = exitAnim;
        AnimRes.spareAnimIn = spareAnimIn;
        AnimRes.spareAnimOut = spareAnimOut;
    }

    /**
     * 设置SDK环境
     *
     * @param env 环境名称
     */
    private static void setEnv(String env) {
        // A null or empty env is only logged, so the SdkConfig environment stays as it was.
        Logger.d(TAG, "setEnv  env:" + env);
        if (!TextUtils.isEmpty(env)) {
            SdkConfig.getInstance().setEnv(env);
        }
    }

    /**
     * 初始化
     *
     * @param context 上下文
     * @return INIT_RET_OK-成功
     * INIT_RET_PARAM_WRONG-上下文为空
     * INIT_RET_REINIT-重复初始化
     * INIT_RET_META_WRONG-meta-data没有相关内容
     */
    public static int init(Context context) {
        // Logger is set up before any check, so the early-return paths can still log; this also
        // means it runs before the null check on context.
        Logger.init(context);

        // The test-mode flag serves as the initialised marker. It is set only at the end of a
        // successful init, so a second call returns INIT_RET_REINIT without reading the meta-data
        // again.
        if (SdkConfig.getInstance().isTestMode()) {
            Logger.d(TAG, "already init");
            return INIT_RET_REINIT;
        }

        if (context == null) {
            Logger.d(TAG, "init param null");
            return INIT_RET_PARAM_WRONG;
        }

        String channelName = MetaDataReader.getMetaDataString(context, "loan_channelname");
        String channelId = MetaDataReader.getMetaDataString(context, "loan_channelid");
        String qk = MetaDataReader.getMetaDataString(context, "loan_qk");
        String gaodeKey = MetaDataReader.getMetaDataString(context, "loan_gaodekey");

        Logger.d(TAG, "init meta params: " + channelName + " / " + channelId + " / " + qk + " / " + gaodeKey);
        // All four values are required. If any is null or empty, nothing is stored, the flag stays
        // unset and the toast shows "(103)…", built by buildErrStr.
        if (TextUtils.isEmpty(channelName) || TextUtils.isEmpty(channelId)
                || TextUtils.isEmpty(qk) || TextUtils.isEmpty(gaodeKey)) {
            Logger.d(TAG, "init meta null");
            ToastUtil.show(context, buildErrStr(INIT_RET_META_WRONG));
            StatReporter.reportError(context, "tp_201", "meta null");
            return INIT_RET_META_WRONG;
        }

        // 参数保存
        SdkConfig.getInstance().channelName = channelName;
        SdkConfig.getInstance().channelId = channelId;
        SdkConfig.getInstance().amapKey = gaodeKey;
        SdkConfig.getInstance().qdasKey = qk;

        // Signature registration and the update monitor run only after the meta-data is saved. The
        // flag is set last, so startLoan cannot pass its init check before these steps have run.
        setRepluginEnv();

        // Uses the application context rather than the caller's context and passes 1000L to the
        // monitor.
        PluginUpdater.getInstance(context.getApplicationContext()).startUpdateMonitor(1000L);
        SdkConfig.getInstance().setTestMode(true);
        Logger.d(TAG, "init finish");
        return INIT_RET_OK;
    }

    private static void initReplugin(Context context) {
    }

    private static void setRepluginEnv() {
        RePlugin.addCertSignature("F8837FC6C737023C70A4CF368923A6DA");
    }

    /**
     * 启动借款
     *
     * @param context     上下文
     * @param phoneNumber 手机号码
     * @param idCardNo    身份证号
     * @return START_OK-启动成功
     * START_PARAM_WRONG-参数错误
     * START_NOT_INIT-接口未初始化
     * START_NO_CONNECTED-网络未连接
     */
    public static int startLoan(Activity context, String phoneNumber, String idCardNo) {
        // Delegates with a null source, which the four-argument overload turns into an empty
        // string.
        return startLoan(context, phoneNumber, idCardNo, null);
    }

    /**
     * 启动借款
     *
     * @param context     上下文
     * @param phoneNumber 手机号码
     * @param idCardNo    身份证号
     * @return START_OK-启动成功
     * START_PARAM_WRONG-参数错误
     * START_NOT_INIT-接口未初始化
     * START_NO_CONNECTED-网络未连接
     */
    public static int startLoan(Activity context, String phoneNumber, String idCardNo, String source) {
        Logger.d(TAG, "startloan, ph/id empty:" + TextUtils.isEmpty(phoneNumber) + " / " + TextUtils.isEmpty(idCardNo));
        if (context == null) {
            Logger.d(TAG, "startloan param wrong, context null");
            return START_PARAM_WRONG;
        }

        // Checks run in order: null context, connectivity, initialisation, then phone number. The
        // "host call loan" event is reported only after connectivity passes, so it is also
        // reported for calls that then fail the init or phone check.
        if (!NetworkChecker.isConnected(context)) {
            ToastUtil.show(context, "没有网络连接");
            return START_NO_CONNECTED;
        } else {
            StatReporter.reportEvent(context, "host call loan");
        }

        if (!SdkConfig.getInstance().isTestMode()) {
            Logger.d(TAG, "startloan not init");
            StatReporter.reportError(context, "tp_202", "not init");
            ToastUtil.show(context, buildErrStr(START_NOT_INIT));
            return START_NOT_INIT;
        }

        // Only the phone number is validated; idCardNo may be null or empty and is stored as
        // given.
        if (TextUtils.isEmpty(phoneNumber)) {
            Logger.d(TAG, "startloan param wrong, ph:" + phoneNumber);
            StatReporter.reportError(context, "tp_201", "ph empty");
            ToastUtil.show(context, buildErrStr(START_PARAM_WRONG));
            return START_PARAM_WRONG;
        }

        SdkConfig.getInstance().mobileNo = phoneNumber;
        SdkConfig.getInstance().idCardNo = idCardNo;
        // A null or empty source becomes "", so SdkConfig.source is never null after this line
        // runs.
        SdkConfig.getInstance().source = TextUtils.isEmpty(source) ? "" : source;
        // All caller values are already in the shared SdkConfig before the manual check is
        // triggered.
        PluginUpdater.getInstance(context.getApplicationContext()).checkManually(context);
        return START_OK;
    }

    /**
     * Meant to be called from the host Application's attachBaseContext. setEnv runs first, so the
     * environment is set before RePlugin attaches.
     */
    public static void attachBaseContext(Application context, String envStr) {
        setEnv(envStr);

        // 初始化Replugin
        initReplugin(context);

        // The app ID and the disabled persistence setting are fixed here; PluginCallbacks is built
        // around the given Application.
        RePluginConfig c = new RePluginConfig();
        c.setAppID("com.melsaria.sdk");
        // 设置不支持插件移动应用的存储区
        c.setPersistentEnable(false);
        PluginCallbacks cb = new PluginCallbacks(context);
        c.setCallbacks(cb);
        RePlugin.App.attachBaseContext(context, c);
    }

    /**
     * 申请手机权限
     *
     * @param context 上下文
     */
    public static boolean requestPermission(Context context) {
        // On API 23 and above, PermissionHelper's result is returned. Below 23 nothing is
        // requested and the method returns false.
        if (Build.VERSION.SDK_INT >= 23) {
            return PermissionHelper.checkAndRequestPermissions(context,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
        return false;
    }

    /**
     * 创建时处理
     */
    public static void onCreate() {
        // 插件管理框架初始化
        RePlugin.App.onCreate();
    }

    /**
     * 内存不足时处理
     */
    public static void onLowMemory() {
        // Like onTrimMemory and onConfigurationChanged, this only forwards the host Application
        // callback to RePlugin.App, so the host must call each of them from its own matching
        // callback.
        RePlugin.App.onLowMemory();
    }

    /**
     * 内存紧张时处理
     *
     * @param level 调用的级别
     */
    public static void onTrimMemory(int level) {
        RePlugin.App.onTrimMemory(level);
    }

    /**
     * 配置变化时处理
     */
    public static void onConfigurationChanged(Configuration newConfig) {
        RePlugin.App.onConfigurationChanged(newConfig);
    }

    private static String buildErrStr(int code) {
        // For example, code 103 gives "(103)升级中，敬请期待". Every failure shows this same text and
        // differs only in the code.
        return String.format("(%d)升级中，敬请期待", code);
    }
}
