/*
 * Opens a cloud QR code account for the current customer, first making sure an Alipay withholding
 * agreement is signed. Tapping the activate button checks the agreement checkbox and the stored
 * signed flag. If unsigned, signWithAlipay fetches an order string from the server, hands it to
 * the Alipay app and finishes this page; the app comes back through the return link, and onResume
 * reads the link's status, confirms it with querySignResult and shows a result dialog. Once
 * signed, applyCloudQrCode asks the CloudCard SDK to open the account, and its results reach the
 * main thread through handler, which stores the uid and moves on to QrCodeActivity. The client and
 * cloudCard fields are created lazily and then reused.
 */
package com.synenor.metrolpay.pci.metrol.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;

import com.synenor.metrolpay.R;
import com.synenor.metrolpay.pci.metrol.RequestModel.ZFBSignQueryReq;
import com.synenor.metrolpay.pci.metrol.RequestModel.ZFBSignReq;
import com.synenor.metrolpay.pci.metrol.Utils.Utils;
import com.synenor.metrolpay.pci.metrol.net.ResponseCallback;
import com.synenor.metrolpay.pci.metrol.net.RequestSender;
import com.synenor.metrolpay.pci.metrol.config.Config;
import com.evmetix.library.CloudCard;
import com.evmetix.library.CloudError;
import com.evmetix.library.callback.ApplicationListener;
import com.evmetix.library.callback.QrcodeOpenCallback;
import com.evmetix.library.model.Client;
import com.evmetix.library.model.net.RespQrCodeOpenAccount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开通云码页面
 */
public class ActiveQRCodeActivity extends BaseActivity {
    private Client client;
    /**
     * 二维码类成员变量
     */
    public CloudCard cloudCard = null;

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * handleMessage runs there and may touch views. A what of 1 carries the new account's uid; any
     * other value is treated as a failure whose text is under "error".
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (msg.what == 1) {
                showToast("开码成功");
                // The uid from the SDK is kept as the bank serial number before leaving for the QR
                // code screen; finish removes this page from the back stack.
                setBankSerialNo(bundle.getString("uid"));
                navigateTo(QrCodeActivity.class, null);
                finish();
            } else {
                showToast(bundle.getString("error"));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_qrcode);

