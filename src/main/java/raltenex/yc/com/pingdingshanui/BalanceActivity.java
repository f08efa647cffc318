/*
 * Shows the card number and balance saved in the "preserve" preferences, then checks the server
 * for an unfinished top-up order when the next button is tapped. The tap shows a loading indicator
 * and creates a main-thread Handler, then starts a worker thread that builds a request from the
 * stored session id, IMEI and card number, signs its content part, posts it and parses the reply.
 * A matching reply saves the order fields to preferences and posts message 1, which leads to
 * CircleActivity. Any other parsed reply posts message 2, which opens PayActivity. An empty reply
 * or a parse failure shows a dialog that closes the screen.
 */
package raltenex.yc.com.pingdingshanui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;

import raltenex.yc.com.pingdingshanui.util.ByteEncoder;
import raltenex.yc.com.pingdingshanui.util.HttpUtil;
import raltenex.yc.com.pingdingshanui.util.KeyProvider;
import raltenex.yc.com.pingdingshanui.util.SignUtil;
import raltenex.yc.com.pingdingshanui.gsonbean.GetKongQuanXieYiBean;
import raltenex.yc.com.pingdingshanui.gsonbean.KongQuanXieYiBean;
import raltenex.yc.com.pingdingshanui.view.AlertDialog;

