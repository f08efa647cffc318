/*
 * Lets the user pick a top-up amount and a payment channel, then runs a charge request followed by
 * a payment screen. Submitting calls payByChannel, which calls requestKoukuan: it builds and signs
 * a KouKuanShenQingBean, posts it on a worker thread and, on return code "00", stores order data
 * in the "preserve" SharedPreferences before telling pendingHandler to open
 * UnionSyneNorPayActivity for a result. onActivityResult then either saves the order through
 * OrderDao, or, when the outcome is unclear, calls queryUnionPayResult, which posts a signed query
 * and saves the order if the query reports success. saveOrderToDb reads imei, sessionId and
 * orderSeq, which only requestKoukuan sets, so it relies on requestKoukuan having run earlier in
 * this same instance.
 */
package raltenex.yc.com.pingdingshanui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import raltenex.yc.com.pingdingshanui.ParentActivity;
import raltenex.yc.com.pingdingshanui.R;
import raltenex.yc.com.pingdingshanui.crypto.HttpPoster;
import raltenex.yc.com.pingdingshanui.crypto.KeyProvider;
import raltenex.yc.com.pingdingshanui.crypto.PayResult;
import raltenex.yc.com.pingdingshanui.crypto.RsaCipher;
import raltenex.yc.com.pingdingshanui.crypto.Sha1Hasher;
import raltenex.yc.com.pingdingshanui.crypto.ToastHelper;
import raltenex.yc.com.pingdingshanui.database.OrderDao;
import raltenex.yc.com.pingdingshanui.database.OrderInfo;
import raltenex.yc.com.pingdingshanui.gsonbean.GetKoukuanShenQingBean;
import raltenex.yc.com.pingdingshanui.gsonbean.SyneNorChaXunBean;
import raltenex.yc.com.pingdingshanui.gsonbean.SyneNorGetChaXunBean;
import raltenex.yc.com.pingdingshanui.gsonbean.KouKuanShenQingBean;
import raltenex.yc.com.pingdingshanui.security.SignUtils;
import raltenex.yc.com.pingdingshanui.view.AlertDialog;

/**
 * 充值金额及支付方式选择界面
 */
public class PutCardPayActivity extends ParentActivity implements View.OnClickListener {

    private TextView tvTwenty;
    private TextView tvThirty;
    private TextView tvFifty;
    private TextView tvHundred;
    private TextView tvTwoHundred;
    private TextView tvThreeHundred;
    private TextView cardBalanceView;//卡余额
    private TextView cardNumView;//卡序号
    private RadioGroup payModeGroup;//支付方式选择
    private Button submitButton;//提交
    private ImageView backButton;//返回
    /**
     * Set to true by the radio group listener on any check; submit is refused while it is false.
     */
    private boolean payChannelChosen = false;//渠道是否选择
    /**
     * Holds the chosen tile's amount string, such as "5000", and stays empty until a tile is
     * tapped, which blocks submit.
     */
    private String selectedAmount = "";//选择的金额
    /**
     * "0" or "1" from the radio group; payByChannel ignores any other value.
     */
    private String payMode = "";//支付模式

    private KouKuanShenQingBean koukuanRequest;//扣款申请请求
    private String imeiPrefix = "";//imei前12位
    private String sessionId;//存放到sp里的sessionid
    private String imei;//存放到sp里的imei
    private String appInfo;//存放到sp里的appinfo
    private String cardType;//卡类型
    private String orderNo;//平台订单号
    /**
     * Eight-character, zero-padded copy of selectedAmount sent in the charge request.
     */
    private String orderMoney;//补零后的充值金额
    private final String versionId = "01";//系统版本号
    /**
     * Written by the worker thread in requestKoukuan and later read by saveOrderToDb as the key of
     * a new row.
     */
    private String orderSeq;//保存订单时的服务器端订单号
    private String bankInfo;//银行信息
    /**
     * Recreated on each requestKoukuan call on the UI thread, so its messages are handled on the
     * main thread.
     */
    private Handler pendingHandler;//扣款申请结果handler

