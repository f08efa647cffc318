/*
 * Application class that registers share-platform keys in its constructor, before onCreate runs.
 * onCreate then turns on network logging, sets up the presenter manager with the application
 * context, and starts the social share SDK with its debug flag on.
 */
package com.dalsavel.tsm.pds.citybus;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.android.citylink.syncnetwork.utilstool.NetLog;
import com.dalsavel.tsm.pds.citybus.frame.PresenterManager;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.common.QueuedWork;

import java.lang.ref.SoftReference;

public class CLCApp extends MultiDexApplication {

    /* 设置你当前的监控系统的appid */
    public static final String mAppId = "YOUR_MONITOR_APP_ID";
    /* 设置你当前的监控系统的appaid，每个AppId下都有多个Appaid */
    public static final String mAppAid = "";
    public static String appName = BuildConfig.APPLICATION_ID;
    /**
     * A soft reference lets the held activity still be reclaimed under memory pressure;
     * onTerminate clears it.
     */
    public static SoftReference<Activity> mCurrrentActivity = null;

    public CLCApp(){
        super();
        //微信 appid appsecret
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        //新浪微博 appkey appsecret
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET", "http://sns.whalecloud.com");
        // QQ和Qzone appid appkey
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        MultiDex.install(this);

        // NetLog prints nothing until this flag is set, and the flag is global to every NetLog
        // call.
        NetLog.isInput = true;
        //print output logs
        NetLog.isInput = true;
        // Gets the application context, which lives as long as the process rather than any one
        // activity.
        PresenterManager.initPresenterManager(getApplicationContext());
        //Print output logs
        NetLog.isInput = true;
        Config.DEBUG = true;
        QueuedWork.isUseThreadPool = false;
        // Runs after the constructor has already registered the platform keys.
        UMShareAPI.get(CLCApp.this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        mCurrrentActivity = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
