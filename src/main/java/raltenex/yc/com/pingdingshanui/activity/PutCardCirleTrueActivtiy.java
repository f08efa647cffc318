/*
 * Shows the success screen after a card top-up and, in the background, sends a write-confirmation
 * request whose outcome is recorded in the local order table. onCreate reads the stored session,
 * order and card values into fields, binds the views and fills the labels before it starts a
 * worker thread, so tac already holds the stored value when the request is built. The worker posts
 * message 1 for a confirmed reply and 2 for an empty reply, a failed code or an exception.
 * messageHandler turns that message into status "2" or "1" on the matching order row. Both buttons
 * clear the stored values and close the screen.
 */
package raltenex.yc.com.pingdingshanui.activity;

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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import raltenex.yc.com.pingdingshanui.ParentActivity;
import raltenex.yc.com.pingdingshanui.R;
import raltenex.yc.com.pingdingshanui.crypto.HttpPoster;
import raltenex.yc.com.pingdingshanui.crypto.KeyProvider;
import raltenex.yc.com.pingdingshanui.crypto.RsaCipher;
import raltenex.yc.com.pingdingshanui.crypto.Sha1Hasher;
import raltenex.yc.com.pingdingshanui.database.OrderDao;
import raltenex.yc.com.pingdingshanui.database.OrderInfo;
import raltenex.yc.com.pingdingshanui.gsonbean.GetWriteConfirmBean;
import raltenex.yc.com.pingdingshanui.gsonbean.XieKaQueRenBean;

public class PutCardCirleTrueActivtiy extends ParentActivity {

    private ImageView backView;

    private TextView fxkhView;
    private TextView oldBalanceView;
    private TextView newBalanceView;
    private TextView orderTimeView;

    private Button submitButton;