    //支付结果回调
    private Handler payResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Parses the string in msg.obj. Status "9000" moves on to PutCardCircleActivity and
            // closes this screen, "8000" only shows a toast, and any other status does nothing.
            PayResult payResult = new PayResult((String) msg.obj);
            payResult.parse();
            String resultStatus = payResult.getResultStatus();
            if (TextUtils.equals(resultStatus, "9000")) {
                ToastHelper.show(PutCardPayActivity.this, "");
                Intent intent = new Intent(PutCardPayActivity.this, PutCardCircleActivity.class);
                startActivity(intent);
                finish();
            } else if (TextUtils.equals(resultStatus, "8000")) {
                ToastHelper.show(PutCardPayActivity.this, "支付结果确认中");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
//        去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_putcardpay);
        // Views are looked up first, because setListeners and showCardInfo dereference these
        // fields.
        initViews();
        setListeners();
        showCardInfo();
    }

    /**
     * 显示卡的信息，卡余额，卡序号
     */
    private void showCardInfo(){
        // Missing keys fall back to empty text, so the labels stay blank rather than failing.
        SharedPreferences preserve = getSharedPreferences("preserve", Context.MODE_PRIVATE);
        String cardBalance = preserve.getString("balance", "");
        String cardNum = preserve.getString("fxkh", "");
        cardBalanceView.setText(""+cardBalance+"");
        cardNumView.setText(""+cardNum);
    }

    /**
     * 设置监听器
     */
    private void setListeners() {
        tvTwenty.setOnClickListener(this);
        tvThirty.setOnClickListener(this);
        tvFifty.setOnClickListener(this);
        tvHundred.setOnClickListener(this);
        tvTwoHundred.setOnClickListener(this);
        tvThreeHundred.setOnClickListener(this);

        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        payModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any check counts as a chosen channel, but payMode changes only for the two known
                // radio ids.
                payChannelChosen = true;
                if(checkedId == R.id.rb_paymode_alipay){
                    payMode = "0";
                }else if(checkedId == R.id.rb_paymode_yinlian)
                    payMode = "1";
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        tvTwenty = (TextView) findViewById(R.id.tv_money_twenty);
        tvThirty = (TextView) findViewById(R.id.tv_money_thirty);
        tvFifty = (TextView) findViewById(R.id.tv_money_fifty);
        tvHundred = (TextView) findViewById(R.id.tv_money_hundred);
        tvTwoHundred = (TextView) findViewById(R.id.tv_money_twohundred);
        tvThreeHundred = (TextView) findViewById(R.id.tv_money_threehundred);
        cardBalanceView = (TextView) findViewById(R.id.tv_cardbalance);
        cardNumView = (TextView) findViewById(R.id.tv_cardnum);
        payModeGroup = (RadioGroup) findViewById(R.id.rg);
        submitButton = (Button) findViewById(R.id.btn_submit);
        backButton = (ImageView) findViewById(R.id.tv_title_back);
    }

