/*
 * Shows one news article in a WebView. onCreate reads the "detailURL" intent extra, then initUI
 * binds the header views and calls getNews, which installs two callbacks and loads that URL. The
 * progress wheel is hidden when the chrome client reports 100 percent or when the page finishes,
 * whichever comes first. On finish, the page's own title replaces the fixed header text.
 */
package com.dalsavel.tsm.pds.citybus.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.widget.ProgressWheel;

@SuppressWarnings("all")
public class NewsActivity extends CldBaseActivity implements View.OnClickListener {
    // 新闻详情
    private WebView wbNews;
    private ImageButton mImbtnBack;
    private TextView mTitle;
    private ImageView mSwitch;
    /**
     * Read from the launching intent in onCreate before initUI runs, because getNews loads it
     * unchanged.
     */
    private String detailURL;
    private ProgressWheel mProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_news);
        detailURL = getIntent().getStringExtra("detailURL");
        initUI();
    }

    private void initUI() {
        mImbtnBack = (ImageButton) findViewById(R.id.imbtn_back);
        wbNews = (WebView) findViewById(R.id.wb_news);
        mProgress = (ProgressWheel) findViewById(R.id.pw_recharge);
        mImbtnBack.setImageResource(R.mipmap.x_white);
        mTitle = (TextView) findViewById(R.id.title);
        mSwitch = (ImageView) findViewById(R.id.iv_switch);
        mSwitch.setVisibility(View.GONE);
        mImbtnBack.setOnClickListener(this);
        mTitle.setText("新闻详情");
        // Called last so mProgress and mTitle are already bound when the WebView callbacks fire.
        getNews();
    }

    private void getNews() {
        // Enabled before loadUrl, so it applies to the first load.
        wbNews.getSettings().setJavaScriptEnabled(true);
        wbNews.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (mProgress != null) {
                    // Only the final progress value hides the wheel; intermediate values leave it
                    // visible.
                    if (newProgress == 100) {
                        mProgress.setVisibility(View.GONE);//加载完网页进度条消失
                    }
                }
            }
        });

        // 2.加载网页
        wbNews.setWebViewClient(new WebViewClient() {
            // 页面加载完成
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                wbNews.setVisibility(View.VISIBLE);

                mProgress.setVisibility(View.GONE);
                String webTitle = view.getTitle();

                if (!TextUtils.isEmpty(webTitle)) {
                    // Long titles are cut: a 20-character title becomes its first 12 characters
                    // plus " ...", so the header shows at most 16 characters; an empty or null
                    // title keeps "新闻详情".
                    if (webTitle.length() > 12) {
                        webTitle = webTitle.substring(0, 12) + " ...";
                    }
                    mTitle.setText(webTitle);
                }

            }
        });
        Log.d("ddddd", "detailURL--->" + detailURL);
        wbNews.loadUrl(detailURL);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imbtn_back:
                // 返回
                finish();
                break;



        }
    }

    @Override
    public void receiveMsgPresenter(Message msg) {

    }
}
