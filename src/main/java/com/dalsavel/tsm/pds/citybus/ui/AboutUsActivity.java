/*
 * Screen that shows an about page in a WebView, with a back button that closes it. initUI looks up
 * the views and reads the app's own version name from the package manager. It then builds a GET
 * URL carrying a fixed request code, a fresh timestamp, that version and the token cached under
 * "mResp_Token". The progress wheel stays up until the page reports full progress, when it is
 * hidden and the WebView is shown.
 */
package com.dalsavel.tsm.pds.citybus.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.utils.RequestUtils;
import com.dalsavel.tsm.pds.citybus.widget.ProgressWheel;

public class AboutUsActivity extends CldBaseActivity implements View.OnClickListener {

    private ImageButton mImg_Button;
    private WebView mAboutUs;
    private PackageInfo info;
    private ProgressWheel mProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initUI();
    }

    private void initUI() {
        mImg_Button = (ImageButton) findViewById(R.id.imbtn_back);
        mAboutUs = (WebView) findViewById(R.id.wv_about_us);
        mProgress = (ProgressWheel) findViewById(R.id.pw_recharge);
        mImg_Button.setOnClickListener(this);
        //获取app的版本信息
        try {
            // Flag 0 asks only for the basic package info, which already includes versionName.
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String appversion = info.versionName;
        // The timestamp and the cached token are read each time the screen is created, so every
        // load sends the current values.
        String aboutUsUrl = "https://www.unionapp.example/unionApp/unionAppWeb/user/aboutUs.action?appId=YOUR_APP_ID" +
                "&reqCode=1032" +
                "&timeSamp=" + RequestUtils.getTimeStamp() +
                "&appVersion=" + appversion +
                "&token=" + mCacheHelper.getCacheString("mResp_Token");

        mAboutUs.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only the final progress event (100) swaps the wheel for the page. Intermediate
                // values change nothing.
                if (mProgress != null && newProgress == 100) {
                    mProgress.setVisibility(View.GONE);
                    mAboutUs.setVisibility(View.VISIBLE);
                }
            }
        });
        mAboutUs.loadUrl(aboutUsUrl);
    }

    /**
     * Presenter messages are ignored on this screen.
     */
    @Override
    public void receiveMsgPresenter(Message msg) {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imbtn_back:
                finish();
                break;
            default:
                break;
        }
    }
}
