/*
 * Shows an order screen for topping up or activating a transit card and pays the amount through
 * the user's account balance, a bound bank card or Alipay. The amount and card type arrive as
 * intent extras. Each onResume refreshes bound cards and balances into the shared
 * GlobalAppliction.instance.userInfo, which next() and the card chooser later read. The balance
 * path, the card path and the Alipay path all end on BindCardResultActivity. The card path submits
 * a transfer request. The Alipay path runs the SDK on a worker thread and returns through handler.
 */
package com.synenor.metrolpay.pci.metrol.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.synenor.metrolpay.R;
import com.synenor.metrolpay.pci.metrol.GlobalAppliction;
import com.synenor.metrolpay.pci.metrol.RequestModel.PayReqModel;
import com.synenor.metrolpay.pci.metrol.RequestModel.QueryRequest;
import com.synenor.metrolpay.pci.metrol.RequestModel.VoucherRequest;
import com.synenor.metrolpay.pci.metrol.Utils.Utils;
import com.synenor.metrolpay.pci.metrol.net.ResponseCallback;
import com.synenor.metrolpay.pci.metrol.net.RequestSender;
import com.synenor.metrolpay.pci.metrol.model.BankInfo;
import com.synenor.metrolpay.pci.metrol.model.CardDetail;
import com.synenor.metrolpay.pci.metrol.model.PayResult;
import com.synenor.metrolpay.pci.metrol.model.QueryCardsResponse;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VoucherOrderActivity extends BaseActivity {

    String orderId;
    /**
     * amount can be cut to the part not covered by the balance, while originalAmount keeps the
     * value from the intent for display and for the result page.
     */
    String amount = "0.00";
    String originalAmount = "0.00";
    String payAccountNo;

    /**
     * Defaults to the bank-card channel until a channel row is clicked.
     */
    private int paymentChannelId = R.id.yinlian;
    boolean isVoucher;
    int cardType;
    String goodsName;
    Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_order);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so bound cards and balances picked up after
        // leaving this screen are reloaded.
        queryBindCards();
    }

    private void initViews() {
        nextButton = (Button)findViewById(R.id.btn_next);
        // Without extras, amount stays "0.00" and cardType stays 0, so the switch below configures
        // nothing.
        if(getIntent().getExtras() != null){
            amount = getIntent().getExtras().getString("amount");
            originalAmount = amount;
            Utils.print("txtAmt--" + amount);
            cardType = getIntent().getExtras().getInt("cardtype", -1);
            isVoucher = getIntent().getExtras().getBoolean("isVoucher");
        }
        // Only card type 6 sets the texts and goodsName; any other type leaves the layout defaults
        // and goodsName null, which payWithAlipay then sends.
        switch (cardType){
            case 6:{ // 平顶山
                if(isVoucher){
                    goodsName = "平顶山公交云卡充值";
                    ((TextView)findViewById(R.id.tv_cardtype)).setText("平顶山公交云卡");
                    ((TextView)findViewById(R.id.tv_order_title)).setText("充值");
                    ((TextView)findViewById(R.id.tv_order_content)).setText("充值：平顶山公交云卡");
                    if(hasDebitCard()) {
                        String payway = getPayWayDisplay();
                        BankInfo bank = GlobalAppliction.instance.userInfo.getBindcards().get(0);
                        // When the pay-way text is "云账户", it is replaced by the first bound card's
                        // bank name and last four digits.
                        if (payway.equals("云账户"))
                            payway = String.format("%s (**** %s)",bank.getBankName(), bank.getBankNo().substring(bank.getBankNo().length() - 4));
                        ((TextView)findViewById(R.id.tv_order_content)).setText(payway);
                    }
                    ((TextView)findViewById(R.id.tv_balance)).setText(String.format("%.2f", Float.valueOf(amount)));
                }else {
                    goodsName = "平顶山公交云卡激活";
                    ((TextView)findViewById(R.id.tv_cardtype)).setText("平顶山公交云卡");
                    ((TextView)findViewById(R.id.tv_cardtype)).setText("平顶山公交云卡");
                    ((TextView)findViewById(R.id.tv_balance)).setText(String.format("%.2f", Float.valueOf(amount)));
                }
                break;
            }
            default:
                break;
        }
    }

    public void click(View view){
        openVoucherPage(view.getId());
        // This runs after openVoucherPage, so the clicked view's id is stored even when it is
        // neither channel; next() then does nothing for that id.
        paymentChannelId = view.getId();
    }

    /**
     * Both icons are reset to unselected first, so exactly one shows as selected after a valid
     * click.
     */
    private void openVoucherPage(int resid){
        ((ImageView)(findViewById(R.id.iv_yinlian))).setImageResource(R.drawable.weixuanzhong);
        ((ImageView)(findViewById(R.id.iv_zhifubao))).setImageResource(R.drawable.weixuanzhong);
        if(resid == R.id.zhifubao){
            paymentChannelId = R.id.zhifubao;
            ((ImageView)(findViewById(R.id.iv_zhifubao))).setImageResource(R.drawable.xuanzhong);
        }else if(resid  == R.id.yinlian){
            paymentChannelId = R.id.yinlian;
            ((ImageView)(findViewById(R.id.iv_yinlian))).setImageResource(R.drawable.xuanzhong);
        }
    }

    public void queryBindCards(){
        QueryRequest queryRequest  = new QueryRequest();
        queryRequest.tranCode = "pay_action_000005";
        queryRequest.customerId = getCustomerId();
        queryRequest.queryType = "00";
        queryRequest.pageFlag = "0";
        queryRequest.queryFlag = "1";
        // The onFailure handler is empty, so a failed query leaves userInfo as it was.
        RequestSender.send(queryRequest.getJsonParams(), this,true, new ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                Gson gson = new Gson();
                QueryCardsResponse res = gson.fromJson(data, QueryCardsResponse.class);
                ArrayList<BankInfo> arr = new ArrayList<>();
                // Entries with no account type only matter when their rec type is "03", which
                // supplies the account number and balance. Type "10" becomes a 储蓄卡 entry and "30"
                // a 信用卡 entry. Type "60" is stored as the gz card, and other types are dropped.
                for(CardDetail detail : res.getiUserBindAccountIcoll()){
                    if(detail.getAccountType() == null){
                        if(detail.getRecType().equals("03")){
                            GlobalAppliction.instance.userInfo.setAccountNo(detail.getAccountNo());
                            GlobalAppliction.instance.userInfo.setBalance(detail.getTotalBalance());
                        }
                        continue;
                    }
                    if(detail.getAccountType().equals("10") || detail.getAccountType().equals("30")){
                        BankInfo info = new BankInfo();
                        info.setBankName(detail.getBankName());
                        info.setBankNo(detail.getAccountNo());
                        info.setBankType(detail.getAccountType().equals("10")?"储蓄卡":"信用卡");
                        arr.add(info);
                    }else if(detail.getAccountType().equals("60")){
                        GlobalAppliction.instance.userInfo.setGzCard(detail);
                    }
                }
                String amt = GlobalAppliction.instance.userInfo.getBalance();
                // The combined total is only written when a balance was found and hasCreditCard()
                // is true. It adds the account balance to the gz card's total balance, for example
                // 20.50 + 5.00 shown as "¥ 25.50 元".
                if(!TextUtils.isEmpty(amt)) {
                    //计算总额余额
                    if (hasCreditCard()) {
                        float balance = Float.valueOf(GlobalAppliction.instance.userInfo.getBalance()).floatValue()
                                + Float.valueOf(GlobalAppliction.instance.userInfo.getGzCard().getTotalBalance()).floatValue();
                        GlobalAppliction.instance.setBalanceText(String.format("¥ %.2f 元", balance));
                    }
                }
                // The list is rebuilt from scratch on each query, so cards no longer returned by
                // the server disappear.
                GlobalAppliction.instance.userInfo.setBindcardnos(arr);

            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    public void next(View view){
        // Restores the full amount because the shortfall branch below overwrites amount; without
        // this, pressing next twice would subtract the balance twice.
        amount = originalAmount;
        if(paymentChannelId == R.id.yinlian){
            if(hasDebitCard()){
                Float  balance = Float.valueOf(GlobalAppliction.instance.userInfo.getBalance());
                System.out.println(GlobalAppliction.instance.userInfo.getBalance());
                // If the balance covers the order, for example 60.00 against 50.00, no payment
                // request is sent here. The result page is opened with needQuery false.
                if(balance >= Float.valueOf(amount)){
                    Bundle bundle = new Bundle();
                    bundle.putString("orderId", orderId);
                    bundle.putString("txtAmt", amount);
                    bundle.putBoolean("isVoucher", isVoucher);
                    bundle.putInt("addId", cardType);
                    bundle.putBoolean("needQuery", false);
                    Utils.print("cardno = " + getIntent().getExtras().getString("cardno"));
                    bundle.putString("cardno", getIntent().getExtras().getString("cardno"));
                    navigateTo(BindCardResultActivity.class, bundle);
                }else {
                    // only the part not covered by the account balance is paid by card
                    amount = String.valueOf(Float.valueOf(amount).floatValue()-balance);
                    Utils.print("txtAmt--" + amount);
                    // With several bound cards the user picks one; with one card it is used
                    // directly.
                    if(GlobalAppliction.instance.userInfo.getBindcards().size() > 1){
                        //多张绑定卡
                        showBankCardChooser();
                    }else {
                        payAccountNo = GlobalAppliction.instance.userInfo.getBindcards().get(0).getBankNo();
                        setPayWay(payAccountNo);
                        submitVoucherPayment();
                    }
                }
            }else {
                // With no debit card, the full amount is passed to the card-binding confirmation
                // screen instead.
                Bundle bundle = new Bundle();
                bundle.putBoolean("isVoucher", true);
                bundle.putString("txtAmt", amount);
                bundle.putString("cardno", getIntent().getExtras().getString("cardno"));
                navigateTo(BindCardComfirmActivity.class, bundle);
            }
        }else if(paymentChannelId == R.id.zhifubao) {
            payWithAlipay();
        }
    }

    public void showBankCardChooser(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
        builder.setTitle("选择支付方式");
        final ArrayList<BankInfo> arr = GlobalAppliction.instance.userInfo.getBindcards();
        String[] strings = new String[arr.size()];
        for(int i = 0; i < arr.size(); i++){
            BankInfo bankinfo = arr.get(i);
            // Each entry shows only the last four digits, so a card number ending in 1234 appears
            // as "银联卡 (**** 1234)".
            String bankNo = String.format("银联卡 (**** %s)", bankinfo.getBankNo().substring(bankinfo.getBankNo().length()-4));
            strings[i] = bankNo;
        }
        builder.setItems(strings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The index matches the dialog item because the labels were built from the same
                // list in the same order.
                BankInfo bankinfo = GlobalAppliction.instance.userInfo.getBindcards().get(i);
                payAccountNo = bankinfo.getBankNo();
                setPayWay(payAccountNo);
                String bankNo = String.format("%s (**** %s)", "银联卡", bankinfo.getBankNo().substring(bankinfo.getBankNo().length()-4));
                ((TextView) findViewById(R.id.tv_order_content)).setText(bankNo);
                //借记卡支付
                submitVoucherPayment();
            }
        });
        builder.show();
    }

    public void submitVoucherPayment(){
        // The button stays disabled while the request is pending; both callbacks re-enable it.
        nextButton.setEnabled(false);
        VoucherRequest voucherRequest = new VoucherRequest();
        voucherRequest.tranCode = "pay_action_000008";
        voucherRequest.customerId = getCustomerId();
        voucherRequest.accountNo = getAccountNo();
        voucherRequest.payAccountNo = payAccountNo;
        // amount in cents
        voucherRequest.transferAmount = String.format("%.0f", Float.valueOf(amount)*100);
        voucherRequest.actionFlag = "01";
        voucherRequest.payChannel = "1001";
        RequestSender.send(voucherRequest.getJsonParams(), this,true, new ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                nextButton.setEnabled(true);
                try {
                    JSONObject object = new JSONObject(data);
                    // The returned transfer flow number becomes the order id on the result page.
                    openBindCardResult(object.getString("transferFlowNo"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                nextButton.setEnabled(true);
                showToast(msg);
            }
        });
    }

    /**
     * 支付宝支付
     */
    private void payWithAlipay(){
        PayReqModel request = new PayReqModel();
        // The order id is read from the new request model before sending, so the handler can open
        // the result page with it after a successful payment.
        orderId = request.orderId;
        request.goodsName = goodsName;
        request.customerId = getCustomerId();
        request.accountNo = GlobalAppliction.instance.userInfo.getAccountNo();
        request.apiName = "api_union_000017";
        // Converts yuan to cents as in submitVoucherPayment, so 50.00 is sent as "5000".
        request.txnAmt = String.format("%.0f",Float.valueOf(amount)*100);
        RequestSender.sendApi(false, request.getJsonParams(), this, true, new ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                Utils.print(data);
                try {
                    JSONObject object = new JSONObject(data);
                    JSONObject innerobj = object.getJSONObject("response_detail");
                    // A resp_state of "0" ends with a toast and no payment; any other state hands
                    // orderInfo to the Alipay SDK.
                    if(innerobj.getString("resp_state").equals("0")){
                        showToast("");
                    }else {
                        final String orderInfo = innerobj.getString("orderInfo");
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(VoucherOrderActivity.this);
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            }
                        };
                        // payV2 blocks until the payment finishes, so it runs off the UI thread
                        // and posts its result map back through handler.
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                showToast(msg);
            }
        });
    }


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    Utils.print("result status --" + resultStatus);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showToast("支付完成");
                        openBindCardResult(orderId);
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        showToast(payResult.getMemo());

                    }
                    break;
                }
                default:break;
            }
        };
    };

    private void openBindCardResult(String orderId){
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderId);
        // Always passes the full original amount, even when only the shortfall was charged.
        // needQuery is true here, unlike the balance-covered path in next().
        bundle.putString("txtAmt", originalAmount);
        bundle.putBoolean("isVoucher", isVoucher);
        bundle.putInt("addId", cardType);
        bundle.putBoolean("needQuery", true);
        bundle.putString("cardno", getIntent().getExtras().getString("cardno"));
        navigateTo(BindCardResultActivity.class, bundle);
    }
}
