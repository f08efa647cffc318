/*
 * Shows the user registration agreement from a fixed address in a WebView, loading it as soon as
 * initView runs. The back button and the "already read" button both just finish the activity.
 * Neither sets a result, so the caller learns nothing about whether the agreement was read.
 */
package com.dalsavel.tsm.pds.citybus.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import com.dalsavel.tsm.pds.citybus.R;

/**
 * 注册协议页面
 */
public class RegistProtocolActivity extends CldBaseActivity implements
        View.OnClickListener {

    private WebView mWebView_RegistProtocol;
    private Button mBtn_AlreadyRead;
    private ImageButton mImg_Back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_protocol);
        initView();
    }

    private void initView() {
        mImg_Back = (ImageButton) findViewById(R.id.imbtn_back);
        mWebView_RegistProtocol = (WebView) findViewById(R.id.webview_registprotocol);
        String URL = "https://www.transit-portal.example/unionApp/unionAppWeb/user/toUserRegistrationAgreement.action?appId=YOUR_APP_ID";
        // Loaded with the WebView's default settings, since no client or settings are changed
        // here.
        mWebView_RegistProtocol.loadUrl(URL);
        mBtn_AlreadyRead = (Button) findViewById(R.id.btn_alreadyread);

        mImg_Back.setOnClickListener(this);
        mBtn_AlreadyRead.setOnClickListener(this);
    }

    @Override
    public void receiveMsgPresenter(Message msg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imbtn_back:
                finish();
                break;
            // Has the same effect as back; the register screen's agreement checkbox stays as it
            // was.
            case R.id.btn_alreadyread:
                finish();
                break;

        }
    }
}