        initCloudCard();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after the return link relaunches the page;
        // checkSignResult does nothing when the intent has no data.
        checkSignResult();
    }

    /**
     * Builds the Client with the configured merchant and terminal numbers once, then obtains the
     * CloudCard instance whose listener hands that same client back. If getInstance throws, the
     * exception is only printed and cloudCard stays null, so applyCloudQrCode retries and then
     * shows a failure toast.
     */
    private void initCloudCard()
    {
        if (client == null) {
            client = new Client();
            client.setAppid(Config.merchantNum);
            client.setTerminal(Config.terminalNo);
        }

        if (cloudCard == null) {
            try {
                cloudCard = CloudCard.getInstance(getApplicationContext(), new ApplicationListener() {
                    @Override
                    public Client getClient() {
                        return client;
                    }

                    @Override
                    public void onSuccess() {
                        Utils.print("cloud success");
                    }

                    @Override
                    public void onWarning(int warnCode) {
                        Utils.print("cloud warning");
                    }

                    @Override
                    public void onError(CloudError error) {
                        Utils.print("cloud error" + error.name());
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 开通云码账户
     *
     * @param v
     */
    public void activeQr(View v) {
        //获取checkbox

        boolean flag = ((CheckBox) findViewById(R.id.cb_xieyi)).isChecked();
        // Nothing is sent until the agreement checkbox is ticked; the stored signed flag then
        // decides between the signing round trip and opening the account directly.
        if (!flag)
            showToast("请先阅读并勾选协议");
        else {
            Utils.print("isWithholdSign : " + isWithholdSigned());
            if (!isWithholdSigned()) {
               signWithAlipay();
            }else {
                applyCloudQrCode();
            }
        }
    }

    public void gowebview(View v) {

        Bundle b = new Bundle();
        // CreditLicenceActivity receives a title extra; ArrearageActivity opens the same page with
        // "pay" and payment data, this one with "metro" only.
        b.putString("title", "metro");
        navigateTo(CreditLicenceActivity.class, b);
    }

    private void signWithAlipay() {
        // Without the Alipay app installed the deep link could not be handled, so a dismiss-only
        // dialog is shown instead and no request is sent.
        if (!Utils.isAppInstalled(this ,"com.eg.android.AlipayGphone" ) ) {

            showErrorDialog("提示", "开通云码失败！请安装支付宝APP后再试！", false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorDialog.dismiss();
                }
            });
        }else {
            ZFBSignReq req = new ZFBSignReq();
            req.customerId = getCustomerId();
            req.channelNo = "02";
            // The server is given this return link so the Alipay app can reopen this page
            // afterwards; checkSignResult reads the status parameter of that link.
            req.return_url = "pingdingshan://active_qrcode_activity_page";
            RequestSender.send(true, req.getJsonParams(), ActiveQRCodeActivity.this, false, new ResponseCallback() {
                @Override
                public void onSuccess(String content) {
                    Utils.print("api_union_000139 = " + content);
                    try {
                        JSONObject json = new JSONObject(content);
                        // A response without response_detail or orderStr throws JSONException,
                        // which is only printed, so the page stays open with nothing launched.
                        JSONObject respJson = json.getJSONObject("response_detail");
                        final String jsonParams = respJson.get("orderStr").toString();
                        // The server's orderStr is URI-encoded into sign_params. The page
                        // then finishes, so the next visit comes through the return link.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startapp?appId=60000157&appClearTop=false&startMultApp=YES&sign_params=" + Uri.encode(jsonParams)));
                        startActivity(intent);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String errorCode) {
                    Utils.print(errorCode);
                }
            });
        }
    }

    private void applyCloudQrCode(){
        if (cloudCard == null) {
            initCloudCard();
        }
        if (cloudCard == null) {
            showToast("开通云码失败,请重新开通!");
            return;
        }
        // The callbacks only build a Message and post it to handler. All their toasts, navigation
        // and finish() happen inside handleMessage.
        cloudCard.applyQrCode(getCustomerId(), "0001", "0009", new QrcodeOpenCallback() {
            @Override
            public void onSuccess(Object result) {
                RespQrCodeOpenAccount respQrCodeOpenAccount = (RespQrCodeOpenAccount) result;
                Bundle data = new Bundle();
                data.putString("uid", respQrCodeOpenAccount.getUid());
                // Unlike the uid, which travels in the Message bundle under "uid", the account
                // number is stored here in the callback itself.
                setQrAccNo(respQrCodeOpenAccount.getAccountNo());
                Message msg = new Message();
                msg.setData(data);
                msg.what = 1;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(CloudError error, String errorCode) {
                Bundle data = new Bundle();
                data.putString("error", errorCode);
                Message msg = new Message();
                msg.setData(data);
                // Any value other than 1 makes handleMessage toast the error code.
                msg.what = 2;
                handler.sendMessage(msg);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    //检查签约是否成功
    private void checkSignResult() {
        Uri uri = getIntent().getData();
        if (uri != null) {
            // The data is cleared from the stored intent at once so a later resume, such as coming
            // back from another screen, does not process the same return link twice.
            setIntent(new Intent(getIntent()).setData(null));
            Utils.print("sign status = " + uri.getQueryParameter("status"));
            //签约成功 及失败
            if (uri.getQueryParameter("status") != null && uri.getQueryParameter("status").equals("NORMAL")) {
                querySignResult();
            } else {
                showSignResult(false);
            }
        }
    }

    //向服务端查询支付宝代扣签约状态
    private void querySignResult() {
        // The server's answer decides, not the link: a resp_code of 000000 counts as signed, while
        // a parse error or a request failure both count as not signed.
        ZFBSignQueryReq req = new ZFBSignQueryReq();
        req.customerId = getCustomerId();
        req.channelNo = "02";
        RequestSender.send(true, req.getJsonParams(), ActiveQRCodeActivity.this, false, new ResponseCallback() {
            @Override
            public void onSuccess(String content) {
                Utils.print("api_union_000142 = " + content);
                boolean signed = false;
                try {
                    JSONObject json = new JSONObject(content);
                    signed = "000000".equals(json.getString("resp_code"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showSignResult(signed);
            }

            @Override
            public void onFailure(String errorCode) {
                Utils.print("api_union_000142 =  " + errorCode);
                showSignResult(false);
            }
        });
    }

    /**
     * Only a positive result stores the signed flag, so the next activate tap skips signing; the
     * dialog button then opens the cloud QR account, while on failure it only closes the dialog.
     */
    private void showSignResult(final boolean flag) {
        String infoStr = flag ? "开通云码成功!" : "开通云码失败,请重新开通!";
        if (flag)
            setWithholdSigned(true);
        showErrorDialog("提示", infoStr, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(flag){
                    applyCloudQrCode();
                }
                errorDialog.dismiss();
            }
        });
    }
}
