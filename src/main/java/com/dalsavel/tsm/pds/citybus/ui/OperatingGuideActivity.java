/*
 * Shows a usage guide in a WebView, choosing the page from the "key" intent extra: "0" loads the
 * guide page and "1" loads the picture page. The wheel is hidden on 100 percent progress or when
 * the page finishes, as on the news screen. The back image closes the activity, and the shared
 * header's switch icon is hidden.
 */
package com.dalsavel.tsm.pds.citybus.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.widget.ProgressWheel;

public class OperatingGuideActivity extends CldBaseActivity {
    private ProgressWheel mProgress;
    private WebView mWebView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operating_guide);
        initUI();
    }

    private void initUI() {
        String key = getIntent().getStringExtra("key");
        TextView mtitle = (TextView) findViewById(R.id.title);
        mtitle.setText("使用指南");
        // Cast to ImageView; the same id cast to ImageButton elsewhere also works, since
        // ImageButton extends ImageView.
        final ImageView imbtn_back = (ImageView) findViewById(R.id.imbtn_back);
        mProgress = (ProgressWheel) findViewById(R.id.pw_recharge);

        mWebView = (WebView) findViewById(R.id.wevview_operateguide);
        // Both callbacks are installed before loadUrl below, so they observe the first load.
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (mProgress != null) {
                    if (newProgress == 100) {
                        mProgress.setVisibility(View.GONE);//加载完网页进度条消失
                    }

                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mWebView.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.GONE);
            }
        });

        // Putting the constant first keeps a missing extra (null key) from throwing. Any other
        // value loads nothing and leaves the WebView on its initial content.
        if("0".equals(key)){
            mWebView.loadUrl("https://www.transit-portal.example/unionApp/unionAppWeb/user/toOperatingGuide.action?appId=YOUR_APP_ID");
        }else if("1".equals(key)){
            mWebView.loadUrl("https://www.transit-portal.example/unionApp/unionAppWeb/user/toOperatingPic.action?appId=YOUR_APP_ID");
        }

        imbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView mSwitch = (ImageView) findViewById(R.id.iv_switch);
        mSwitch.setVisibility(View.GONE);
    }

    /**
     * This screen handles no presenter messages.
     */
    @Override
    public void receiveMsgPresenter(Message msg) {

    }
}