public class BalanceActivity extends ParentActivity {
    private TextView balanceView;
    private TextView cardNumberView;
    private Button nextButton;
    /**
     * Worker thread for the order query; each tap creates and starts a new one.
     */
    private Thread queryThread;
    /**
     * Created on the UI thread in queryRefillOrder, so its messages are handled there and it can
     * safely hide the loader and start activities.
     */
    private Handler refillHandler;
    /**
     * Request built on the worker thread and serialized as the body of the post.
     */
    private KongQuanXieYiBean requestBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
        bindViews();
        bindClickListeners();
        showCardInfo();
    }
    /**
     * Both reads default to an empty string, so a missing value shows the label with nothing after
     * it instead of failing.
     */
    private void showCardInfo(){
        String fxkh= getSharedPreferences("preserve",MODE_PRIVATE).getString("fxkh","");
        String balance= getSharedPreferences("preserve",MODE_PRIVATE).getString("balance","");
        balanceView.setText("余额："+balance+"元");
        cardNumberView.setText("卡号："+fxkh);
    }
    private void bindClickListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryRefillOrder();
            }
        });
    }
    //查询是否有补登订单：有则提示进入补登充值页面，没有则进入充值页面
    private void queryRefillOrder() {
        showLoading(this,"正在查看是否有补登订单。。。");
        // The Handler must be assigned before the thread starts, because the worker sends to
        // refillHandler and would find it unset otherwise.
        refillHandler=new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    // Case 1: an order was found and its fields are already saved, so the dialog
                    // sends the user to CircleActivity and closes this screen.
                    case 1:
                        hideLoading();
                        new AlertDialog(BalanceActivity.this)
                                .builder()
                                .setTitle("系统提示")
                                .setMsg("当前卡有补登订单,请进入补登充值页面充值")
                                .setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(BalanceActivity.this, CircleActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }).setCancelable(false).show();
                        break;
                    // Case 2: no matching order, so the user goes straight to PayActivity.
                    case 2:
                        hideLoading();
                        Intent intent = new Intent(BalanceActivity.this, PayActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };
        queryThread = new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferences = getSharedPreferences("preserve", MODE_PRIVATE);
                // Missing values fall back to the literal "no" and are sent to the server as is.
                String sessionid = preferences.getString("sessionid", "no");
                String imei = preferences.getString("imei", "no");
                String fxkh = preferences.getString("fxkh", "no");
                requestBean = new KongQuanXieYiBean();
                KongQuanXieYiBean.ContentBean contentBean = new KongQuanXieYiBean.ContentBean();
                KongQuanXieYiBean.MsgHeadBean msgHeadBean = new KongQuanXieYiBean.MsgHeadBean();
                KongQuanXieYiBean.SignDataBean signDataBean = new KongQuanXieYiBean.SignDataBean();
                msgHeadBean.setVersionId("01");
                msgHeadBean.setIMEI(imei);
                msgHeadBean.setMsgType("443000018010");
                msgHeadBean.setReceiverId("00000000000");
                msgHeadBean.setReserve("");
                msgHeadBean.setSessionId(sessionid);
                msgHeadBean.setSendDate(getSendDate());
                msgHeadBean.setSenderId("03795250");
                msgHeadBean.setSendTime(getSendTime());
                msgHeadBean.setTerminalType("01");
                requestBean.setMsgHead(msgHeadBean);

                contentBean.setAppInfo(fxkh);
                contentBean.setOperationType("01");
                requestBean.setContent(contentBean);

                // Only the content object, wrapped as {"content":...}, is signed; the message head
                // is not part of the signed text.
                String json= "{\"content\":" + new Gson().toJson(contentBean) + "}";
                Log.e("YC","CONTENT="+json);
                // 对报文内容签名
                byte[] baseres = ByteEncoder.encode(ParentActivity.digest(json.getBytes()));
                String signCipher = SignUtil.sign(baseres, KeyProvider.getKey());
                signDataBean.setSignCipher(signCipher);
                requestBean.setSignData(signDataBean);
                String submmit_Url="http://203.0.113.10:9067/mobile/Kfop.do?";
                String is_Json=new Gson().toJson(requestBean);
                String res = HttpUtil.post(submmit_Url, is_Json);
                // TextUtils.isEmpty covers both null and "", so either one is treated as a network
                // failure.
                if (TextUtils.isEmpty(res)) {
                    // Dialogs must be shown on the UI thread, so the worker hands this step to
                    // runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                           new AlertDialog(BalanceActivity.this)
                                   .builder()
                                   .setTitle("系统提示")
                                   .setMsg("网络问题请退出")
                                   .setPositiveButton("确定", new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           finish();
                                       }
                                   }).setCancelable(false).show();
                        }
                    });
                } else {
                    Log.e("YC", "返回值=" + res);
                    Gson gson = new Gson();
                    // Any exception while parsing or reading the reply, including a missing
                    // content block or retCode, falls through to the server-failure dialog.
                    try {
                         GetKongQuanXieYiBean message= gson.fromJson(res,GetKongQuanXieYiBean.class);
                        GetKongQuanXieYiBean.ContentBean contentBean1=message.getContent();
                        String retCode=contentBean1.getRetCode();
                        String operationType=contentBean1.getOperationType();
                        // An order counts as pending only when retCode is "00" and operationType
                        // is "01"; every other combination sends the user to the payment page.
                        if(retCode.equals("00")&&operationType.equals("01")){
                            Log.e("YC","准备充值补登");
                            String orderseq=contentBean1.getOrderSeq();
                            String orderNo=contentBean1.getOrderNo();
                            String random=contentBean1.getRandom();
                            String orderMoney=contentBean1.getOrderMoney();
                            String payType=contentBean1.getPayType();
                            // Each value is committed synchronously before message 1 is sent, so
                            // the order details are saved by the time the dialog appears.
                            SharedPreferences sharedPreferences=getSharedPreferences("preserve",MODE_PRIVATE);
                            sharedPreferences.edit().putString("orderNo",orderNo).commit();
                            sharedPreferences.edit().putString("kouKuanRandom",random).commit();
                            sharedPreferences.edit().putString("amount",orderMoney).commit();
                            sharedPreferences.edit().putString("orderseq",orderseq).commit();
                            sharedPreferences.edit().putString("payType",payType).commit();
                            Message message1=new Message();
                            message1.what=1;
                            refillHandler.sendMessage(message1);
                        }
                        else{
                            Message message1=new Message();
                            message1.what=2;
                            refillHandler.sendMessage(message1);
                        }

                    } catch (Exception e) {
                        // As with the empty reply, the failure dialog is shown through
                        // runOnUiThread, and confirming it closes the activity.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog(BalanceActivity.this)
                                        .builder()
                                        .setTitle("系统提示")
                                        .setMsg("服务器故障，请退出支付")
                                        .setPositiveButton("确定", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                finish();
                                            }
                                        }).setCancelable(false).show();
                            }
                        });
                    }
                }
            }
        });
        queryThread.start();
    }
    /**
     * Runs first in onCreate, because showCardInfo and bindClickListeners both use the views it
     * looks up.
     */
    private void bindViews() {
        nextButton = (Button) findViewById(R.id.btn_next);
        balanceView = (TextView)findViewById(R.id.tv_infobalance);
        cardNumberView= (TextView) findViewById(R.id.tv_infofxkh);
    }
}
