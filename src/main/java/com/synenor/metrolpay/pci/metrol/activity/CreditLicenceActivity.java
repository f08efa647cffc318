/*
 * Shows one of several agreement or guide pages in a WebView, chosen by the title extra, or opens
 * a web cashier when the title is "pay". For payment it fills a WapReq with the QR account, the
 * customer id, and the amount and recharge list from the intent. It then builds a signed query
 * string from the request and loads it. A JavaScript bridge lets the page call goQuery, which
 * opens the order query screen and closes this one. The back key walks the web history only in
 * payment mode. A static field points at the live activity until it is destroyed.
 */
package com.synenor.metrolpay.pci.metrol.activity;

import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.synenor.metrolpay.R;
import com.synenor.metrolpay.pci.metrol.RequestModel.WapReq;
import com.synenor.metrolpay.pci.metrol.config.Config;

/**
 * 云码服务协议
 */
public class CreditLicenceActivity extends BaseActivity {

    private WebView webView;
    private String url;
    /**
     * Guards the single reload of frontUrl in onPageFinished. Once set to true, it stays true for
     * this activity.
     */
    private boolean redirected;
    /**
     * Current live instance, reachable from static code. onDestroy clears it only while it still
     * points at this object.
     */
    public static CreditLicenceActivity instance;
    TextView titleView;
    /**
     * Page the cashier returns to. It is sent as frontUrl in the request and watched for in
     * onPageFinished.
     */
    String frontUrl = "http://cardservice.example/app/basic/payment/page.html";
    String rechargeTitle = "云码补值";
    String notifyUrl = "http%3A%2F%2Fmerchant.example%2Findex.php%3Fapp%3Dnotify%26act%3Dweixin";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_licence);
        instance = this;

        WapReq req = new WapReq();
        req.accountNo = "1000020021002684";
        req.customerId = getCustomerId();
        req.txnAmt = "20";
        req.frontUrl = frontUrl;
        req.qrAccountNo = "00101";
        req.rechargeListData = "[{\"txnAmt\":\"20\", \"rechargeFlowNo\":\"2313213\"}]";
        url = "http://beta.cardservice.example:20020/test/wap_pay.html"
                + "?accountNo=" + req.accountNo
                + "&actionFlag=" + req.actionFlag
                + "&buckleUpFlag=" + req.buckleUpFlag
                + "&actionType=" + req.actionType
                + "&apiName=" + "api_union_000061"
                + "&channelNo=" + req.channelNo
                + "&customerId=" + getCustomerId()
                + "&frontUrl=" + req.frontUrl
                + "&goodsName=" + req.goodsName
                + "&merId=" + Config.merchantNum
                + "&merType=" + req.merType
                + "&orderId=" + req.orderId
                + "&payType=" + req.payType
                + "&qrAccountNo=" + req.qrAccountNo
                + "&queryFlag=" + req.queryFlag
                + "&rechargeListData=" + req.rechargeListData
                + "&terminalNo=" + Config.terminalNo
                + "&txnAmt=" + req.txnAmt
                + "&txnTime=" + req.txnTime
                + "&key=" + Config.key
                + "&sign=" + req.getParamSign();

        initWebView();
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.wv_lincence);
        titleView = (TextView) findViewById(R.id.tv_title);
        WebSettings webSettings = webView.getSettings();
        //支持javascript
        webSettings.setJavaScriptEnabled(true);
        // Pages that do not declare their own charset are decoded as GBK.
        webSettings.setDefaultTextEncodingName("gbk");

        // Without extras nothing is loaded. With extras, the title value must be present, because
        // equals is called on it directly.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String title = bundle.getString("title");
            // An unrecognised title sets no page, so the WebView stays empty.
            if (title.equals("metro")) {
                titleView.setText("示例交通云卡服务协议");
                webView.loadUrl("http://cardservice.example/wechat/web/case/demo/serviceagreement.html");
            } else if (title.equals("bind_bank_card")) {
                titleView.setText("示例交通云码银行卡使用指引");
                webView.loadUrl("http://cardservice.example/wechat/web/case/demo/bankcardguide.html");
            } else if (title.equals("bank_card")) {
                titleView.setText("银行卡使用说明");
                webView.loadUrl("http://cardservice.example/wechat/web/case/demo/bankcardguide.html");
            } else if (title.equals("guide")) {
                titleView.setText("使用须知");
                webView.loadUrl("http://cardservice.example/wechat/web/case/demo/guide.html");
            } else if (title.equals("pay")) {
                // Payment mode uses the QR account number for both accountNo and qrAccountNo. The
                // amount and recharge list come from the totalAmt and rechargeListData extras.
                final WapReq wapReq = new WapReq();
                wapReq.accountNo = getQrAccNo();
                wapReq.customerId = getCustomerId();
                wapReq.txnAmt = bundle.getString("totalAmt");
                wapReq.frontUrl = frontUrl;
                wapReq.qrAccountNo = getQrAccNo();
                //用户ID后15位
                String bindUserId = getCustomerId();
                // Keeps the last 15 characters of the customer id, so a 20-character id keeps
                // characters 5 through 19. An id shorter than 15 characters makes substring throw.
                wapReq.bindUserId = bindUserId.substring(bindUserId.length() - 15);
                wapReq.rechargeListData = bundle.getString("rechargeListData");
                // Values are concatenated as given, with no URL encoding applied here, and the
                // signature from getParamSign comes last.
                url = Config.wapUrl
                        + "?accountNo=" + wapReq.accountNo
                        + "&actionFlag=" + wapReq.actionFlag
                        + "&bindUserId=" + wapReq.bindUserId
                        + "&buckleUpFlag=" + wapReq.buckleUpFlag
                        + "&actionType=" + wapReq.actionType
                        + "&apiName=" + "api_union_000061"
                        + "&channelNo=" + wapReq.channelNo
                        + "&customerId=" + getCustomerId()
                        + "&frontUrl=" + wapReq.frontUrl
                        + "&goodsName=" + wapReq.goodsName
                        + "&merId=" + Config.merchantNum
                        + "&merType=" + wapReq.merType
                        + "&orderId=" + wapReq.orderId
                        + "&payType=" + wapReq.payType
                        + "&qrAccountNo=" + wapReq.qrAccountNo
                        + "&queryFlag=" + wapReq.queryFlag
                        + "&rechargeListData=" + wapReq.rechargeListData
                        + "&terminalNo=" + Config.terminalNo
                        + "&txnAmt=" + wapReq.txnAmt
                        + "&txnTime=" + wapReq.txnTime
                        + "&sign=" + wapReq.getParamSign();
                titleView.setText("收银台");
                webView.loadUrl(url);
                // Exposed to the page under the name "android". goQuery opens the order query
                // screen with this request's orderId, then finishes the activity, so back does not
                // return to the cashier.
                webView.addJavascriptInterface(new Object() {
                    @JavascriptInterface
                    public void goQuery() {
                        Bundle bundle = new Bundle();
                        bundle.putString("orderId", wapReq.orderId);
                        navigateTo(QrOrderQueryActivity.class, bundle);
                        finish();
                    }
                }, "android");
                webView.setWebChromeClient(new WebChromeClient());
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return super.shouldOverrideUrlLoading(view, url);
                    }

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        // 证书校验失败时拒绝加载
                        handler.cancel();
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // The first time the cashier lands on frontUrl, it is loaded once more.
                        // Because that load fires onPageFinished again with the same url, the
                        // redirected flag is what stops an endless reload loop.
                        if (url.equals(frontUrl) && !redirected) {
                            webView.loadUrl(frontUrl);
                            redirected = true;
                        }
                        System.out.println("page finished == " + url);
                    }
                });
            }
        }
    }

    /**
     * In payment mode, back steps through the cashier's web history and leaves only when there is
     * none left. Every other page closes the activity directly.
     */
    @Override
    public void onBackPressed() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && "pay".equals(bundle.getString("title"))) {
            if (webView.canGoBack())
                webView.goBack();
            else
                super.onBackPressed();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The check keeps a newer instance's reference in place when an older instance is
        // destroyed after it.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