    /**
     * 控件点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_money_twenty) {

            // Each amount tile marks itself selected and clears the other five, so at most one
            // tile looks selected and selectedAmount matches it.
            tvTwenty.setSelected(true);
            tvThirty.setSelected(false);
            tvFifty.setSelected(false);
            tvHundred.setSelected(false);
            tvTwoHundred.setSelected(false);
            tvThreeHundred.setSelected(false);

            selectedAmount = "2000";

        } else if (v.getId() == R.id.tv_money_thirty) {
            tvTwenty.setSelected(false);
            tvThirty.setSelected(true);
            tvFifty.setSelected(false);
            tvHundred.setSelected(false);
            tvTwoHundred.setSelected(false);
            tvThreeHundred.setSelected(false);

            selectedAmount = "3000";
        } else if (v.getId() == R.id.tv_money_fifty) {
            tvThirty.setSelected(false);
            tvTwenty.setSelected(false);
            tvFifty.setSelected(true);
            tvHundred.setSelected(false);
            tvTwoHundred.setSelected(false);
            tvThreeHundred.setSelected(false);

            selectedAmount = "5000";
        } else if (v.getId() == R.id.tv_money_hundred) {
            tvHundred.setSelected(true);
            tvThirty.setSelected(false);
            tvTwenty.setSelected(false);
            tvFifty.setSelected(false);
            tvTwoHundred.setSelected(false);
            tvThreeHundred.setSelected(false);

            selectedAmount = "10000";
        } else if (v.getId() == R.id.tv_money_twohundred) {
            tvHundred.setSelected(false);
            tvThirty.setSelected(false);
            tvFifty.setSelected(false);
            tvTwenty.setSelected(false);
            tvTwoHundred.setSelected(true);
            tvThreeHundred.setSelected(false);

            selectedAmount = "20000";
        } else if (v.getId() == R.id.tv_money_threehundred) {
            tvHundred.setSelected(false);
            tvThirty.setSelected(false);
            tvFifty.setSelected(false);
            tvTwenty.setSelected(false);
            tvTwoHundred.setSelected(false);
            tvThreeHundred.setSelected(true);

            selectedAmount = "30000";
        } else if(v.getId() == R.id.btn_submit){//提交
            // Validation order: an amount must be chosen first, then a channel, and only then does
            // payment start.
            if(TextUtils.isEmpty(selectedAmount)){
                ToastHelper.show(this,"");
                return;
            }
            if(!payChannelChosen){
                ToastHelper.show(this,"请选择支付渠道！");
                return;
            }
            //支付
            payByChannel(payMode);
        }else if(v.getId() == R.id.tv_title_back){
            finish();
        }
    }

    /**
     * 根据不同渠道去支付
     * @param payMode
     */
    private void payByChannel(String payMode) {
        // Channel "0" accepts any of the six amounts. Channel "1" accepts only "5000" and larger,
        // so "2000" and "3000" get the warning toast and no request is sent.
        if(payMode.equals("0")){//支付宝支付
            requestKoukuan();
        }else if(payMode.equals("1")){//银联支付
            if(selectedAmount.equals("5000") || selectedAmount.equals("10000")
                    || selectedAmount.equals("20000") || selectedAmount.equals("30000")){
                requestKoukuan();//原扣款流程
            }else {
                ToastHelper.show(this,"银联支付方式金额不得少于50");
            }
        }
    }

    //=======================================银联原扣款流程===============================//

