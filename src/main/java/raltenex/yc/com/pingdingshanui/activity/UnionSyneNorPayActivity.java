/*
 * Runs a payment page inside a WebView. loadPayParams reads the order, amount and user from the
 * "preserve" shared preferences and builds a signed request string, which initWebView POSTs to the
 * payment service. When a page load starts on the URL tested in onPageStarted, queryOrderStatus
 * asks the same service for the order state on a worker thread and then closes the activity. It
 * returns resultSuccessCode only when the reply reports success. requestData is shared state
 * written by loadPayParams and read by initWebView, so onCreate must call them in that order.
 */
package raltenex.yc.com.pingdingshanui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavel.tsm.pds.citybus.ServerSetting;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import raltenex.yc.com.pingdingshanui.ParentActivity;
import raltenex.yc.com.pingdingshanui.R;
import raltenex.yc.com.pingdingshanui.security.SignUtils;
import raltenex.yc.com.pingdingshanui.crypto.HttpPoster;
import raltenex.yc.com.pingdingshanui.gsonbean.SyneNorChaXunBean;
import raltenex.yc.com.pingdingshanui.gsonbean.SyneNorGetChaXunBean;
import raltenex.yc.com.pingdingshanui.view.ProgressWebView;

import org.apache.http.util.EncodingUtils;

/*
    银联支付的Activity

 */
