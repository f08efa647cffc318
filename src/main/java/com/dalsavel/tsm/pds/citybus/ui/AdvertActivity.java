/*
 * Splash screen that, on start, asks the login presenter for city settings ("1037") and the
 * service phone ("1030"), then routes on the presenter's replies in receiveMsgPresenter. The
 * "1037" reply triggers the advert request ("1032") when the cached LoadPageImg flag is 1. A
 * usable advert is shown with a five-second skip countdown and can be tapped to open its link in
 * AdvanceActivity. In parallel, a delayed Runnable runs autoLogin after 5.4 s, which either sends
 * "autologin" or opens MainActivity. Most paths end in MainActivity plus finish(), and values pass
 * between steps through the shared mCacheHelper.
 */
package com.dalsavel.tsm.pds.citybus.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.frame.IPresenter;
import com.dalsavel.tsm.pds.citybus.frame.PresenterManager;
import com.dalsavel.tsm.pds.citybus.presenter.LoginActivityPresenter;
import com.dalsavel.tsm.pds.citybus.struct.AdvertInfosBean;
import com.dalsavel.tsm.pds.citybus.utils.ZLog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AdvertActivity extends CldBaseActivity implements View.OnClickListener {

    private ImageView mIvAdvert;
    private TextView mTvCountDown5s;
    /**
     * Login presenter, set in onCreate; every request this screen sends goes through it.
     */
    private IPresenter mBasePresenter = null;
    private Handler mHandler;
    /**
     * Delayed autoLogin trigger, kept so that onClick and onDestroy can remove it from mHandler
     * before it fires.
     */
    private splashhandler mSplashhandler;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_advert);
        initView();

        // Must be set before initCitySetting and getUfim below, because both send through it.
        mBasePresenter = PresenterManager.getPresenter(this, LoginActivityPresenter.class);
        // Fallback service phone, cached first so that a value exists until the "1030" reply or a
        // network error overwrites it.
        mCacheHelper.cacheString("service_phone", "0000-0000000");
        initCitySetting();
        getUfim();
        mCacheHelper.cacheString("app_version", getVersionName(this));
        mHandler = new Handler();
        mSplashhandler = new splashhandler();
        // autoLogin runs 5.4 s after creation unless an advert tap removes the callback; paths
        // that leave earlier call finish(), and onDestroy then removes it.
        mHandler.postDelayed(mSplashhandler, 5400);
    }

    /**
     * Countdown tick. Timer runs it on its own thread, so the recLen change and the view updates
     * are posted to the UI thread. It is scheduled by the "1032" reply, and it stops the timer and
     * hides the skip label once recLen drops below 1.
     */
    TimerTask task = new TimerTask(){
                @Override
                 public void run() {
                 runOnUiThread(new Runnable() {
                 @Override
                 public void run() {
                        recLen--;
                        mTvCountDown5s.setText("跳过"+ recLen+"s");
                 if(recLen<1){
                        timer.cancel();
                        mTvCountDown5s.setVisibility(View.GONE);
                    }
                }
             });
           }
        };
    Timer timer = new Timer();
    /**
     * Seconds shown on the skip label; it is changed only inside task, on the UI thread.
     */
    private int recLen=5;
    private void getAdvertImg() {
        // Only a cached LoadPageImg of 1 requests an advert ("1032"); any other value hides the
        // skip label and goes straight to MainActivity.
        if (mCacheHelper.getCacheInt("LoadPageImg") == 1) {
            Message message = getSendMessage("ui to presenter", "1032");
            mBasePresenter.sendSyncMsgPresenter(message);
        } else {
            mTvCountDown5s.setVisibility(View.GONE);
            Intent tomain = new Intent(AdvertActivity.this, MainActivity.class);
            startActivity(tomain);
            finish();
        }
    }

    private void initView() {
        mIvAdvert = (ImageView) findViewById(R.id.iv_advert);
        mTvCountDown5s = (TextView) findViewById(R.id.tv_count_down_5s);
        mTvCountDown5s.setOnClickListener(this);
    }

    @Override
    protected int getStatusColors() {
        return R.color.transparent;
    }

    private void initCitySetting() {
        Message message = getSendMessage("ui to presenter", "1037");
        mBasePresenter.sendSyncMsgPresenter(message);
    }

    private void getUfim() {
        Message message = getSendMessage("ui to presenter", "1030");
        mBasePresenter.sendSyncMsgPresenter(message);
    }

    /**
     * Called by the delayed splashhandler. A cached login sends "autologin" and leaves navigation
     * to its reply; otherwise MainActivity opens directly.
     */
    private void autoLogin() {
        if (mCacheHelper.getCacheBoolean("loginStatus")) {
            Message message = getSendMessage("ui to presenter", "autologin");
            mBasePresenter.sendSyncMsgPresenter(message);
        } else {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_count_down_5s:
                Intent tomain = new Intent(AdvertActivity.this, MainActivity.class);
                startActivity(tomain);
                finish();
                break;
            case R.id.iv_advert:
                // Stop the pending autoLogin so it cannot open MainActivity while the advert link
                // is shown.
                if (mSplashhandler != null)
                    mHandler.removeCallbacks(mSplashhandler);
                // Link cached by the "1032" reply at the point where the image was made clickable.
                String pageUrl = mCacheHelper.getCacheString("advert_img");
                // Placeholders match case-insensitively. A link that needs the phone number sends
                // a logged-out user to LoginActivity instead.
                if (pageUrl.toLowerCase().contains("CLD_MobileNo".toLowerCase()) && !mCacheHelper.getCacheBoolean("loginStatus")) {
                    Intent intent = new Intent(this, LoginActivity.class);//跳到登录界面
                    startActivity(intent);
                    finish();
                    break;
                }
                if (pageUrl.toLowerCase().contains("CLD_MobileNo".toLowerCase()) && mCacheHelper.getCacheBoolean("loginStatus")) {
                    // When logged in, the placeholder, in any letter case, becomes the cached
                    // phone number.
                    pageUrl = pageUrl.replaceAll("(?i)CLD_MobileNo", mCacheHelper.getCacheString("mResp_PhoneNumber"));
                }
                // The rest of the URL keeps its case. Example: "A?p=CLD_Platform&v=CLD_AppVersion"
                // becomes "A?p=android&v=" followed by the cached version.
                pageUrl = pageUrl.replaceAll("(?i)CLD_Platform", "android").replaceAll("(?i)CLD_AppId", "YOUR_APP_ID")
                        .replaceAll("(?i)CLD_AppVersion", mCacheHelper.getCacheString("app_version"));
                // Request code 101 and extra "tomain" 102 pair with onActivityResult, which goes
                // on to MainActivity when AdvanceActivity returns result 102.
                Intent city_webview = new Intent(this, AdvanceActivity.class);
                city_webview.putExtra("out_urls", pageUrl);
                city_webview.putExtra("tomain", 102);
                startActivityForResult(city_webview, 101);
                break;
            default:
                break;
        }
    }

    /**
     * Replies from presenters, keyed by the "presenter to ui" string: a request id, "autologin" or
     * "request_net_exception".
     */
    @Override
    public void receiveMsgPresenter(Message msg) {
        ZLog.d("--receiveMsgPresenter--");
        Bundle bundle = msg.getData();
        String value = bundle.getString("presenter to ui");
        switch (value) {
            case "1037":
                try {
                    // Waits 600 ms on the calling thread before asking for the advert; nothing
                    // else in the "1037" reply is read.
                    Thread.sleep(600);
                    getAdvertImg();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            case "autologin":
                String respStatus = bundle.getString("respStatus");
                bundle.getString("respMsg");
                // Both outcomes open MainActivity; only the cached loginStatus differs: true for
                // respStatus "0", and false for anything else, including null.
                if (respStatus != null && respStatus.equals("0")) {
                    Intent intent = new Intent();
                    intent.setClass(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    mCacheHelper.cacheBoolean("loginStatus", true);

                } else {
                    mCacheHelper.cacheBoolean("loginStatus", false);
                    Intent intent = new Intent();
                    intent.setClass(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case "1030":
                String respstatus = bundle.getString("respStatus");
                // Only respStatus "0" stores the returned servicePhone; otherwise the fallback
                // from onCreate is written again.
                if ("0".equals(respstatus)) {
                    String servicePhone = bundle.getString("servicePhone");
                    mCacheHelper.cacheString("service_phone", servicePhone);
                } else {
                    mCacheHelper.cacheString("service_phone", "0000-0000000");
                }
                break;
            case "request_net_exception":
                // requestid tells which request failed. A failed service-phone request keeps the
                // fallback. A failed advert request shows the no-network image and stays on this
                // screen. Any other id is treated as a failed login and opens MainActivity.
                if ("1030".equals(bundle.getString("requestid"))) {
                    mCacheHelper.cacheString("service_phone", "0000-0000000");
                } else if ("1032".equals(bundle.getString("requestid"))) {
                    mIvAdvert.setImageResource(R.mipmap.advert_no_network);
                    //默认图片.网络异常
                } else {
                    mCacheHelper.cacheBoolean("loginStatus", false);
                    Intent intent = new Intent();
                    intent.setClass(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case "1032":
                String status = bundle.getString("respStatus");
                // Only respStatus "true" with a non-empty list shows an advert; a different status
                // or an empty or missing list opens MainActivity at once.
                if ("true".equals(status)) {
                    ArrayList<AdvertInfosBean> picInfos = bundle.getParcelableArrayList("list");
                    if (null != picInfos && !picInfos.isEmpty() && picInfos.size() != 0) {
                        mTvCountDown5s.setVisibility(View.VISIBLE);
                        // The first tick comes after 1 s and then one every 1 s. Starting from
                        // recLen 5, the first tick shows "跳过4s". The fifth tick reaches 0, shows
                        // "跳过0s", cancels the timer and hides the label, about 5 s after this
                        // reply.
                        timer.schedule(task, 1000, 1000);
                        // Only the first advert is used. The image becomes clickable, and its link
                        // is cached, only when both picture and url are non-empty.
                        AdvertInfosBean advertInfosBean = picInfos.get(0);
                        String picUrl = advertInfosBean.picture;
                        String out_url = advertInfosBean.url;
                        if (!TextUtils.isEmpty(picUrl)) {
                            Glide.with(this).load(picUrl).into(mIvAdvert);
                            if (!TextUtils.isEmpty(out_url)) {
                                mIvAdvert.setOnClickListener(this);
                                mCacheHelper.cacheString("advert_img", out_url);
                            }
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取版本号的名称
     *
     * @param context 一个上下文
     */
    public String getVersionName(Context context) {
        // 包管理器
        PackageManager pm = context.getPackageManager();
        // 包的功能描述对象
        PackageInfo packageInfo;
        // 获取版本号名称
        String versionName = "";
        // Flag 0 asks for no extra package data; if the package name is not found, the result
        // stays the empty string.
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result code leaves this screen open.
        if (requestCode == 101 && resultCode == 102) {
            startActivity(new Intent(AdvertActivity.this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancel the pending autoLogin and the countdown so that neither acts on this screen after
        // it is destroyed.
        if (mSplashhandler != null)
            mHandler.removeCallbacks(mSplashhandler);
        timer.cancel();
    }

    /**
     * Runnable posted from onCreate; its only job is to call autoLogin.
     */
    class splashhandler implements Runnable {
        public void run() {
            autoLogin();
        }
    }

}
