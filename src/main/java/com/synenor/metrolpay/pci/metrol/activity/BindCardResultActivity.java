/*
 * Shows the result of a card bind or a payment, and for a payment carries out the card recharge or
 * card opening through CloudCard. onCreate builds a Client from Config, gets the CloudCard
 * instance, and then initViews reads the intent extras. A bind shows success and schedules closing
 * the bind-flow screens. A payment saves an OrderInfo through setOrderId and then either polls the
 * order status or goes straight to startRecharge. queryOrderStatus, rechargeCard and
 * openVoucherPage report back through the shared handler, and most outcomes end by posting message
 * 1, which hides the loading dialog and shows the back button.
 */
package com.synenor.metrolpay.pci.metrol.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.synenor.metrolpay.R;
import com.synenor.metrolpay.pci.metrol.GlobalAppliction;
import com.synenor.metrolpay.pci.metrol.RequestModel.OrderStatusQryReq;
import com.synenor.metrolpay.pci.metrol.Utils.Utils;
import com.synenor.metrolpay.pci.metrol.net.ResponseCallback;
import com.synenor.metrolpay.pci.metrol.net.RequestSender;
import com.synenor.metrolpay.pci.metrol.config.Config;
import com.synenor.metrolpay.pci.metrol.model.OrderInfo;
import com.evmetix.library.CloudCard;
import com.evmetix.library.CloudError;
import com.evmetix.library.callback.ApplicationListener;
import com.evmetix.library.callback.CardCallback;
import com.evmetix.library.model.Card;
import com.evmetix.library.model.Client;
import com.tordano.metrol.activity.SplashActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BindCardResultActivity extends BaseActivity {

    /**
     * Built once in onCreate; the CloudCard listener's getClient returns this object.
     */
    private Client client;
    /**
     * If getInstance throws, the exception is printed and this stays null.
     */
    public CloudCard cloudCard = null;
    /**
     * Read from the intent extras in initViews; a missing key leaves false.
     */
    boolean isVoucher,needQuery,isBindCard;
    String txtAmt,orderId,cardNo;
    int addId;
    Button backButton;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_card_result_activity);
        if (client == null) {
            client = new Client();
            client.setAppid(Config.merchantNum);
            client.setTerminal(Config.terminalNo);
        }
        if (cloudCard == null) {
            try {
                // The listener's onSuccess, onWarning and onError only log; none of them changes
                // the screen.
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
                    public void onWarning(int i) {
                        Utils.print("cloud warning");
                    }

                    @Override
                    public void onError(CloudError cloudError) {
                        Utils.print("cloud error"+cloudError.name());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        initViews();

    }

    private void initViews(){

        backButton = (Button) findViewById(R.id.btn_back);
        // The new activity is started before finishAllExceptSplash and finish are called.
        // overridePendingTransition sits right after those calls so the slide animation applies to
        // this switch.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BindCardResultActivity.this, SplashActivity.class);
                startActivity(intent);
                finishAllExceptSplash();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                finish();
            }
        });


        // With no extras, every field keeps its default: isBindCard and needQuery are false and
        // isVoucher is false. The trace is then payment branch, startRecharge, openVoucherPage.
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){

            isVoucher = bundle.getBoolean("isVoucher");
            txtAmt = bundle.getString("txtAmt");
            orderId = bundle.getString("orderId");
            addId = bundle.getInt("addId");
            needQuery = bundle.getBoolean("needQuery");
            cardNo= bundle.getString("cardno");
            isBindCard = bundle.getBoolean("isBindCard");

        }

        // After a successful bind, code BACK_TO_HOME is sent after 2 s. It closes this screen
        // and the other bind-flow screens.
        if (isBindCard){
            ((TextView)findViewById(R.id.tv_result)).setText("绑卡成功");
            ((ImageView)findViewById(R.id.iv_result)).setImageResource(R.drawable.pr_success);
            ((TextView)findViewById(R.id.tv_trade_time)).setText(String.format("绑定时间： %s",
                    new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date())));
            handler.sendEmptyMessageDelayed(BACK_TO_HOME,2000);

        }else {

            // A snapshot of the order is handed to setOrderId as JSON. The later success and
            // failure paths call setOrderId("") to clear it.
            OrderInfo info = new OrderInfo();
            info.setBindCard(isBindCard);
            info.setCardno(cardNo);
            info.setNeedQuery(needQuery);
            info.setOrderId(orderId);
            info.setTxtAmt(txtAmt);
            info.setVoucher(isVoucher);
            Gson gson = new Gson();
            System.out.println("order info =="+gson.toJson(info).toString());
            setOrderId(gson.toJson(info).toString());
            // The loading dialog is shown in both payment branches and is dismissed only by
            // message 1.
            showLoadingDialog();
            if (needQuery){
                queryOrderStatus(orderId);
            }
            else {
                ((TextView) findViewById(R.id.tv_result)).setText("订单处理中，请稍侯....");
                startRecharge();
            }
        }
    }

    private void queryOrderStatus(String orderId){

        final OrderStatusQryReq req = new OrderStatusQryReq();
        req.orderId = orderId;
        RequestSender.send(true, req.getJsonParams(), this, false, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {

                try {
                    // resp_state is read from response_detail. In the failure text for state "0",
                    // resp_msg is read from the top level of the response.
                    JSONObject respJson = new JSONObject(result);
                    JSONObject respJsonDetail = respJson.getJSONObject("response_detail");

                    String state = respJsonDetail.getString("resp_state");
                    // resp_state "0" and "3" end as failure and "1" goes on to recharge. "2" polls
                    // again after 4 s. Any other value leaves the loading dialog up and the back
                    // button hidden. A JSON error ends through TRADE_ERROR.
                    if (state.equals("0")) {
                        //交易失败
                        showToast("交易失败");
                        setOrderId("");
                        ((ImageView)findViewById(R.id.iv_result)).setImageResource(R.drawable.pr_failed);
                        ((TextView)findViewById(R.id.tv_result)).setText("支付失败:"+respJson.getString("resp_msg"));
                        ((TextView)findViewById(R.id.tv_trade_time)).setText(String.format("支付时间： %s",
                                new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date())));
                        // Message 1 after 4000 ms dismisses the loading dialog and shows the back
                        // button.
                        handler.sendEmptyMessageDelayed(1,4000);

                    }
                    else if (state.equals("1")) {
                        ((TextView)findViewById(R.id.tv_result)).setText("订单处理中，请勿重复点击，以免造成重复扣费.....");

                        ((TextView)findViewById(R.id.tv_trade_time)).setText(String.format("支付时间： %s",
                                new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date())));
                        // Both branches only log; startRecharge makes the real voucher/open-card
                        // choice from isVoucher.
                        if (isVoucher){
                            Utils.print("go voucher");
                        }
                        else {
                            Utils.print("go openCard");
                        }
                        startRecharge();


                    }
                    else if (state.equals("2")) {
                        //4000毫秒后重新查询订单状态
                        handler.sendEmptyMessageDelayed(BindCardResultActivity.QUERY_ORDER_STATUS,4000);
                    }
                    else if (state.equals("3")) {
                        //支付失败
                        showToast("支付失败");
                        setOrderId("");
                        ((ImageView)findViewById(R.id.iv_result)).setImageResource(R.drawable.pr_failed);
                        ((TextView)findViewById(R.id.tv_result)).setText("支付失败");
                        ((TextView)findViewById(R.id.tv_trade_time)).setText(String.format("支付时间： %s",
                                new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date())));
                        handler.sendEmptyMessageDelayed(1,4000);

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error goes through TRADE_ERROR, which leaves the result texts
                    // unchanged and only schedules message 1.
                    handler.sendEmptyMessage(TRADE_ERROR);
                }

            }

            // A transport failure shows errcode in the result text and ends through message 1,
            // like the other failures.
            @Override
            public void onFailure(String errcode) {

                ((ImageView)findViewById(R.id.iv_result)).setImageResource(R.drawable.pr_failed);
                ((TextView)findViewById(R.id.tv_result)).setText("支付失败，"+errcode);
                ((TextView)findViewById(R.id.tv_trade_time)).setText(String.format("支付时间： %s",
                        new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date())));
                handler.sendEmptyMessageDelayed(1,4000);


            }
        });


    }


    /**
     * With isVoucher set, the existing card cardNo is recharged with fixed type and code values.
     * Otherwise a new card is applied for through openVoucherPage.
     */
    private void startRecharge(){

        if (isVoucher){
            Utils.print("cardno - "+cardNo);

            rechargeCard("0001","0009",cardNo);


        }else {
            openVoucherPage(0);
            ((TextView)findViewById(R.id.tv_result)).setText("订单处理中.....");
        }
    }

    /**
     * 卡充值
     */
    protected void rechargeCard(String cardType, String cardCode,
                                String cardId) {
        Card card = new Card();
        card.setId(cardId);
        card.setCardType(cardType);
        card.setCardCode(cardCode);
        JSONObject extra = new JSONObject();
        try {
            extra.put("transType", "0201");
            extra.put("orderNo", orderId);
            // The amount is sent in hundredths and rounded by %.0f; for example, txtAmt "12.34"
            // times 100 gives about 1234.0, which is sent as "1234".
            String transAmount = String.format("%.0f",Float.valueOf(txtAmt)*100);
            extra.put("transAmount", transAmount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.print("card no--"+card.getId());
        // onError goes to TRADE_FAIL. onSuccess stores and broadcasts the card label, clears the
        // saved order, and goes to TRADE_SUCCESS. The view changes go through the handler.
        cloudCard.rechargeCard(card, extra.toString(),new CardCallback() {
            @Override
            public void onProcess(float v, String s) {

            }



            @Override
            public void onError(CloudError cloudError, String s) {

                Utils.print("rechargeCard = "+cloudError.name()+", error = "+s);

                handler.sendEmptyMessage(TRADE_FAIL);

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(Card card) {

                // The label is the transportation card's logic id, a yen sign, then its balance,
                // e.g. "123 ¥ 50".
                String amountLabel = String.format("%s ¥ %s",
                        GlobalAppliction.instance.getCardManager().getTransportationCard(card).getLogicId(),
                        GlobalAppliction.instance.getCardManager().getTransportationCard(card).getBalance());
                setCardInfo(amountLabel);
                // The broadcast sends status 0 and the same label string that setCardInfo stores;
                // openVoucherPage sends the same broadcast.
                Intent intent = new Intent("com.pingdingshan.update");
                intent.putExtra("status", 0);
                intent.putExtra("balance", amountLabel);
                sendBroadcast(intent);
                setOrderId("");
                handler.sendEmptyMessage(TRADE_SUCCESS);


            }
        });
    }

    public void openVoucherPage(int mode) {
        Card card = new Card();
        card.setCardCode("0009");
        card.setCardType("0001");

        // The last argument is the current time formatted with the same pattern as the on-screen
        // times.
        cloudCard.applyCard(card, new CardCallback() {
            @Override
            public void onProcess(float progress, String msg) {

            }

            @Override
            public void onSuccess(Card card) {

                // On success the new card is stored in GlobalAppliction, broadcast, and recorded
                // through addCard. The saved order is then cleared, OPEN_CARD_SUCCESS is posted,
                // and setApplied(true) marks the card as opened.
                GlobalAppliction.instance.setCard(card);
                String amount = String.format("%s ¥ %s",
                        GlobalAppliction.instance.getCardManager().getTransportationCard(card).getLogicId(),
                        GlobalAppliction.instance.getCardManager().getTransportationCard(card).getBalance());
                Intent intent = new Intent("com.pingdingshan.update");
                intent.putExtra("status", 0);
                intent.putExtra("balance", amount);
                sendBroadcast(intent);
                addCard(6,card.getId());
                setCardInfo(amount);
                setOrderId("");
                handler.sendEmptyMessage(OPEN_CARD_SUCCESS);
                setApplied(true);

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onError(CloudError cloudError, String s) {
                Utils.print("s---"+s);
                Utils.print("cloudError--" + cloudError.name());
                // The error text travels in the message's data Bundle under "errormsg". The
                // OPEN_CARD_FAIL branch appends it to the result text.
                Bundle bundle = new Bundle();
                bundle.putString("errormsg",s);


                Message msg = new Message();
                msg.setData(bundle);
                msg.what = OPEN_CARD_FAIL;
                handler.sendMessage(msg);


            }
        }, new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date()));

    }

    /**
     * Message codes for the handler. 1 is used as a literal. Keep the values apart.
     */
    private static final int TRADE_SUCCESS = 0x0002;
    private static final int TRADE_FAIL = 0x0003;
    private static final int TRADE_ERROR = 0x0004;
    private static final int OPEN_CARD_SUCCESS = 0x0005;
    private static final int OPEN_CARD_FAIL = 0x0006;
    private static final int QUERY_ORDER_STATUS = 0x0007;
    private static final int BACK_TO_HOME = 0x0008;
    /**
     * The back key does nothing. The back button shown by message 1, or the BACK_TO_HOME message
     * after a bind, is how this screen closes.
     */
    @Override
    public void onBackPressed() {}

    /**
     * A Handler built with no arguments uses the looper of the thread that creates it, here the
     * thread building the activity. CloudCard callbacks that post here therefore have their view
     * updates run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Message 1 is the common end state: the loading dialog closes and the back button
            // appears.
            if (msg.what == 1){
                dismissLoading();
                backButton.setVisibility(View.VISIBLE);
            }
            else if (msg.what == TRADE_SUCCESS){
                ((ImageView)findViewById(R.id.iv_result)).setImageResource(R.drawable.pr_success);
                ((TextView)findViewById(R.id.tv_result)).setText("支付成功");
                ((TextView)findViewById(R.id.tv_trade_time)).setText(String.format("支付时间： %s",
                        new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date())));
                handler.sendEmptyMessageDelayed(1,4000);
            }
            else if (msg.what == TRADE_FAIL){

                ((ImageView)findViewById(R.id.iv_result)).setImageResource(R.drawable.pr_failed);
                ((TextView)findViewById(R.id.tv_result)).setText("充值失败");
                ((TextView)findViewById(R.id.tv_trade_time)).setText(String.format("支付时间： %s",
                        new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date())));
                handler.sendEmptyMessageDelayed(1,4000);

            }else if (msg.what == TRADE_ERROR){
                // Only schedules message 1; the texts from the state that came before stay on
                // screen.
                handler.sendEmptyMessageDelayed(1,4000);
            }
            else if (msg.what == OPEN_CARD_SUCCESS) {
                ((ImageView)findViewById(R.id.iv_result)).setImageResource(R.drawable.pr_success);
                ((TextView)findViewById(R.id.tv_result)).setText("开卡成功");
                ((TextView)findViewById(R.id.tv_trade_time)).setText(String.format("开通时间： %s",
                        new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date())));
                handler.sendEmptyMessageDelayed(1,4000);
            }
            else if (msg.what == OPEN_CARD_FAIL) {

                ((ImageView)findViewById(R.id.iv_result)).setImageResource(R.drawable.pr_failed);
                ((TextView)findViewById(R.id.tv_result)).setText("开卡失败,"+msg.getData().getString("errormsg"));
                handler.sendEmptyMessageDelayed(1,4000);
            }
            else if (msg.what == QUERY_ORDER_STATUS){

                // Each poll uses the orderId field, and polling goes on for as long as the server
                // answers "2".
                queryOrderStatus(orderId);
            }
            else if (msg.what == BACK_TO_HOME){
                try {
                    // Every BindCardComfirmActivity, BindCardResultActivity and CheckCodeActivity
                    // in activityStack is finished, including this one. An exception ends the loop
                    // and is logged.
                    for (Activity activity : activityStack) {

                        if ((activity != null && activity instanceof BindCardComfirmActivity) ||
                                (activity != null && activity instanceof BindCardResultActivity)||
                                (activity != null && activity instanceof CheckCodeActivity)) {
                            activity.finish();
                        }
                    }
                } catch (Exception e) {
                    Utils.printException(e);
                }
            }



            // Handler's default handleMessage does nothing, so this call does not change the
            // result of any branch.
            super.handleMessage(msg);


        }
    };
}
