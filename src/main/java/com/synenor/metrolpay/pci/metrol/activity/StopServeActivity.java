/*
 * Screen for pausing and restoring a transit card or QR-code account (picked by the "accountType"
 * extra), walking the user through lock, refund, refund-status polling and unlock. onCreate builds
 * the CloudCard client and reads the stored status through initViews. onResume refreshes the
 * bound-account list and redraws the screen for that status. The button handler picks the next
 * server call, and each success callback moves status forward and saves it. Restoring a card ends
 * in openVoucherPage, which downloads card data again and reports back through the handler's
 * message codes.
 */
package com.synenor.metrolpay.pci.metrol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.synenor.metrolpay.R;
import com.synenor.metrolpay.pci.metrol.GlobalAppliction;
import com.synenor.metrolpay.pci.metrol.RequestModel.LockAndUnLockCardReq;
import com.synenor.metrolpay.pci.metrol.RequestModel.QueryRequest;
import com.synenor.metrolpay.pci.metrol.RequestModel.RefundReq;
import com.synenor.metrolpay.pci.metrol.RequestModel.RefundStatusReq;
import com.synenor.metrolpay.pci.metrol.Utils.Utils;
import com.synenor.metrolpay.pci.metrol.net.ResponseCallback;
import com.synenor.metrolpay.pci.metrol.net.RequestSender;
import com.synenor.metrolpay.pci.metrol.config.Config;
import com.synenor.metrolpay.pci.metrol.model.BankInfo;
import com.synenor.metrolpay.pci.metrol.model.CardDetail;
import com.synenor.metrolpay.pci.metrol.model.QueryCardsResponse;
import com.synenor.metrolpay.pci.metrol.model.RefundStatusResp;
import com.evmetix.library.CloudCard;
import com.evmetix.library.CloudError;
import com.evmetix.library.callback.ApplicationListener;
import com.evmetix.library.callback.CardCallback;
import com.evmetix.library.model.Card;
import com.evmetix.library.model.Client;
import com.evmetix.library.model.TransportationCard;
import com.tordano.metrol.activity.SplashActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class StopServeActivity extends BaseActivity {

    private TextView statusText;
    private TextView contentText;
    private Button actionButton;

    // 0: in use, 1: refund submitted, 2: service paused, 3: no refund record found
    private int status = 0;
    /**
     * 0 selects the transit-card flow and 1 the QR-code flow; it is read from the launch intent in
     * initViews and decides request fields and which stored status is used.
     */
    private int accountType = 0;

    private Client client;
    public CloudCard cloudCard = null;

    /**
     * Created during field setup, so it runs on the main thread and can touch views from CloudCard
     * callbacks. It always dismisses the loading dialog first. Code 0 is a data-update toast, 3
     * and 5 toast and close the screen, and any other code (openVoucherPage sends 1) shows the
     * failure toast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissLoading();
            if (msg.what == 0) {
                showToast("卡数据更新成功");
            } else if (msg.what == 3) {
                showToast("卡已恢复");
                finish();
            } else if (msg.what == 5) {
                showToast("二维码已恢复");
                finish();
            } else {
                showToast("卡数据更新失败");
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop_serve);

        // The client is built once and handed to the SDK lazily through the listener's getClient
        // callback, so it must exist before getInstance runs.
        if (client == null) {
            client = new Client();
            client.setAppid(Config.merchantNum);
            client.setTerminal(Config.terminalNo);
        }

        // If getInstance throws, the exception is only printed and cloudCard stays null;
        // openVoucherPage checks for that and reports failure through handler message 1.
        if (cloudCard == null) {
            try {
                cloudCard = CloudCard.getInstance(getApplicationContext(),
                        new ApplicationListener() {

                            @Override
                            public void onWarning(int resultCode) {
                                Utils.print("cloud warning");
                            }

                            @Override
                            public void onSuccess() {
                                Utils.print("cloud success");
                            }

                            @Override
                            public Client getClient() {
                                return client;
                            }

                            @Override
                            public void onError(CloudError resultCode) {
                                Utils.print("cloud error" + resultCode.name());
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        initViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The query is asynchronous and only refreshes stored account data; the branches below
        // draw from the status loaded in initViews, not from this result.
        queryCards();

        if (accountType == 0) {
            contentText.setText("申请暂停服务后\n1.无法继续使用云卡；\n2.停卡前的未扣款交易，在申请停卡后也会正常扣款；\n3.卡余额将在7-10个工作日内原路退回；\n4.余额退回即停卡成功，可以恢复使用。");
        } else {
            contentText.setText("申请暂停服务后\n1.无法继续使用云码；\n2.停卡前的未扣款交易，在申请停卡后也会正常扣款；\n3.停码成功后可以恢复使用。");
        }

        // Status 1 starts a refund-status query whose callback can move status to 2 (refund done)
        // or 3 (no record). Status 3 is only set by that callback, so it has no branch here.
        if (status == 0) {
            statusText.setText("");

        } else if (status == 1) {
            statusText.setText("申请已提交，审核中...");
            actionButton.setText("我知道了");

            queryRefundStatus();
        } else if (status == 2) {
            statusText.setText("服务已暂停");
            contentText.setText("");
            actionButton.setText("恢复使用");
        }
    }

    /**
     * Fetches the customer's bound accounts and sorts each record into stored state: the user
     * account, bank cards, the transit card (addCard slot 6) and the QR account. Runs on every
     * resume, with the loading flag off.
     */
    public void queryCards() {

        QueryRequest request = new QueryRequest();

        request.tranCode = "pay_action_000005";
        request.customerId = getCustomerId();
        request.queryType = "00";
        request.pageFlag = "0";
        request.queryFlag = "1";

        RequestSender.send(
                request.getJsonParams(),
                this,
                false,
                new ResponseCallback() {
                    @Override
                    public  void onSuccess(String body) {
                        Gson gson = new Gson();
                        QueryCardsResponse resp = gson.fromJson(body, QueryCardsResponse.class);

                        // Clears stored cards before rebuilding them so that repeated resumes do
                        // not add the same cards twice.
                        clearCards();

                        ArrayList<BankInfo> bankcardlist = new ArrayList<BankInfo>();

                        for (CardDetail detail : resp.getiUserBindAccountIcoll()) {

                            // Records with no account type are not cards. Only recType "03" is
                            // used, to copy account number, phone and total balance into the
                            // global user account and local storage; every such record is then
                            // skipped.
                            if (detail.getAccountType() == null) {

                                if (detail.getRecType().equals("03")) {
                                    GlobalAppliction.instance.userAccount.setAccountNo(detail.getAccountNo());
                                    setAccountNo(detail.getAccountNo());
                                    setPhoneNo(detail.getUserName());
                                    GlobalAppliction.instance.userAccount.setPhonenum(detail.getUserName());
                                    GlobalAppliction.instance.userAccount.setBalance(detail.getTotalBalance());
                                }
                                continue;
                            }

                            // Account types "10", "30" and "03" are bank cards, stored in slot 0.
                            // A card whose main flag is "1" also triggers requestPayWayChange with
                            // its number.
                            if (detail.getAccountType().equals("10")
                                    || detail.getAccountType().equals("30")
                                    || detail.getAccountType().equals("03")) {

                                BankInfo info = new BankInfo();
                                info.setBankName(detail.getBankName());
                                info.setBankNo(detail.getAccountNo());
                                // Only "10" gets the savings-card label; "30" and "03" both get
                                // the credit-card label.
                                info.setBankType(
                                        detail.getAccountType().equals("10") ? "储蓄卡"
                                                : "信用卡");
                                bankcardlist.add(info);

                                System.out.println("main flag =="
                                        + detail.getMainCardFlag());
                                // TextUtils.equals is null-safe, so a record with no main-card
                                // flag just skips the pay-way change.
                                if (TextUtils.equals("1", detail.getMainCardFlag())) {
                                    requestPayWayChange(detail.getAccountNo());
                                }

                                addCard(0, detail.getAccountNo());

                            } else if (detail.getAccountType().equals("24")
                                    && detail.getRecType().equals("02")) {
                                addCard(6, detail.getAccountNo());
                                GlobalAppliction.instance.userAccount.setGzCard(detail);
                            } else if (detail.getAccountType().equals("24")
                                    && detail.getRecType().equals("21")) {
                                setBankSerialNo(detail.getBankcardSerialNo());
                                setQrAccNo(detail.getAccountNo());
                            }
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        showToast(message);
                    }
                });
    }

    private void initViews() {
        statusText = (TextView) findViewById(R.id.tvStopState);
        contentText = (TextView) findViewById(R.id.tvContent);
        actionButton = (Button) findViewById(R.id.btn);

        // getInt returns 0 when the key is absent, so a launch without the extra falls into the
        // card flow.
        accountType = getIntent().getExtras().getInt("accountType");

        if(accountType == 1){
            status = getQrStatus();
        }else{
            status = getCardStatus();
        }

        // Status 0 locks and 2 unlocks. Status 3 resubmits the refund directly, without locking
        // again. Status 1, or any other value, sends the user to SplashActivity.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status == 0) {
                    lockCard();
                } else if (status == 2) {
                    unlockCard();
                } else if (status == 3) {
                    applyRefund();
                } else {
                    navigateTo(SplashActivity.class, null);
                }
            }
        });
    }

    /**
     * Sends the lock request (actionType "01") with the loading flag on. On success a QR account
     * is paused right away, while a card goes on to applyRefund.
     */
    private void lockCard() {

        LockAndUnLockCardReq req = new LockAndUnLockCardReq();

        req.customerId = getCustomerId();
        req.actionType = "01";
        // This is the card lock state; the QR branch replaces it and adds the QR account number.
        // card_id is sent in both cases.
        req.lockState = "0303";
        if(accountType ==1){
            req.qrAccountNo = getQrAccNo();
            req.lockState = "2101";
        }

        req.card_id = getCreditCardNo();

        RequestSender.send(
                req.getJsonParams(),
                this,
                true,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String body) {
                        try {
                            final JSONObject object = new JSONObject(body);
                            String respCode = object.getString("resp_code");
                            // Only "000000" counts as success. Any other code changes nothing and
                            // shows no message, and a body without resp_code lands in the
                            // JSONException catch.
                            if (TextUtils.equals(respCode, "000000")) {
                                //一卡通申请退款 二维码不用
                                //二维码锁卡后直接变为申请暂停服务状态

                                if (accountType == 1) {
                                    statusText.setText("服务已暂停");
                                    contentText.setText("");
                                    actionButton.setText("恢复使用");

                                    status = 2;
                                    setQrStatus(2);

                                } else {
                                    // For a card, the lock alone does not move status; status
                                    // becomes 1 only once the refund request also succeeds.
                                    applyRefund();
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        showToast(message);
                    }
                });

    }

    /**
     * Sends the unlock request (actionType "02"); only the QR case adds a lock state and QR
     * account number.
     */
    private void unlockCard() {

        LockAndUnLockCardReq req = new LockAndUnLockCardReq();

        req.customerId = getCustomerId();
        req.card_id = getCreditCardNo();
        req.actionType = "02";

        //二维码多一个accountNo和lockState
        if (accountType == 1) {
            req.lockState = "2201";
            req.qrAccountNo = getQrAccNo();
        }

        RequestSender.send(
                req.getJsonParams(),
                this,
                true,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String body) {
                        try {
                            final JSONObject object = new JSONObject(body);
                            String respCode = object.getString("resp_code");
                            if (TextUtils.equals(respCode, "000000")) {

                                // A card resets its stored status to 0 and then downloads card
                                // data again with type 1, so the handler closes the screen once
                                // the download succeeds. A QR account resets its status and closes
                                // at once.
                                if (accountType==0) {
                                    setCardStatus(0);
                                    openVoucherPage(1);
                                } else {
                                    setQrStatus(0);
                                    finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        showToast(message);
                    }
                }
        );

    }

    /**
     * Asks for a refund of the whole shown balance of the stored card. Success sets status 1,
     * saves it and downloads card data again with type 0.
     */
    private void applyRefund() {

        RefundReq req = new RefundReq();

        req.actionFlag = "0";
        req.customerId = getCustomerId();
        req.accountNo = getCreditCardNo();

        // The order id is the local time to the millisecond, always 17 digits, so two requests
        // within the same millisecond get the same id.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        Date date = new Date();
        String orderId = format.format(date);
        req.refundOrderId = orderId;

        // Strips currency decoration from the stored balance text, e.g. "¥ 12.50元" becomes
        // "12.50".
        String txnamt2 = getBalance().replace("¥", "");
        txnamt2 = txnamt2.replace("元", "");
        txnamt2 = txnamt2.replace(" ", "");
        req.refundTxnAmt = txnamt2;

        RequestSender.send(
                req.getJsonParams(),
                this,
                true,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String body) {
                        try {
                            final JSONObject object = new JSONObject(body);
                            String respCode = object.getString("resp_code");
                            if (TextUtils.equals(respCode, "000000")) {
                                statusText.setText("申请已提交，审核中...");
                                actionButton.setText("我知道了");
                                status = 1;
                                setCardStatus(1);
                                openVoucherPage(0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        showToast(message);
                    }
                });
    }

    /**
     * Looks up the refund record for the stored card (tranType "0") while status is 1.
     */
    private void queryRefundStatus() {
        RefundStatusReq req = new RefundStatusReq();
        req.tranCode = "pay_action_000074";
        req.customerId = getCustomerId();
        req.tranType = "0";
        req.accountNo = getCreditCardNo();

        RequestSender.send(
                req.getJsonParams(),
                this,
                true,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String body) {

                        Gson gson = new Gson();
                        RefundStatusResp response = gson.fromJson(body, RefundStatusResp.class);

                        if (TextUtils.equals("000000", response.getResp_code())) {
                            // Only the first record is checked. Any status other than "90" leaves
                            // the screen in the submitted state.
                            if (response.getIRefundCardList().size() > 0) {

                                RefundStatusResp.IRefundCardListBean bean =
                                        (RefundStatusResp.IRefundCardListBean) response.getIRefundCardList().get(0);

                                if (bean.getTranStatus().equals("90")) {// 退款状态，90表示退款成功
                                    statusText.setText("服务已暂停");
                                    contentText.setText("余额已原路退回，请留意银行的退款通知");
                                    actionButton.setText("恢复使用");
                                    status = 2;
                                }

                            } else {
                                showToast("未查到退款记录");
                                statusText.setText("");
                                actionButton.setText("重新提交");
                                status = 3;
                            }
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        showToast(message);
                    }
                });
    }


    /**
     * Re-applies for the cloud card and stores its balance. type 0 ends with the data-update
     * toast, and type 1 with the restore toast and closing the screen. The loading dialog shown
     * first is dismissed by the handler message that every branch below sends.
     */
    public void openVoucherPage(final int type) {
        showLoadingDialog();
        Utils.print("applycard");
        if (cloudCard == null) {
            handler.sendEmptyMessage(1);
            return;
        }

        Card card = new Card();
        card.setCardCode("0009");
        card.setCardType("0001");

        cloudCard.applyCard(card, new CardCallback() {
            @Override
            public void onProcess(float count, String info) {

            }

            @Override
            public void onSuccess(Card arg0) {
                // The card is saved globally before it is read back through the global CloudCard
                // to get its transit view.
                GlobalAppliction.instance.setCard(arg0);

                TransportationCard transCard = GlobalAppliction.instance
                        .getCloudCard().getTransportationCard(arg0);
                // Builds the display text, e.g. logic id "1234" and balance "5.00" give "1234 ¥
                // 5.00".
                String tmp = String.format("%s ¥ %s",
                        transCard.getLogicId(), transCard.getBalance());
                GlobalAppliction.instance.setCardBalance(transCard
                        .getBalance());

                // Other screens listening for this action get status 4 with the new balance text;
                // the error path sends status 5 with the error name.
                Intent intent = new Intent("com.pingdingshan.update");
                intent.putExtra("status", 4);
                intent.putExtra("balance", tmp);
                System.out.println("下载卡数据成功");
                sendBroadcast(intent);

                setCardInfo(tmp);

                if(type==0){
                    handler.sendEmptyMessage(0);
                }else{
                    handler.sendEmptyMessage(3);
                }



            }

            @Override
            public void onFinished() {

            }

            // Besides the broadcast, message 1 makes the handler show the failure toast and keeps
            // the screen open.
            @Override
            public void onError(CloudError cloudError, String info) {
                Utils.print("apply card error" + cloudError.name());
                Intent intent = new Intent("com.pingdingshan.update");
                intent.putExtra("status", 5);
                intent.putExtra("result", "apply card error" + cloudError.name());
                sendBroadcast(intent);
                handler.sendEmptyMessage(1);
            }
        });
    }

}
