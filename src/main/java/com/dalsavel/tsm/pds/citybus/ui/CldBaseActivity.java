/*
 * Abstract base for the app's screens, giving each one a shared SharedCache (mCacheHelper),
 * status-bar tinting and presenter messaging. onCreate hides the title bar and picks up the cache.
 * It tints the status bar on KitKat and later with the colour from getStatusColors, and caches the
 * device id under "meid". Subclasses build requests with getSendMessage, a Message whose Bundle
 * holds one string pair, send them to presenters from PresenterManager, and receive replies in
 * receiveMsgPresenter. onResume and onPause report to MobclickAgent, and onResume records the
 * screen as CLCApp's current activity.
 */
package com.dalsavel.tsm.pds.citybus.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.dalsavel.tsm.pds.citybus.CLCApp;
import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.frame.BasePresenter;
import com.dalsavel.tsm.pds.citybus.frame.IView;
import com.dalsavel.tsm.pds.citybus.frame.PresenterManager;
import com.dalsavel.tsm.pds.citybus.presenter.BehaviorRecordPresenter;
import com.dalsavel.tsm.pds.citybus.utils.SharedCache;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.SoftReference;

public abstract class CldBaseActivity extends FragmentActivity implements IView {

    /**
     * Set in onCreate, so subclasses can use it only after calling super.onCreate.
     */
    public SharedCache mCacheHelper;
    private LayoutInflater mInflater = null;

    /**
     * 初始化操作
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Subclasses call setContentView only after this method returns, so the no-title request
        // below comes before the content is set, as window features require.
        super.onCreate(savedInstanceState);
        //取消标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mCacheHelper = SharedCache.getInstance(getApplicationContext());
        // Translucent status needs API 19; the tint then draws the getStatusColors colour behind
        // the status bar.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(getStatusColors());
        }
        mInflater = LayoutInflater.from(this);
        mCacheHelper.cacheString("meid", getImei());
    }
    //点击之后调用这个基类的方法然后传要存储的字符串
    protected void behaviorRecord(String behavior) {
        // The behavior string travels in the same Bundle as request id "1029", because getData
        // returns the Bundle that getSendMessage set.
        BasePresenter basePresenter = PresenterManager.getPresenter(this, BehaviorRecordPresenter.class);
        Message message = getSendMessage("ui to presenter", "1029");
        Bundle bundle = message.getData();
        bundle.putString("behavior", behavior);
        basePresenter.sendSyncMsgPresenter(message);
    }


    @Override
    public abstract void receiveMsgPresenter(Message msg);

    @Override
    public void onResume() {
        super.onResume();
        // SoftReference lets CLCApp hold the resumed screen without keeping it from being
        // garbage-collected.
        CLCApp.mCurrrentActivity = new SoftReference<Activity>(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Default tint; subclasses override it, as AdvertActivity does with a transparent colour.
     */
    protected int getStatusColors() {
        return R.color.colorPrimary;
    }

    /**
     * 开启或取消透明状态栏(android4.4起支持)
     *
     * @param on true 开启，false 取消
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Sets or clears only the translucent-status bit and leaves the other window flags as they
        // are; setAttributes applies the change.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * 获取IMEI码
     *
     * @return 返回imei码
     */
    public String getImei() {
        TelephonyManager telephonyManager = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The returned value is cached as "meid" by onCreate.
        String Imei = telephonyManager.getDeviceId();
        return Imei;
    }


    public void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_LONG).show();
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when there is a connectivity service and an active network, and that network
        // is both connected and in state CONNECTED; false otherwise.
        if (connectivity != null) {
            NetworkInfo info = connectivity
                    .getActiveNetworkInfo();
            if ((info != null) && (info.isConnected())
                    && (info.getState() == NetworkInfo.State.CONNECTED))
                return true;
        }
        return false;
    }

    public Message getSendMessage(String key, String value) {
        // Message.obtain reuses a pooled Message; a fresh Bundle carries the single key/value
        // pair, for example ("ui to presenter", "1030").
        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        message.setData(bundle);
        return message;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