    /**
     * Copied from preferences by loadPrefs and used by messageHandler when it has to insert a new
     * order row.
     */
    private String sessionId;
    private String orderSeq;
    private String imei;
    /**
     * TAC from the "st_TAC" key. It is empty until loadPrefs runs, fillData sets it again, and it
     * is sent in the confirmation content.
     */
    private String tac = "";
    private String amount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_putcardtrue);

        loadPrefs();

        findViews();
        bindListeners();
        fillData();

        // The network call runs off the main thread, and its result reaches the UI thread only
        // through messageHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                confirmRecharge();
            }
        }).start();
    }

    /**
     * Builds the signed confirmation message, posts it and reports the result as a message code.
     * It reads the session, order and IMEI values straight from preferences into locals, so the
     * IMEI default here is an empty string while loadPrefs uses "no".
     */
    private void confirmRecharge() {
        try {

            SharedPreferences prefs = getSharedPreferences("preserve", MODE_PRIVATE);
            String sessionid = prefs.getString("sessionid", "no");
            String orderNo = prefs.getString("orderNo", "no");
            String orderSeq = prefs.getString("orderseq", "no");
            String imei = prefs.getString("imei", "");

            //包装写卡确认请求
            XieKaQueRenBean sendBean = new XieKaQueRenBean();
            XieKaQueRenBean.ContentBean contentBean = new XieKaQueRenBean.ContentBean();
            XieKaQueRenBean.MsgHeadBean headBean = new XieKaQueRenBean.MsgHeadBean();
            XieKaQueRenBean.SignDataBean signDataBean = new XieKaQueRenBean.SignDataBean();

            headBean.setVersionId("01");
            headBean.setIMEI(imei);
            headBean.setMsgType("795000018090");
            headBean.setReceiverId("00000000000");
            headBean.setReserve("");
            headBean.setSessionId(sessionid);
            headBean.setSendDate(getCurrentDate());
            headBean.setSenderId("03795250");
            headBean.setSendTime(getCurrentTime());
            headBean.setTerminalType("01");

            sendBean.setMsgHead(headBean);
            contentBean.setTAC(tac);
            // Status "2" is sent inside the content object, so it is covered by the signature.
            contentBean.setStatus("2");
            contentBean.setOrderSeq(orderSeq);
            sendBean.setContent(contentBean);

            // Only the content object, wrapped as {"content":...}, is signed. Its JSON bytes are
            // turned to hex and passed to Sha1Hasher.sha1Hex, and that string is encrypted by
            // RsaCipher under the KeyProvider key to form signCipher. A change to contentBean
            // after this point would alter the sent content but not the signature.
            String Content = new Gson().toJson(contentBean);
            String localStr = "{"
                    + "\"content\":"
                    + Content
                    + "}";
            Log.e("YC", "CONTENT=" + localStr);
            String localSha1HsxStr = Sha1Hasher.sha1Hex(bytesToHex(localStr.getBytes()));
            signDataBean.setSignCipher(RsaCipher.encryptText(localSha1HsxStr, KeyProvider.getKey()));

            sendBean.setSignData(signDataBean);

            // The full request, with header, content and signature, is serialized only after the
            // signature is attached.
            String jsonData = new Gson().toJson(sendBean);

            String response = HttpPoster.post("http://203.0.113.10:9067/mobile/Kfop.do?", jsonData);
            // A null or empty reply counts as a failed confirmation.
            if (TextUtils.isEmpty(response)) {
                Message message = new Message();
                message.what = 2;
                messageHandler.sendMessage(message);
            } else {
                Gson gson = new Gson();
                try {
                    GetWriteConfirmBean sessionIdBean = gson.fromJson(response, GetWriteConfirmBean.class);
                    // Only the return code "00" counts as confirmed. A reply with no content or no
                    // code throws NullPointerException, which the outer catch also reports as code
                    // 2.
                    if (sessionIdBean.getContent().getRetCode().equals("00")) {
                        Message message = new Message();
                        message.what = 1;
                        messageHandler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 2;
                        messageHandler.sendMessage(message);
                    }
                } catch (JsonSyntaxException e) {
                    Message message = new Message();
                    message.what = 2;
                    messageHandler.sendMessage(message);
                }
            }

        } catch (Exception e) {
            Message message = new Message();
            message.what = 2;
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Created as a field, so it is bound to the thread that constructs the activity, and
     * handleMessage runs there. Both cases look up the order by the orderSeq field and write
     * status "2" on confirmation or "1" on failure.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    //确认成功，三级充值写入数据库-2
                    Log.e("YC", "确认成功，三级充值已确认进入存库操作");
                    OrderDao orderDao1 = new OrderDao(PutCardCirleTrueActivtiy.this);
                    // When rows exist, only the first is changed, and only its status. Every other
                    // column is written back from the stored row.
                    ArrayList<OrderInfo> orders1 = orderDao1.getOrdersByOrderseq(orderSeq);
                    if ((orders1 != null) && (orders1.size() >= 1)) {
                        OrderInfo orderInfo = orders1.get(0);
                        orderDao1.updateOrder(orderInfo.orderseq, orderInfo.imei, orderInfo.sessionid, orderInfo.tac, "2",
                                orderInfo.uptime, orderInfo.upday, orderInfo.amount);
                    } else {
                        // With no row yet, a new one is built from the fields loadPrefs read plus
                        // the current date and time.
                        orderDao1.insertOrder(orderSeq, imei, sessionId, tac, "2",
                                getCurrentTime(), getCurrentDate(), amount);
                    }

                    break;
                case 2:
                    //确认失败，二级充值写入数据库-1
                    Log.e("YC", "确认失败，二级充值未确认进入存库操作");
                    OrderDao orderDao2 = new OrderDao(PutCardCirleTrueActivtiy.this);
                    ArrayList<OrderInfo> orders2 = orderDao2.getOrdersByOrderseq(orderSeq);
                    if ((orders2 != null) && (orders2.size() >= 1)) {
                        OrderInfo orderInfo = orders2.get(0);
                        orderDao2.updateOrder(orderInfo.orderseq, orderInfo.imei, orderInfo.sessionid, orderInfo.tac, "1",
                                orderInfo.uptime, orderInfo.upday, orderInfo.amount);
                    } else {
                        orderDao2.insertOrder(orderSeq, imei, sessionId, tac, "1",
                                getCurrentTime(), getCurrentDate(), amount);
                    }

                    break;
            }
        }
    };


    /**
     * Balances are shown exactly as stored, or as the default "no" if a key is missing. The time
     * is when the screen opens.
     */
    private void fillData() {
        backView.setBackgroundResource(R.drawable.x_white);
        SharedPreferences prefs = getSharedPreferences("preserve", MODE_PRIVATE);
        String fxkh = prefs.getString("fxkh", "no");
        String oldBalance = prefs.getString("balance", "no");
        String newBalance = prefs.getString("newbalance", "no");
        String ordetTime = getCurrentTime3();

        orderTimeView.setText("交易时间：" + ordetTime);
        oldBalanceView.setText("充前余额：" + oldBalance + "元");
        newBalanceView.setText("充后余额：" + newBalance + "元");
        fxkhView.setText("充值卡号：" + fxkh);

        // Re-reads the TAC that loadPrefs already loaded, using the same key and default.
        tac = prefs.getString("st_TAC", "no");
    }

    private void bindListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = getSharedPreferences("preserve", MODE_PRIVATE);
                // clear removes every key in the "preserve" file, so the stored order, card and
                // session values are gone once either control is pressed.
                prefs.edit().clear().commit();
                finish();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = getSharedPreferences("preserve", MODE_PRIVATE);
                prefs.edit().clear().commit();
                finish();
            }
        });
    }

    private void findViews() {
        backView = (ImageView) findViewById(R.id.tv_title_back);

        fxkhView = (TextView) findViewById(R.id.tv_fxkh);
        newBalanceView = (TextView) findViewById(R.id.tv_newbalance);
        oldBalanceView = (TextView) findViewById(R.id.tv_oldbalance);
        orderTimeView = (TextView) findViewById(R.id.tv_ordertime);

        submitButton = (Button) findViewById(R.id.btn_submit);
    }

    /**
     * Uses the same format as the failure screen's clock: year-month-day and 24-hour time from the
     * device clock.
     */
    private String getCurrentTime3() {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String re_StrTime = simpleDateFormat.format(date);
        return re_StrTime;
    }

    /**
     * Must run before fillData and the worker thread, since the handler's insert path depends on
     * these fields. A missing amount defaults to an empty string, unlike the other keys.
     */
    public void loadPrefs() {
        SharedPreferences prefs = getSharedPreferences("preserve", MODE_PRIVATE);
        sessionId = prefs.getString("sessionid", "no");
        orderSeq = prefs.getString("orderseq", "no");
        imei = prefs.getString("imei", "no");
        tac = prefs.getString("st_TAC", "no");
        amount = prefs.getString("amount", "");
    }

}