public class UnionSyneNorPayActivity extends ParentActivity {
    private TextView titleView;
    private ImageView backButton;
    private String requestData = "";
    private ProgressWebView webView;
    private String amount,orderNo,imei,userId,returnUrl,transType,currentDate;
    private String placeholderText = "";
    /**
     * The result codes are 2 after a confirmed payment and 3 when the user closes the page with
     * the title-bar icon; other exits set no result, so the caller sees the framework default
     * RESULT_CANCELED.
     */
    private final int resultSuccessCode = 2;
    private final int resultCancelCode = 3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_unionjiadu);
        // This must run before initWebView, which posts the requestData built here; findViews must
        // run before setListeners and initWebView, which use the views it finds.
        loadPayParams();
        findViews();
        setListeners();
        initWebView();
    }
    private void initWebView(){
        titleView.setText("");
        backButton.setBackgroundResource(R.drawable.x_white);
        webView = (ProgressWebView) findViewById(R.id.wv);
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setDefaultTextEncodingName("UTF-8");
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setting.setDomStorageEnabled(true);
        setting.setDatabaseEnabled(true);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        setting.setLoadWithOverviewMode(true);
        setting.setAppCacheEnabled(true);
        String appCacheDir = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        setting.setAppCachePath(appCacheDir);
        // The request goes out as the POST body, made of requestData's UTF-8 bytes, not as URL
        // query parameters.
        byte[] postData = EncodingUtils.getBytes(requestData, "UTF-8");

        byte[] postDatas = EncodingUtils.getBytes(requestData, "UTF-8");
        // This decoded copy is only used for the log line below.
        String postDataStr = new String(postDatas);
        Log.e("",""+postDataStr);
        // The service URL passes through ServerSetting.apply before the WebView loads it.
        webView.postUrl(ServerSetting.apply("http://api.payment-gateway.example:30033/api/service?"), postData);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e("","URL="+url);
                Log.e("","start");
                // When the started URL equals the literal tested here, the order status is
                // queried, and queryOrderStatus finishes the activity on every outcome.
                if(url.equals("")){
                    queryOrderStatus();
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e("","stop");
            }
        });

    }
    /**
     * Checks the order's state with the service. The order id comes from the same "preserve"
     * preference used when paying, and the body is the bean as Gson JSON, signed with
     * SignUtils.buildSign over a parallel map of the fields. The HTTP call runs on a new thread,
     * and every branch dismisses the progress dialog shown here and finishes the activity.
     */
    private void queryOrderStatus(){
        showProgressDialog(UnionSyneNorPayActivity.this, "");
        final SyneNorChaXunBean syneNorChaXunBean = new SyneNorChaXunBean();
        syneNorChaXunBean.setApiName("api_union_000120");
        syneNorChaXunBean.setBizType("");
        syneNorChaXunBean.setMerId("");
        syneNorChaXunBean.setOrderId(getSharedPreferences("preserve", MODE_PRIVATE).getString("orderNo", ""));
        // If buildSign throws, sign keeps its initial value and the query is still sent.
        String sign = "";
        Map<String,String> params = new HashMap<>();
        params.put("apiName","api_union_000120");
        params.put("","");
        params.put("","");
        params.put("orderId",getSharedPreferences("preserve", MODE_PRIVATE).getString("orderNo", ""));
        try {
            sign = SignUtils.buildSign("",params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        syneNorChaXunBean.setSign(sign);
        Gson gson = new Gson();
        final String json = gson.toJson(syneNorChaXunBean);
        Log.e("","查询示例支付发送="+json);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = HttpPoster.post("http://api.payment-gateway.example:30033/api/service?", json);
                // On no reply the activity closes without setting a result, so the caller gets
                // RESULT_CANCELED.
                if(TextUtils.isEmpty(response)){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            finish();
                            overridePendingTransition(0, 0);
                        }
                    });
                }else{
                    Log.e("",""+response);
                    Gson gson = new Gson();
                    try{
                        SyneNorGetChaXunBean syneNorGetChaXunBean = gson.fromJson(response, SyneNorGetChaXunBean.class);
                        String resp_code = syneNorGetChaXunBean.getResp_code();
                        SyneNorGetChaXunBean.ResponseDetailBean bean = syneNorGetChaXunBean.getResponse_detail();
                        String resp_state = "";
                        // response_detail may be absent; resp_state then keeps its initial value
                        // and the success test fails.
                        if(bean!=null){
                            resp_state = bean.getResp_state();
                        }
                        // Success needs both resp_code "000000" and resp_state "1". For example,
                        // resp_code "000000" with resp_state "0" falls to the last branch and
                        // closes without a result.
                        if(!TextUtils.isEmpty(resp_code)&&resp_code.equals("000000")
                                &&!TextUtils.isEmpty(resp_state)&&resp_state.equals("1")){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                }
                            });
                            // setResult and finish run here on the worker thread, while the other
                            // branches finish inside runOnUiThread.
                            setResult(resultSuccessCode);
                            finish();
                            overridePendingTransition(0, 0); //取消动画
                        }else if(!TextUtils.isEmpty(resp_code)&&!resp_code.equals("000000")){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    finish();
                                    overridePendingTransition(0, 0);
                                }
                            });
                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    finish();
                                    overridePendingTransition(0, 0);
                                }
                            });
                        }

                    }catch (final Exception e){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("",e.toString());
                                dismissProgressDialog();
                                finish();
                                overridePendingTransition(0, 0);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    private void setListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The explicit code 3 tells the caller that the user left the page.
                setResult(resultCancelCode);
                finish();
            }
        });
    }
    private void findViews(){
        backButton = (ImageView)findViewById(R.id.tv_title_back);
        titleView = (TextView)findViewById(R.id.tv_title);
    }
    public void loadPayParams(){
        // Each preference value defaults to "" when its key is missing.
        orderNo = getSharedPreferences("preserve", MODE_PRIVATE).getString("orderNo", "");
        amount = getSharedPreferences("preserve", MODE_PRIVATE).getString("amount", "");
        currentDate = currentDateTime();
        imei = getSharedPreferences("preserve", MODE_PRIVATE).getString("imei", "");
        userId = getSharedPreferences("preserve",MODE_PRIVATE).getString("cl_userid","");
        returnUrl = getIntent().getStringExtra("");
        // transType becomes "02" when this extra is "0" and "01" for any other value.
        if(getIntent().getStringExtra("").equals("0")){
            transType = "02";
        }else{
          transType = "01";
        }
        Log.e("", "amount=" + amount);
        Map<String,String> params = new HashMap<String,String>();
        params.put("actionFlag", "01");
        params.put("actionType", "02");
        params.put("apiName", "api_union_000061");
        params.put("bindUserId", userId);
        params.put("channelNo", "02");
        params.put("frontUrl", "");
        params.put("goodsName", "");
        params.put("","");
        params.put("", "1");
        params.put("orderId", orderNo);
        params.put("payType", "03");
        params.put("queryFlag", "1");
        params.put("remarkUrl", returnUrl);
        params.put("terminalNo", "YOUR_TERMINAL_NO");
        params.put("transType", transType);
        params.put("", amount);
        params.put("", currentDate);
        // The body text is built from the raw, unencoded values, before the loop below replaces
        // them in the map.
        String MD5_signMsg = SignUtils.joinParams(SignUtils.sortParams(params));
        String sign = "";
        // Each value is replaced with its URL-encoded UTF-8 form and the signature is computed
        // over that encoded map. The signed values therefore differ from the raw body values
        // whenever encoding changes a character; for example, ":" and "/" in remarkUrl become
        // "%3A" and "%2F".
        try{
            params.put("actionFlag", URLEncoder.encode("01", "UTF-8"));
            params.put("actionType", URLEncoder.encode("02", "UTF-8"));
            params.put("apiName", URLEncoder.encode("api_union_000061", "UTF-8"));
            params.put("bindUserId", URLEncoder.encode(userId + "", "UTF-8"));
            params.put("channelNo", URLEncoder.encode("02", "UTF-8"));
            params.put("frontUrl", URLEncoder.encode("", "UTF-8"));
            params.put("goodsName", URLEncoder.encode("", "UTF-8"));
            params.put("", URLEncoder.encode("", "UTF-8"));
            params.put("", URLEncoder.encode("1", "UTF-8"));
            params.put("orderId", URLEncoder.encode(orderNo + "", "UTF-8"));
            params.put("payType", URLEncoder.encode("03", "UTF-8"));
            params.put("queryFlag", URLEncoder.encode("1", "UTF-8"));
            params.put("remarkUrl", URLEncoder.encode(returnUrl + "", "UTF-8"));
            params.put("terminalNo", URLEncoder.encode("YOUR_TERMINAL_NO", "UTF-8"));
            params.put("transType", URLEncoder.encode(transType + "", "UTF-8"));
            params.put("", URLEncoder.encode(amount + "", "UTF-8"));
            params.put("", URLEncoder.encode(currentDate + "", "UTF-8"));
            sign = SignUtils.buildSign("",params);
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.e("", "示例支付银联请求=" + MD5_signMsg + "&sign="+sign);
        // The final body is the joined raw parameters followed by "&sign=" and the signature;
        // initWebView posts this string.
        requestData = MD5_signMsg + "&sign="+sign;

    }
    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }
    /**
     * Builds the request timestamp from the current device time, formatted with the pattern given
     * to SimpleDateFormat.
     */
    private String currentDateTime() {
        Date dt = new Date();
        SimpleDateFormat matter = new SimpleDateFormat("");
        return matter.format(dt);
    }
}
