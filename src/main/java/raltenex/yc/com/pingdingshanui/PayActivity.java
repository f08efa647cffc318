/*
 * Lets the user pick a top-up amount and a payment mode, then builds a signed charge request,
 * posts it on a worker thread and, on success, hands the returned bank info to UPPayAssistEx.
 * Clicks on the amount views store the amount in fen as a string. Clicks in the list store the row
 * index in payMode. The submit button checks both before calling startPayment. startPayment
 * creates payHandler on the UI thread so the worker can report outcome codes 1 and 2 back to it,
 * and it saves order data in the "preserve" preferences for later steps.
 */
package raltenex.yc.com.pingdingshanui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.unionpay.UPPayAssistEx;

import raltenex.yc.com.pingdingshanui.util.ByteEncoder;
import raltenex.yc.com.pingdingshanui.util.HttpClient;
import raltenex.yc.com.pingdingshanui.util.KeyProvider;
import raltenex.yc.com.pingdingshanui.util.SignUtil;
import raltenex.yc.com.pingdingshanui.util.ToastUtil;
import raltenex.yc.com.pingdingshanui.gsonbean.GetKoukuanShenQingBean;
import raltenex.yc.com.pingdingshanui.gsonbean.KouKuanShenQingBean;
import raltenex.yc.com.pingdingshanui.view.AlertDialog;

/**
 * 选择支付方式界面
 */
public class PayActivity extends ParentActivity implements View.OnClickListener {

