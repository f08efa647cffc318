/*
 * Hosts a web page in a WebView with JavaScript enabled, shows load progress in a bar and closes
 * on the header back button. onCreate inflates the layout, wires the WebView and starts the first
 * load in initView, then records a behaviour event. Links followed inside the page stay in the
 * same WebView, and the hardware back key walks back through its history before leaving the
 * screen.
 */
package com.dalsavel.tsm.pds.citybus.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.dalsavel.tsm.pds.citybus.R;

public class WeChatMartActivity extends CldBaseActivity implements View.OnClickListener {

    private ImageButton mBtn_Back;
    private WebView mWebView_Mart;
    private ProgressBar pb_progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_we_chat_mart);
        initView();
        /**
         * 实时采集用户行为数据
         */
        behaviorRecord("10");
    }

    private void initView()    {
        mBtn_Back = (ImageButton) findViewById(R.id.imbtn_back);
        mBtn_Back.setOnClickListener(this);

        mWebView_Mart = (WebView) findViewById(R.id.webview_mart);
        pb_progress = (ProgressBar) findViewById(R.id.pb_loading);

        mWebView_Mart.getSettings().setJavaScriptEnabled(true);

        // Loading each requested URL into the same view and returning true keeps navigation inside
        // this WebView instead of handing the link to another app.
        mWebView_Mart.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        mWebView_Mart.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                pb_progress.setProgress(newProgress);
                // The bar is hidden once progress reaches 100, and shown again while a later page
                // loads.
                if(newProgress==100){
                    pb_progress.setVisibility(View.INVISIBLE);
                } else {
                    pb_progress.setVisibility(View.VISIBLE);
                }
            }
        });
        // Starts the first page load; progress from this load drives the bar set up above.
        mWebView_Mart.loadUrl(" https://mart.example/s/0000000000?ifr=shopdetail&wfr=c");
    }

    @Override
    public void receiveMsgPresenter(Message msg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The header button finishes at once, without walking back through the page history as
            // the back key does.
            case R.id.imbtn_back:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 是否触发按键为back键
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView_Mart.canGoBack()) {
            mWebView_Mart.goBack();
            return true;
        } else {
            // 如果不是back键正常响应
            return super.onKeyDown(keyCode, event);
        }
    }
}