    private final int REQUEST_PAY = 0x01;//接口平台扣款后支付请求
    /**
     * Compared in onActivityResult against the result code returned by UnionSyneNorPayActivity.
     */
    private final int RESULT_SUCCESS = 0x02;//支付成功返回码
    private final int RESULT_QUERY = 0x03;//支付结果不明，需查询返回码
    /**
     * 请求扣款申请
     */
    private void requestKoukuan() {
        showProgressDialog(this,"");
        // Message what 1 means the worker thread has stored bankInfo and the order data, so the
        // payment screen can start. Any other value shows a toast. Either way the progress dialog
        // opened just above is dismissed here.
        pendingHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                dismissProgressDialog();
                if(msg.what == 1){//请求成功

                    Intent intent = new Intent(PutCardPayActivity.this,UnionSyneNorPayActivity.class);//启动银联加渡支付界面
                    intent.putExtra("",bankInfo);//传递银行信息
                    intent.putExtra("",payMode);//支付方式
                    startActivityForResult(intent,REQUEST_PAY);//为了返回结果启动

                }else {
                    ToastHelper.show(PutCardPayActivity.this,"");
                }
            }
        };

        SharedPreferences preserve = getSharedPreferences("preserve", Context.MODE_PRIVATE);
        sessionId = preserve.getString("sessionid", "");
        imei = preserve.getString("imei", "");
        appInfo = preserve.getString("fxkh", "");
        cardType = preserve.getString("cardtype", "");
        // Requires the stored imei to have at least 12 characters, otherwise substring throws
        // before any request is built.
        imeiPrefix = imei.substring(0,12);

        koukuanRequest = new KouKuanShenQingBean();
        KouKuanShenQingBean.ContentBean content = new KouKuanShenQingBean.ContentBean(); //内容
        KouKuanShenQingBean.MsgHeadBean msgHead = new KouKuanShenQingBean.MsgHeadBean(); //报文头
        KouKuanShenQingBean.SignDataBean signData = new KouKuanShenQingBean.SignDataBean(); //签名
        msgHead.setVersionId(versionId);//系统版本号
        msgHead.setIMEI(imei);//终端机IMEI号
        msgHead.setMsgType("");//交易代码
        msgHead.setReceiverId("00000000000");//接收方机构编码
        msgHead.setReserve("");//保留字段
        msgHead.setSessionId(sessionId);//终端会话ID
        msgHead.setSendDate(getCurrentDate());//客户端请求日期
        msgHead.setSenderId("");//默认为""
        msgHead.setSendTime(getCurrentTime());//客户端请求时间
        msgHead.setTerminalType("01");//终端机类型
        koukuanRequest.setMsgHead(msgHead);

        content.setAppInfo(appInfo);//应用信息
        // Card type "0215" maps to ID "1002", and "0225", "0216" and "0212" map to "1003". Any
        // other card type leaves the ID unset in the request.
        if(cardType.equals("0215")){
            content.setID("1002");//卡类型id
        }else if(cardType.equals("0225") || cardType.equals("0216") || cardType.equals("0212")){
            content.setID("1003");//卡类型id
        }
        // Order number is the 12-character IMEI prefix, then the current date and time, then three
        // random digits, so requests from one device differ by timestamp and random suffix.
        orderNo = imeiPrefix  + getCurrentDate() + getCurrentTime() + getRandomThreeDigits();
        content.setOrderNo(orderNo);//平台订单号
        content.setPayType("09");//支付方式
        //充值金额（接口平台要求  5000 : "00005000"）
        orderMoney = "00000000".substring(0, 8 - selectedAmount.length()) + selectedAmount;
        Log.e("",orderMoney);
        content.setOrderMoney(orderMoney);
        content.setJylx("24");//交易类型
        koukuanRequest.setContent(content);

        Gson gson = new Gson();
        // The signature covers only the content object, wrapped as {"content":...}, not the
        // message head.
        String requestContent= "{"+"\"content\":"+gson.toJson(content)+"}";
        Log.e("","CONTENT="+requestContent);

        // The hex form of the wrapped content's bytes goes to Sha1Hasher.sha1Hex, and that digest
        // is encrypted with RsaCipher under KeyProvider's public key to form the sign cipher.
        String contentHashHexStr = Sha1Hasher.sha1Hex(bytesToHex(requestContent.getBytes()));
        String encrypCiper = RsaCipher.encryptText(contentHashHexStr,KeyProvider.getPublicKey());
        signData.setSignCipher(encrypCiper);//根据key对内容加密
        koukuanRequest.setSignData(signData);

        // Serialized after setSignData, so the posted JSON carries the head, content and signature
        // together.
        final String requestJson = gson.toJson(koukuanRequest);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = HttpPoster.post("http://203.0.113.10:9067/mobile/Kfop.do?",requestJson);
                // No response shows a non-cancelable dialog whose button closes this screen.
                if(TextUtils.isEmpty(response)){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog(PutCardPayActivity.this).builder().setTitle("")
                                    .setMsg("")
                                    .setPositiveButton("", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    }).setCancelable(false).show();

                        }
                    });
                }else {
                    Log.e("",""+response);
                    //JSON解析，提取相关信息
                    Gson gson = new Gson();
                    try {
                        // A malformed body, a null content or a null return code throws inside
                        // this try and ends in the same closing dialog as an empty response.
                        GetKoukuanShenQingBean spendBean = gson.fromJson(response,GetKoukuanShenQingBean.class);
                        GetKoukuanShenQingBean.ContentBean contentBean = spendBean.getContent();

                        //返回码
                        String returnCode = contentBean.getRetCode();
                        //如果请求扣款成功，解析返回信息，并转到后面
                        if(returnCode.equals("00")){
                            String random = contentBean.getRandom();//随机数
                            String orderSequence = contentBean.getOrderSeq();//支付请求顺序号
                            String bankInfo = contentBean.getBankInfo();//银行信息

                            // The fields are written before the message is sent, so the handler
                            // already sees the new bankInfo when it builds the intent.
                            PutCardPayActivity.this.orderSeq = orderSequence;
                            PutCardPayActivity.this.bankInfo = bankInfo;

                            SharedPreferences preserve = getSharedPreferences("preserve", Context.MODE_PRIVATE);
                            // Later steps read these keys: queryUnionPayResult reads "orderNo",
                            // and saveOrderToDb reads "orderseq" and "amount". Each put is
                            // committed on its own.
                            preserve.edit().putString("orderNo",orderNo).commit();//本程序自定义订单号
                            preserve.edit().putString("kouKuanRandom",random).commit();//扣款随机数
                            preserve.edit().putString("orderseq",orderSequence).commit();//支付请求顺序号
                            preserve.edit().putString("amount",selectedAmount).commit();//实际扣款金额

                            Message msg = new Message();
                            msg.what = 1;
                            pendingHandler.sendMessage(msg);

                        }else {
                            Message msg = new Message();
                            msg.what = 2;
                            pendingHandler.sendMessage(msg);
                        }
                    }catch (Exception e){
                        //回调到主界面更新UI
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog(PutCardPayActivity.this).builder().setTitle("")
                                        .setMsg("")
                                        .setPositiveButton("", new View.OnClickListener() {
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
        }).start();
    }


    //======================加渡支付方面操作===================//
    /**
     * 处理银联加渡支付界面返回的结果
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only results from the payment screen started by pendingHandler are handled here; other
        // request codes are ignored.
        if(requestCode == REQUEST_PAY){
            if(resultCode == RESULT_SUCCESS){//支付成功
                // The order is saved before navigation, so a finished screen never skips the local
                // record.
                saveOrderToDb();//支付成功，保存支付信息到本地
                Intent intent = new Intent(this, PutCardCircleActivity.class);
                startActivity(intent);//跳转到卡圈
                overridePendingTransition(0, 0);//去掉activity动画效果
                finish();//finish掉本界面
            }else if(resultCode == RESULT_QUERY){
                //支付结果不明，需查询
                queryUnionPayResult();
            }else {
                ToastHelper.show(this,"");
            }
        }
    }

    /**
     * 查询银联支付结果
     */
    private void queryUnionPayResult() {

        showProgressDialog(this,"");
        //请求参数
        SyneNorChaXunBean syneNorRequest = new SyneNorChaXunBean();
        syneNorRequest.setApiName("api_union_000120");
        syneNorRequest.setBizType("");
        syneNorRequest.setMerId("");
        String orderNUm = getSharedPreferences("preserve", Context.MODE_PRIVATE).getString("orderNo", "");
        syneNorRequest.setOrderId(orderNUm);
        String priKey = "";

        //签名
        Map<String,String> map = new HashMap<>();
        map.put("apiName", "api_union_000120");
        map.put("", "");
        map.put("", "");
        map.put("orderId", orderNUm);
        // If buildSign throws, the stack trace is printed and the request is still sent with
        // priKey's initial value.
        try {
            priKey = SignUtils.buildSign("", map);
        } catch (Exception e) {
            e.printStackTrace();
        }

        syneNorRequest.setSign(priKey);//签名信息

        Gson gson = new Gson();
        final String requestJson = gson.toJson(syneNorRequest);
        Log.e("","查询佳都发送="+requestJson);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpPoster.post("http://api.query.example:30033/api/service?",requestJson);
                if(TextUtils.isEmpty(result)){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            ToastHelper.show(PutCardPayActivity.this,"");
                        }
                    });
                }else {
                    Log.e("",""+result);
                    //JSON解析，提取相关信息
                    Gson gson = new Gson();
                    try {
                        SyneNorGetChaXunBean syneNorGetChaXunBean = gson.fromJson(result,SyneNorGetChaXunBean.class);
                        //返回码
                        String resp_code = syneNorGetChaXunBean.getResp_code();

                        //响应明细
                        SyneNorGetChaXunBean.ResponseDetailBean response_detail_first = syneNorGetChaXunBean.getResponse_detail();
                        // A missing response_detail leaves resp_state empty, which rules out the
                        // success branch.
                        String resp_state = "";
                        if(response_detail_first != null){
                            resp_state = response_detail_first.getResp_state();
                        }

                        // Success needs both resp_code "000000" and resp_state "1". Any other
                        // non-empty resp_code takes the message-error branch. An empty resp_code,
                        // or "000000" with another state, falls to the payment-failure branch.
                        // Every branch, including the catch, dismisses the progress dialog.
                        if(!TextUtils.isEmpty(resp_code) && resp_code.equals("000000")
                                && !TextUtils.isEmpty(resp_state) && resp_state.equals("1")){
                            //支付成功
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    //保存支付成功后的订单信息
                                    saveOrderToDb();
                                    ToastHelper.show(PutCardPayActivity.this,"");
                                    //跳到卡圈
                                    Intent intent = new Intent(PutCardPayActivity.this, PutCardCircleActivity.class);
                                    startActivity(intent);
                                    finish();//关闭本界面
                                }
                            });

                        }else if(!TextUtils.isEmpty(resp_code) && !resp_code.equals("000000")){
                            //报文异常

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                ToastHelper.show(PutCardPayActivity.this,"");
                            }
                        });

                        }else{
                            //支付失败
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    ToastHelper.show(PutCardPayActivity.this,"");
                                }
                            });
                        }

                    }catch (Exception e){
                        //回调到主界面更新UI
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("",e.toString());
                                dismissProgressDialog();
                                ToastHelper.show(PutCardPayActivity.this,"");
                            }
                        });
                    }

                }
            }
        }).start();

    }
    //银联支付成功后保存到本地
    private void saveOrderToDb() {
        Log.e("","进入一级已支付未充值存库操作");
        //插入数据库
        OrderDao orderDao = new OrderDao(this);
        SharedPreferences preserve = getSharedPreferences("preserve", Context.MODE_PRIVATE);
        // Looks up rows by the "orderseq" preference. requestKoukuan writes the orderSeq field and
        // this preference from the same response value, so the lookup and the insert use the same
        // key.
        ArrayList<OrderInfo> ordersByOrderseq = orderDao.getOrdersByOrderseq(preserve.getString("orderseq", ""));
        // No matching row inserts a new order with status "0", the current time and date, and the
        // stored "amount". An existing row keeps all of its values except the status, which is set
        // to "0".
        if(ordersByOrderseq == null || ordersByOrderseq.size()<1){
            orderDao.insertOrder(orderSeq, imei,sessionId,"","0",getCurrentTime(),getCurrentDate(),
                    getSharedPreferences("preserve",Context.MODE_PRIVATE).getString("amount",""));
        }else {
            //更新数据
            OrderInfo orderInfo = ordersByOrderseq.get(0);
            orderDao.updateOrder(orderInfo.orderseq,orderInfo.imei,orderInfo.sessionid,
                    orderInfo.tac,"0",orderInfo.uptime, orderInfo.upday,orderInfo.amount);
        }
    }

}