    /**
     * Becomes true on the first list row click and is never reset; submit refuses to go on while
     * it is false.
     */
    private boolean isListSelect = false;
    private TextView moneyFenView;
    private TextView moneyTenView;
    private TextView moneyTwentyView;
    private TextView moneyFiftyView;
    private TextView moneyHundredView;
    private TextView moneyTwoHundredView;
    private TextView amountText;
    private Button submitButton;
    private ListView payModeList;
    private ImageView backButton;
    /**
     * Chosen amount in fen as a decimal string, e.g. "1000" for 10 yuan; it stays empty until an
     * amount view is clicked, which submit checks first.
     */
    private String amount = "";
    /**
     * Row index of the chosen payment mode as a string, "0" to "4"; getView also compares it with
     * each position to draw the selected icon.
     */
    private String payMode = "";
    private String sessionId;
    private String agentCode;
    private String imei;
    private String cardType;
    /**
     * Bank info from a successful response; the worker thread writes it before sending message 1,
     * and the handler then passes it to UPPayAssistEx.startPay.
     */
    private String bankInfo;
    private KouKuanShenQingBean payRequest;
    /**
     * Placed after the "P" prefix in every generated order number.
     */
    private String merchantNo = "100000000001";
    /**
     * The amount left-padded with zeros to eight digits, as sent in the request content.
     */
    private String orderMoney;
    /**
     * Created anew by each startPayment call on the UI thread, so handleMessage runs there even
     * though the messages come from the worker.
     */
    private Handler payHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // Views must be looked up before bindClickListeners, which dereferences every one of them.
        initViews();
        bindClickListeners();
    }

    private void bindClickListeners() {
        moneyFenView.setOnClickListener(this);
        moneyTenView.setOnClickListener(this);
        moneyTwentyView.setOnClickListener(this);
        moneyFiftyView.setOnClickListener(this);
        moneyHundredView.setOnClickListener(this);
        moneyTwoHundredView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        payModeList.setAdapter(new PayModeAdapter());
        payModeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears selection only on the currently visible children, then marks the clicked
                // row; notifyDataSetChanged makes getView redraw every row's select icon.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    parent.getChildAt(i).setSelected(false);
                }
                view.setSelected(true);
                ((PayModeAdapter) parent.getAdapter()).notifyDataSetChanged();

                isListSelect = true;
                // Maps positions 0 to 4 straight to the same digit, which onClick uses to route
                // the submit.
                if (position == 0) {
                    payMode = "0";
                } else if (position == 1) {
                    payMode = "1";
                } else if (position == 2) {
                    payMode = "2";
                } else if (position == 3) {
                    payMode = "3";
                } else if (position == 4) {
                    payMode = "4";
                }

            }
        });
    }

    private void initViews() {
        moneyFenView = (TextView) findViewById(R.id.tv_money_fen);
        moneyTenView = (TextView) findViewById(R.id.tv_money_ten);
        moneyTwentyView = (TextView) findViewById(R.id.tv_money_twenty);
        moneyFiftyView = (TextView) findViewById(R.id.tv_money_fifty);
        moneyHundredView = (TextView) findViewById(R.id.tv_money_hundred);
        moneyTwoHundredView = (TextView) findViewById(R.id.tv_money_twohundred);
        amountText = (TextView) findViewById(R.id.tv_amount);
        submitButton = (Button) findViewById(R.id.btn_submit);
        backButton = (ImageView) findViewById(R.id.tv_title_back);
        payModeList = (ListView) findViewById(R.id.lv_paymode);
        // Opens CircleActivity directly, with no amount or payment mode check.
        Button next = (Button) findViewById(R.id.btn_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayActivity.this, CircleActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Supplies the five fixed payment rows from three parallel arrays indexed by position, so the
     * count of 5 in getCount must match the lengths of those arrays.
     */
    class PayModeAdapter extends BaseAdapter {

        private String[] payModeNames = {"支付宝支付", "微信支付", "银联支付", "农行支付", "农商行支付"};
        private String[] payModeDescriptions = {"推荐有支付宝账号的用户使用", "推荐有微信账号的用户使用", "推荐使用银联方便的用户使用", "推荐农业银行卡方便的用户使用", "推荐农商行方便的用户使用"};
        private int[] payModeIcons = {R.drawable.alipay, R.drawable.weixin, R.drawable.unionpay, R.drawable.abc, R.drawable.nsh};

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on each call, and uses it only when no recycled view is passed
            // in.
            View view = View.inflate(PayActivity.this, R.layout.item_paymode_layout, null);
            if (convertView == null) {
                convertView = view;
            }
            TextView payModeName = (TextView) convertView.findViewById(R.id.tv_paymode);
            TextView payModeDescribe = (TextView) convertView.findViewById(R.id.tv_paymode_describe);
            ImageView payModeIcon = (ImageView) convertView.findViewById(R.id.iv_paymode);
            ImageView isSelectIcon = (ImageView) convertView.findViewById(R.id.iv_paymode_isselect);

            payModeIcon.setImageResource(payModeIcons[position]);
            payModeName.setText(payModeNames[position]);
            payModeDescribe.setText(payModeDescriptions[position]);

            // A row shows the selected icon if its view is selected or payMode names its position,
            // so the chosen row stays marked after the adapter refresh.
            boolean isSelect = convertView.isSelected() || payMode.equals("" + position);
            if (isSelect) {
                isSelectIcon.setImageResource(R.drawable.paymethod_select);
            } else {
                isSelectIcon.setImageResource(R.drawable.paymethod_unselect);
            }
            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        final int fen = R.id.tv_money_fen, ten = R.id.tv_money_fen, twenty = R.id.tv_money_twenty, fifty = R.id.tv_money_fifty, hundred = R.id.tv_money_hundred, twohundred = R.id.tv_money_twohundred, sure = R.id.btn_submit;
        // Each amount branch selects its own view and deselects the other five, so only one amount
        // looks chosen, and stores the amount in fen: 0.01 yuan is "1", 200 yuan is "20000".
        if (v.getId() == R.id.tv_money_fen) {
            moneyFenView.setSelected(true);
            moneyTenView.setSelected(false);
            moneyTwentyView.setSelected(false);
            moneyFiftyView.setSelected(false);
            moneyHundredView.setSelected(false);
            moneyTwoHundredView.setSelected(false);
            amount = "1";
            amountText.setText("充值金额：0.01元");
        } else if (v.getId() == R.id.tv_money_ten) {
            moneyTenView.setSelected(true);
            moneyFenView.setSelected(false);
            moneyTwentyView.setSelected(false);
            moneyFiftyView.setSelected(false);
            moneyHundredView.setSelected(false);
            moneyTwoHundredView.setSelected(false);
            amount = "1000";
            amountText.setText("充值金额：10元");
        } else if (v.getId() == R.id.tv_money_twenty) {
            moneyTwentyView.setSelected(true);
            moneyFenView.setSelected(false);
            moneyTenView.setSelected(false);
            moneyFiftyView.setSelected(false);
            moneyHundredView.setSelected(false);
            moneyTwoHundredView.setSelected(false);
            amount = "2000";
            amountText.setText("充值金额：20元");
        } else if (v.getId() == R.id.tv_money_fifty) {
            moneyFiftyView.setSelected(true);
            moneyTenView.setSelected(false);
            moneyTwentyView.setSelected(false);
            moneyFenView.setSelected(false);
            moneyHundredView.setSelected(false);
            moneyTwoHundredView.setSelected(false);
            amount = "5000";
            amountText.setText("充值金额：50元");
        } else if (v.getId() == R.id.tv_money_hundred) {
            moneyHundredView.setSelected(true);
            moneyTenView.setSelected(false);
            moneyTwentyView.setSelected(false);
            moneyFiftyView.setSelected(false);
            moneyFenView.setSelected(false);
            moneyTwoHundredView.setSelected(false);
            amount = "10000";
            amountText.setText("充值金额：100元");
        } else if (v.getId() == R.id.tv_money_twohundred) {
            moneyHundredView.setSelected(false);
            moneyTenView.setSelected(false);
            moneyTwentyView.setSelected(false);
            moneyFiftyView.setSelected(false);
            moneyFenView.setSelected(false);
            moneyTwoHundredView.setSelected(true);
            amount = "20000";
            amountText.setText("充值金额：200元");
        } else if (v.getId() == R.id.btn_submit) {

            // Checks run in order: the amount, then whether any mode row was clicked, then the
            // mode itself; only mode "2" goes on to startPayment, and the others show a toast.
            if (TextUtils.isEmpty(this.amount)) {
                ToastUtil.show(PayActivity.this, "请选择支付金额！");
            } else if (!isListSelect) {
                ToastUtil.show(PayActivity.this, "请选择支付方式！");
            } else if (this.payMode.equals("1")) {
                ToastUtil.show(PayActivity.this, "微信功能尚未开通");
            } else if (this.payMode.equals("0")) {
                ToastUtil.show(PayActivity.this, "支付宝功能尚未开通");
            } else if (this.payMode.equals("2")) {
                startPayment();
            } else if (this.payMode.equals("3")) {
                ToastUtil.show(PayActivity.this, "农行支付暂未开通");
            } else if (this.payMode.equals("4")) {
                ToastUtil.show(PayActivity.this, "农商行支付暂未开通");
            }
        }
    }

    private void startPayment() {
        // Message 1 means the server accepted the request, so the dialog closes and the payment
        // SDK starts; message 2 covers any return code other than "00".
        payHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        dismissProgressDialog();
                        ToastUtil.show(PayActivity.this, "成功");
                        // bankInfo was set by the worker before this message was sent, so it holds
                        // the value from this request.
                        UPPayAssistEx.startPay(PayActivity.this, null, null, bankInfo, "00");
                        break;
                    case 2:
                        dismissProgressDialog();
                        ToastUtil.show(PayActivity.this, "网络状态异常，设备不可用！");
                        break;
                }
            }
        };

        // Session and device values stored in "preserve"; each defaults to an empty string when
        // absent.
        SharedPreferences preferences = this.getSharedPreferences("preserve", Context.MODE_PRIVATE);
        sessionId = preferences.getString("sessionid", "");
        imei = preferences.getString("imei", "");
        agentCode = preferences.getString("fxkh", "");
        cardType = preferences.getString("cardtype", "");

        // The progress dialog stays up until the handler or one of the failure branches dismisses
        // it.
        showProgressDialog(this, "请稍等。。。");

        payRequest = new KouKuanShenQingBean();
        final KouKuanShenQingBean.ContentBean contentBean = new KouKuanShenQingBean.ContentBean();
        KouKuanShenQingBean.MsgHeadBean msgHeadBean = new KouKuanShenQingBean.MsgHeadBean();
        final KouKuanShenQingBean.SignDataBean signDataBean = new KouKuanShenQingBean.SignDataBean();
        // Header fields are fixed values, except the IMEI, the session id and the send date and
        // time taken now.
        msgHeadBean.setVersionId("01");
        msgHeadBean.setIMEI(imei);
        msgHeadBean.setMsgType("443000018030");
        msgHeadBean.setReceiverId("00000000000");
        msgHeadBean.setReserve("");
        msgHeadBean.setSessionId(sessionId);
        msgHeadBean.setSendDate(getCurrentDate());
        msgHeadBean.setSenderId("03795250");
        msgHeadBean.setSendTime(getCurrentTime());
        msgHeadBean.setTerminalType("01");
        payRequest.setMsgHead(msgHeadBean);

        contentBean.setAppInfo(agentCode);
        // Card type "0215" sets ID "1002" and "0225" sets "1003"; any other value, including an
        // empty one, leaves ID unset.
        if (cardType.equals("0215")) {
            contentBean.setID("1002");
        } else if (cardType.equals("0225")) {
            contentBean.setID("1003");
        }
        // Built from the "P" prefix, merchantNo, the current date and time and getOrderSuffix; it
        // is kept so it can be saved as orderNo after success.
        String oriOrderNo = "P" + merchantNo + getCurrentDate() + getCurrentTime() + getOrderSuffix();
        contentBean.setOrderNo(oriOrderNo);
        // startPayment is only called for mode "2", so the pay type is always set here.
        if (payMode.equals("2")) {
            // 银联支付
            contentBean.setPayType("08");
        }

        // 金额，单位是分，不足前补零至8位
        orderMoney = "00000000".substring(0, 8 - amount.length()) + amount;
        Log.e("YC", orderMoney);
        // Worked example: amount "1000" gives "0000" + "1000" = "00001000". The substring length
        // stays non-negative because each preset amount has at most five digits.
        contentBean.setOrderMoney(orderMoney);
        contentBean.setJylx("24");
        payRequest.setContent(contentBean);

        // The signed text wraps only the content object under a "content" key, so the head and
        // signData are not covered; content must be complete before this line.
        String CONTENT = "{" + "\"content\":" + (new Gson()).toJson(contentBean) + "}";
        Log.e("YC", "CONTENT=" + CONTENT);

        // The bytes of that text are digested with digestBytes, encoded by ByteEncoder and signed
        // with the key from KeyProvider. The result goes into signData before the whole request is
        // serialized.
        String signature = SignUtil.sign(ByteEncoder.encode(digestBytes(CONTENT.getBytes())), KeyProvider.getKey());
        signDataBean.setSignCipher(signature);
        payRequest.setSignData(signDataBean);

        // Serialized on the UI thread, so the worker only sends a finished string.
        final String paymentJson = new Gson().toJson(payRequest);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread because the post blocks; a null or empty result is
                // treated as a network failure.
                String resultJson = HttpClient.post("http://203.0.113.10:9067/mobile/Kfop.do?", paymentJson);
                if (TextUtils.isEmpty(resultJson)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            // The dialog is not cancelable, so the user must confirm, and
                            // confirming finishes the activity.
                            new AlertDialog(PayActivity.this).builder().setTitle("系统提示").setMsg("网络故障支付失败，请退出支付").setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            }).setCancelable(false).show();
                        }
                    });
                } else {
                    Log.e("YC", "返回值=" + resultJson);
                    Gson gson = new Gson();
                    try {
                        GetKoukuanShenQingBean bean = gson.fromJson(resultJson, GetKoukuanShenQingBean.class);
                        GetKoukuanShenQingBean.ContentBean contentBean1 = bean.getContent();
                        // Return code "00" is success; any other code sends message 2.
                        if (contentBean1.getRetCode().equals("00")) {
                            String random = contentBean1.getRandom();
                            String orderseq = contentBean1.getOrderSeq();
                            String bankinfo = contentBean1.getBankInfo();
                            bankInfo = bankinfo;
                            // Saves the order number, the server's random value and order
                            // sequence, and the amount in fen, each with its own commit, before
                            // message 1 starts the SDK.
                            SharedPreferences preferences1 = getSharedPreferences("preserve", Context.MODE_PRIVATE);
                            preferences1.edit().putString("orderNo", oriOrderNo).commit();
                            preferences1.edit().putString("kouKuanRandom", random).commit();
                            preferences1.edit().putString("orderseq", orderseq).commit();
                            preferences1.edit().putString("amount", amount).commit();
                            Message message = new Message();
                            message.what = 1;
                            payHandler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.what = 2;
                            payHandler.sendMessage(message);
                        }
                    } catch (JsonSyntaxException e) {
                        // A malformed response lands here; the blocking dialog is posted to the UI
                        // thread because views must be shown there, not on the worker.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                new AlertDialog(PayActivity.this).builder().setTitle("系统提示").setMsg("服务器故障，请退出支付").setPositiveButton("确定", new View.OnClickListener() {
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
}
