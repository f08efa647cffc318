/*
 * Gates an NFC top-up screen behind a startup check, then reads a tapped transit card and routes
 * the user to the next screen. On the main thread, onCreate checks NFC, the device id and the
 * stored user id. It then starts a worker thread that makes sure the card command strings are
 * cached in the "APDU" preferences, fetching them again when they are missing or the server
 * reports a new version. It then requests a session id and auth value and logs in with them;
 * success sets checkPassed. Only after that does a card delivered through foreground dispatch get
 * read. Its number, balance and type are stored in the "preserve" preferences. A server query on a
 * second worker thread then opens either the make-up-order screen or the payment screen.
 */
package raltenex.yc.com.pingdingshanui.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;

import raltenex.yc.com.pingdingshanui.InstallationId;
import raltenex.yc.com.pingdingshanui.ParentActivity;
import raltenex.yc.com.pingdingshanui.R;
import raltenex.yc.com.pingdingshanui.crypto.HexCodec;
import raltenex.yc.com.pingdingshanui.crypto.HttpPoster;
import raltenex.yc.com.pingdingshanui.crypto.KeyProvider;
import raltenex.yc.com.pingdingshanui.crypto.RsaCipher;
import raltenex.yc.com.pingdingshanui.crypto.Sha1Hasher;
import raltenex.yc.com.pingdingshanui.crypto.ToastHelper;
import raltenex.yc.com.pingdingshanui.gsonbean.ApplyForAPDU;
import raltenex.yc.com.pingdingshanui.gsonbean.CheckAPDUVeisionBean;
import raltenex.yc.com.pingdingshanui.gsonbean.GetApplyForAPDU;
import raltenex.yc.com.pingdingshanui.gsonbean.GetCheckAPDUVeisonBean;
import raltenex.yc.com.pingdingshanui.gsonbean.GetKongQuanXieYiBean;
import raltenex.yc.com.pingdingshanui.gsonbean.GetLoadingParamBean;
import raltenex.yc.com.pingdingshanui.gsonbean.KongQuanXieYiBean;
import raltenex.yc.com.pingdingshanui.gsonbean.LoadingParamBean;
import raltenex.yc.com.pingdingshanui.gsonbean.LoginBean;
import raltenex.yc.com.pingdingshanui.service.ConnectionChangeService;
import raltenex.yc.com.pingdingshanui.view.AlertDialog;

public class PutCardRechargeActivity extends ParentActivity {
    /**
     * Connection to the card from the latest tap. onNewIntent replaces it on each tap, and
     * onDestroy closes whichever one is current.
     */
    private IsoDep isoDep;
    /**
     * apdu指令
     */
    private String apduSelect0105 = "";
    /**
     * Like apduSelect0105, these hold command hex strings. loadApduPrefs reloads them from the
     * "APDU" preferences on every tap, so they are empty until fetchApduCommands has stored them
     * once.
     */
    private String apduSelect1002 = "";
    private String apduSelect1003 = "";
    private String reserveApdu = "";
    private String apduRecode1002 = "";
    private String apduRecode1003 = "";
    private String apduPin = "";
    private String apduRead = "";
    private String apduReadBalance = "";
    /**
     * Filled by readCardData from the first 8 hex characters of the card-info read response;
     * checked against a single accepted value before any further command is sent.
     */
    private String cityCode = "";//城市代码
    /**
     * Four hex characters at offsets 29 to 32 of the card-info response; they choose which
     * application select command readCardData sends.
     */
    private String cardType = "";//卡类型
    /**
     * Device id from TelephonyManager, or a 15-character value built from the installation id by
     * initImei. It is sent in request headers and stored under "imei" after a card read.
     */
    private String imei;
    private String issueCardNo = "";//个人发行卡号
    private String cardSubType = "";//卡子类型
    private String balance = "";//卡余额
    /**
     * Set by requestLoadingParam from the server reply and read by login. This is why login may
     * only run after requestLoadingParam has returned true.
     */
    private String sessionId;
    private String auth;
    private LoginBean loginBean;
    private LoadingParamBean loadingParam;
    private KongQuanXieYiBean kongQuanXieYi;
    private Handler orderHandler;
    private Thread payInfoThread;
    private ProgressDialog progressDialog2;
    private Handler cardCheckHandler;
    /**
     * Written only by cardCheckHandler on the main thread. While it is false, onNewIntent ignores
     * tapped cards and restarts the check flow instead.
     */
    private boolean checkPassed = false;
    private ImageView titleBackButton;

    /**
     * Clearing "preserve" first drops session, card and order values left from an earlier visit.
     * checkMakeupOrder therefore sees the default "no" unless this run stored a session id. If
     * initImei fails, onCreate returns before the user id is saved, the back button is bound or
     * the check flow starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_putcardrecharge);
        getSharedPreferences("preserve", Activity.MODE_PRIVATE).edit().clear().commit();
        //1.开启数据库发送请求服务
        startDbService();
        //2.nfc检测
        checkNfc();
        //3.初始化手机信息
        if (!initImei()) {
            return;

        }
        Log.e("YC", "ONCREATE全局imei=" + imei);

        //4.存储用户信息
        saveUserId();
        findViews();
        bindBackButton();
        placeholder();
        //5.apdu,imei关联性检测
        startCheckFlow();
    }

    /**
     * The running-service check compares against the class name as a string literal, so that
     * literal must change if ConnectionChangeService is moved or renamed.
     */
    private void startDbService() {
        Intent reintent = new Intent(this, ConnectionChangeService.class);
        if (!isServiceRunning(this, "raltenex.yc.com.pingdingshanui.service.ConnectionChangeService")) {
            startService(reintent);
        } else {
            Log.e("YC", "发送请求数据库服务已经开启");
        }
    }

    /**
     * The progress dialog shown here is dismissed by cardCheckHandler when either message arrives.
     * Message 1 means the APDU cache, loading parameters and login all succeeded. Message 2 means
     * any of them failed.
     */
    private void startCheckFlow() {
        //1.开启dialog
        showProgressDialog(this, "请稍等。。。");

        //2.创建handler
        try {
            // Created on the main thread, so handleMessage runs there and may touch dialogs. The
            // worker thread below only posts messages to it.
            cardCheckHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    dismissProgressDialog();
                    // On failure the maintenance dialog appears only when the network is up.
                    // Otherwise checkNetwork has already shown its own dialog, which sends the
                    // user to system settings.
                    if (msg.what == 1) {
                        checkPassed = true;
                    } else if (msg.what == 2) {
                        checkPassed = false;
                        //检查网络连接
                        if (checkNetwork()) {
                            new AlertDialog(PutCardRechargeActivity.this).builder().setTitle("系统提示")
                                    .setMsg("应用服务器在维护，请退出！").setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                   finish();
                                }
                            }).setCancelable(false).show();
                        }
                    }
                }
            };


            // Every network call here blocks, so the whole sequence runs off the main thread and
            // reports back only through cardCheckHandler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Because of short-circuiting, the server version check runs only when all ten
                    // cached commands exist. Commands are fetched when the cache is incomplete or
                    // the version differs, and a failed fetch ends the flow with message 2.
                    if (!hasApduRecords() || !checkApduVersion()) {
                        if (!fetchApduCommands()) {
                            Message msg = new Message();
                            msg.what = 2;
                            cardCheckHandler.sendMessage(msg);
                            return;
                        }
                    }
                    //检测登录
                    if (!requestLoadingParam()) {
                        Message msg = new Message();
                        msg.what = 2;
                        cardCheckHandler.sendMessage(msg);
                        return;
                    } else {
                        // login reuses the sessionId and auth fields that requestLoadingParam just
                        // stored, so swapping these two calls would send null values.
                        if (!login()) {
                            Message msg = new Message();
                            msg.what = 2;
                            cardCheckHandler.sendMessage(msg);
                            return;
                        } else {
                            Message msg = new Message();
                            msg.what = 1;
                            cardCheckHandler.sendMessage(msg);
                        }
                    }

                }
            }).start();
        } catch (Exception e) {
            // Only Handler creation and thread start are covered here. Failures inside the worker
            // thread arrive as message 2 instead.
            checkPassed = false;
            //检查网络连接
            if (checkNetwork()) {
                new AlertDialog(PutCardRechargeActivity.this).builder().setTitle("系统提示")
                        .setMsg("应用服务器在维护，请退出！").setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setCancelable(false).show();
            }
        }
    }

    /**
     * Runs every time the screen becomes visible, for example after returning from system
     * settings, so a newly enabled NFC adapter or granted permission is picked up.
     */
    @Override
    protected void onStart() {
        super.onStart();
        checkNfc();
        if (!initImei()) {
            return;
        }
    }

    /**
     * Returns true when connected. When offline, it shows a dialog whose button opens system
     * settings and finishes this activity.
     */
    private boolean checkNetwork() {
        boolean right = false;
        if (!isNetworkConnected(this)) {
            new AlertDialog(this).builder().setTitle("系统提示")
                    .setMsg("请链接网络！").setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                    PutCardRechargeActivity.this.finish();
                }
            }).setCancelable(false).show();
        } else {
            right = true;
        }
        return right;
    }

    /**
     * Handles two cases. With no NFC adapter, the dialog finishes the activity. With NFC disabled,
     * the dialog opens settings and leaves the activity running, so onStart checks again on
     * return.
     */
    private void checkNfc() {
        NfcAdapter mNfcAdapter;
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (mNfcAdapter == null) {
            new AlertDialog(this).builder().setTitle("系统提示")
                    .setMsg("设备不支持NFC功能，请退出！").setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   finish();
                }
            }).setCancelable(false).show();
            return;
        }
        if (!mNfcAdapter.isEnabled()) {
            new AlertDialog(this).builder().setTitle("系统提示")
                    .setMsg("请在系统设置中先启用NFC功能！").setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                }
            }).setCancelable(false).show();
            return;
        }
    }

    /**
     * Card taps reach this method through the foreground dispatch enabled in onResume.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // A tap before the startup check has passed starts the check again instead of reading the
        // card, so the user must tap once more after it succeeds.
        if (!checkPassed) {
            startCheckFlow();
            return;
        }
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
        } else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent
                .getAction())) {
            // Tech-discovered intents are the only kind acted on. An NDEF intent does nothing, and
            // a plain tag intent only shows a toast.
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            isoDep = IsoDep.get(tag);
            // A tag that does not support IsoDep yields null here and is ignored. After a read
            // attempt, the finally block dismisses any progress dialog even if connect threw.
            if (isoDep != null) {
                try {
                    isoDep.connect();
                    readCardData();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        dismissProgressDialog();
                    } catch (Exception er) {
                        er.printStackTrace();
                    }
                }
            }
        } else if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            Toast.makeText(this, "TAG", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Every command is taken from the "APDU" preferences except the root select and the PIN check.
     * A status of "9000" in the last four hex characters means success. Any exception, including a
     * substring call on an empty or too-short response, ends in the catch block with a "tap again"
     * toast.
     */
    private void readCardData() {
        loadApduPrefs();
        byte[] selectBackByte;
        String selectS;
        byte[] info1002Read;
        String balanceS;
        try {
            //向卡发送0105指令
            selectBackByte = isoDep.transceive(HexCodec.fromHex(apduSelect0105));//0105选择文件

            // The response to the 0105 select is not inspected; only the status of the following
            // read decides whether to continue.
            info1002Read = isoDep.transceive(HexCodec.fromHex(apduRead));//读取卡信息文件

            String info1002s = HexCodec.toHex(info1002Read);
            Log.e("YC", info1002s);
            // Success needs a non-empty response ending in 9000. If the response is non-empty with
            // another status, the user sees the unsupported-card toast. If it is empty, the
            // substring below throws and the catch block shows the read-failure toast.
            if (!TextUtils.isEmpty(info1002s)
                    && info1002s.substring(info1002s.length() - 4, info1002s.length()).equals("9000")) {
                // Both fields are positional slices of the hex string. Eight characters, indices 0
                // to 7, give the city code. Four characters, indices 29 to 32, give the card type.
                cityCode = info1002s.substring(0, 8);
                cardType = info1002s.substring(29, 33);
                Log.e("YC", "citycode=" + cityCode);
                Log.e("YC", "cardtype=" + cardType);
            } else {
                if (info1002s.substring(info1002s.length() - 4, info1002s.length()).equals("9000")) {
                    Log.e("YC", "cr0105 false return=" + info1002s.substring(info1002s.length() - 4, info1002s.length()));
                    ToastHelper.show(this, "读取数据失败请再次贴卡");
                    return;
                } else {
                    ToastHelper.show(this, "此卡片非支持卡片");
                    return;
                }
            }

            // Cards whose city code differs from the single accepted value stop here with the
            // unsupported-card toast.
            if (!cityCode.equals("01294950")) {
                //城市判断
                ToastHelper.show(this, "此卡片非支持卡片");
                return;
            } else {
                // Selects the root (3F00) before the application file. If the select does not
                // return 9000, the read stops.
                selectBackByte = isoDep.transceive(HexCodec.fromHex("00a40000023F00"));
                selectS = HexCodec.toHex(selectBackByte);
                //选择根目录
                if (TextUtils.isEmpty(selectS) || !selectS.substring(selectS.length() - 4, selectS.length()).equals("9000")) {
                    Log.e("YC", "3f00失败=" + selectS);
                    ToastHelper.show(this, "读取数据失败请再次贴卡");
                    return;
                } else {
                    Log.e("YC", "3f00成功=" + selectS);
                    // Types 0215 selects file 1002, while types 0225, 0216 and 0212 select file
                    // 1003. Any other type sends no select and continues with the root still
                    // selected. The select result is only logged.
                    if (cardType.equals("0215")) {
                        //选择直接文件
                        Log.e("YC", "0215+" + apduSelect1002);
                        selectBackByte = isoDep.transceive(HexCodec.fromHex(apduSelect1002));
                        selectS = HexCodec.toHex(selectBackByte);
                        Log.e("YC", "选择文件是否成功=" + selectS);
                    } else if (cardType.equals("0225")) {
                        Log.e("YC", "0225+" + apduSelect1003);
                        selectBackByte = isoDep.transceive(HexCodec.fromHex(apduSelect1003));
                        selectS = HexCodec.toHex(selectBackByte);
                        Log.e("YC", "选择文件是否成功=" + selectS);
                    } else if (cardType.equals("0216")) {
                        Log.e("YC", "0216+" + apduSelect1003);
                        selectBackByte = isoDep.transceive(HexCodec.fromHex(apduSelect1003));
                        selectS = HexCodec.toHex(selectBackByte);
                        Log.e("YC", "选择文件是否成功=" + selectS);
                    } else if (cardType.equals("0212")) {
                        Log.e("YC", "0212+" + apduSelect1003);
                        selectBackByte = isoDep.transceive(HexCodec.fromHex(apduSelect1003));
                        selectS = HexCodec.toHex(selectBackByte);
                        Log.e("YC", "选择文件是否成功=" + selectS);
                    }

                    //校验PIN
                    byte[] pinByte = isoDep.transceive(HexCodec.fromHex("0020000003123456"));//成功返回9000
                    // The PIN check, balance read and record read are all sent before any of their
                    // results is examined, so all three commands reach the card even when the PIN
                    // check fails.
                    byte[] balanceByte = isoDep.transceive(HexCodec.fromHex(apduReadBalance));//读取余额
                    byte[] info15Byte = isoDep.transceive(HexCodec.fromHex(apduRead));//读取文件

                    // The PIN response must be exactly "9000", that is a bare status word with no
                    // data bytes.
                    String pin = HexCodec.toHex(pinByte);
                    if (TextUtils.isEmpty(pin) || !pin.equals("9000")) {
                        Log.e("YC", "pin false return=" + pin);
                        ToastHelper.show(this, "读取数据失败请再次贴卡");
                        return;
                    } else {
                        String info15S = HexCodec.toHex(info15Byte);
                        balanceS = HexCodec.toHex(balanceByte);
                        // Both the record and the balance response must end in 9000. If either is
                        // empty, the log line below throws on substring and control falls to the
                        // catch block.
                        if (TextUtils.isEmpty(info15S) || TextUtils.isEmpty(balanceS)
                                || !info15S.substring(info15S.length() - 4, info15S.length()).equals("9000")
                                || !balanceS.substring(balanceS.length() - 4, balanceS.length()).equals("9000")) {
                            Log.e("pds", "info15 false return=" + info15S.substring(info15S.length() - 4, info15S.length()) + "  balance false return="
                                    + balanceS.substring(balanceS.length() - 4, balanceS.length()));
                            Log.e("YC", "3");
                            ToastHelper.show(this, "读取数据失败请再次贴卡");
                            return;
                        }
                        //截取卡信息字符串
                        issueCardNo = info15S.substring(24, 40);
                        cardSubType = info15S.substring(16, 18);
                        //截取余额信息
                        balanceS = balanceS.substring(0, 8);
                        // The first 8 hex characters are the balance in fen. For "0000041A", the
                        // value is 1050, and dividing by 100 gives "10.5". A value above
                        // Integer.MAX_VALUE makes parseInt throw, which is caught as a read
                        // failure. Dividing by 100 always terminates, so divide() without a
                        // rounding mode cannot throw here.
                        BigInteger bigInteger = new BigInteger(balanceS, 16);
                        BigDecimal bd1 = new BigDecimal(100);
                        //余额由分换算为元
                        balance = new BigDecimal(Integer.parseInt(bigInteger.toString())).divide(bd1).toString();
                        Log.e("YC", "pin=" + pin);
                        Log.e("YC", "余额=" + balance);
                        Log.e("YC", "15文件=" + info15S);
                        Log.e("YC", "发行卡号=" + issueCardNo);
                        // Each value is committed on its own. checkMakeupOrder reads "fxkh" and
                        // "imei" back from these preferences on its worker thread.
                        getSharedPreferences("preserve", Activity.MODE_PRIVATE).edit().putString("fxkh", issueCardNo).commit();
                        getSharedPreferences("preserve", Activity.MODE_PRIVATE).edit().putString("balance", balance).commit();
                        getSharedPreferences("preserve", Activity.MODE_PRIVATE).edit().putString("cardtype", cardType).commit();
                        getSharedPreferences("preserve", Activity.MODE_PRIVATE).edit().putString("imei", imei).commit();
                        //检查是否存在补登
                        checkMakeupOrder();
                    }
                }
            }
        } catch (Exception e) {
            // Any transceive IOException (for example, the card removed mid-read), parse error or
            // bad substring lands here and asks the user to tap again.
            e.printStackTrace();
            Log.e("YC", "异常readCardAndMore=" + e.toString());
            ToastHelper.show(this, "读取数据失败请再次贴卡");
            return;
        }
    }

    /**
     * The non-cancelable dialog stays up until one of three things happens: orderHandler gets
     * message 1 or 2, the empty-response branch runs, or the parse-failure branch runs. Each of
     * these dismisses it.
     */
    private void checkMakeupOrder() {
        progressDialog2 = new ProgressDialog(PutCardRechargeActivity.this);
        progressDialog2.setCanceledOnTouchOutside(false);
        progressDialog2.setMessage("正在检查是否有补登订单");
        progressDialog2.setCancelable(false);
        progressDialog2.show();

        // Message 1 means a pending order exists, and the user confirms before going to
        // PutCardCircleActivity. Message 2 goes straight to PutCardPayActivity with no transition
        // animation. Both finish this screen.
        orderHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    progressDialog2.dismiss();
                    new AlertDialog(PutCardRechargeActivity.this).builder().setTitle("系统提示")
                            .setMsg("此卡有补登订单,直接进入充值页面进行补登或充值").setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intentCircle = new Intent(PutCardRechargeActivity.this, PutCardCircleActivity.class);
                            startActivity(intentCircle);
                            finish();
                        }
                    }).setCancelable(false).show();
                } else if (msg.what == 2) {
                    progressDialog2.dismiss();
                    Intent intentPay = new Intent(PutCardRechargeActivity.this, PutCardPayActivity.class);
                    startActivity(intentPay);
                    overridePendingTransition(0, 0);
                    finish();
                }
            }
        };

        payInfoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Values come from preferences rather than fields. A "no" default means
                // requestLoadingParam or readCardData did not store that key in this run.
                SharedPreferences prefs = getSharedPreferences("preserve", Activity.MODE_PRIVATE);
                String sessionId = prefs.getString("sessionid", "no");
                String imei_new = prefs.getString("imei", "no");
                String fxkh = prefs.getString("fxkh", "no");

                kongQuanXieYi = new KongQuanXieYiBean();
                KongQuanXieYiBean.ContentBean kongQuanXieYiContentBean = new KongQuanXieYiBean.ContentBean();
                KongQuanXieYiBean.MsgHeadBean kongQuanXieYiMsgHeadBean = new KongQuanXieYiBean.MsgHeadBean();
                KongQuanXieYiBean.SignDataBean kongQuanXieYiSignDataBean = new KongQuanXieYiBean.SignDataBean();
                kongQuanXieYiMsgHeadBean.setVersionId("01");
                kongQuanXieYiMsgHeadBean.setIMEI(imei_new);
                kongQuanXieYiMsgHeadBean.setMsgType("795000018010");
                kongQuanXieYiMsgHeadBean.setReceiverId("00000000000");
                kongQuanXieYiMsgHeadBean.setReserve("");
                kongQuanXieYiMsgHeadBean.setSessionId(sessionId);
                kongQuanXieYiMsgHeadBean.setSendDate(getCurrentDate());
                kongQuanXieYiMsgHeadBean.setSenderId("03795250");
                kongQuanXieYiMsgHeadBean.setSendTime(getCurrentTime());
                kongQuanXieYiMsgHeadBean.setTerminalType("01");
                kongQuanXieYi.setMsgHead(kongQuanXieYiMsgHeadBean);
                kongQuanXieYiContentBean.setAppInfo(fxkh);
                kongQuanXieYiContentBean.setOperationType("01");
                kongQuanXieYi.setContent(kongQuanXieYiContentBean);
                Gson gson = new Gson();
                // The signature covers only the content part, wrapped as {"content":...}. Its
                // bytes are turned into hex, SHA-1 hashed to hex, then RSA-encrypted with
                // KeyProvider's key. Every request in this class is signed the same way.
                String contentJsonStr = "{\"content\":" + gson.toJson(kongQuanXieYiContentBean) + "}";
                Log.e("YC", "sessionid loaded=" + !"no".equals(sessionId));
                Log.e("YC", "CONTENT=" + contentJsonStr);
                kongQuanXieYiSignDataBean.setSignCipher(RsaCipher.encryptText(Sha1Hasher.sha1Hex(bytesToHex(contentJsonStr.getBytes())), KeyProvider.getKey()));
                kongQuanXieYi.setSignData(kongQuanXieYiSignDataBean);
                final String url = "http://203.0.113.10:9067/mobile/Kfop.do?";
                String params = gson.toJson(kongQuanXieYi);
                String returnStr = HttpPoster.post(url, params);
                // A null or empty reply shows a dialog that finishes the activity. The dialog is
                // posted with runOnUiThread because this code runs on the worker thread.
                if (TextUtils.isEmpty(returnStr)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog2.dismiss();
                            new AlertDialog(PutCardRechargeActivity.this).builder().setTitle("系统提示")
                                    .setMsg("网络问题请退出").setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                 finish();
                                }
                            }).setCancelable(false).show();
                        }
                    });
                } else {
                    Log.e("YC", "返回值=" + returnStr);
                    try {
                        GetKongQuanXieYiBean getKongQuanXieYiBean = gson.fromJson(returnStr, GetKongQuanXieYiBean.class);
                        GetKongQuanXieYiBean.ContentBean contentBean = getKongQuanXieYiBean.getContent();
                        String retCode = contentBean.getRetCode();
                        String operationType = contentBean.getOperationType();
                        // Both retCode "00" and operationType "01" are needed to treat the card as
                        // having a pending order. Any other combination is routed to the payment
                        // screen.
                        if (retCode.equals("00") && operationType.equals("01")) {
                            //可充值补登
                            Log.e("YC", "准备充值补登");
                            String orderSeq = contentBean.getOrderSeq();
                            String orderNo = contentBean.getOrderNo();
                            String random = contentBean.getRandom();
                            String orderMoney = contentBean.getOrderMoney();
                            String payType = contentBean.getPayType();
                            // The order fields are committed before message 1 is sent, so they are
                            // already stored when the confirm button opens PutCardCircleActivity.
                            prefs.edit().putString("orderNo", orderNo).commit();
                            prefs.edit().putString("kouKuanRandom", random).commit();
                            prefs.edit().putString("amount", orderMoney).commit();
                            prefs.edit().putString("orderseq", orderSeq).commit();
                            prefs.edit().putString("payType", payType).commit();
                            Message message = new Message();
                            message.what = 1;
                            orderHandler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.what = 2;
                            orderHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        // Reached when the reply is not valid JSON or lacks content, retCode or
                        // operationType, since null values make the getters or equals throw.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog2.dismiss();
                                new AlertDialog(PutCardRechargeActivity.this).builder().setTitle("系统提示")
                                        .setMsg("服务器故障，请退出支付").setPositiveButton("确定", new View.OnClickListener() {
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
        payInfoThread.start();
    }

    private void placeholder() {
    }

    private void bindBackButton() {
        titleBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
    }

    private void findViews() {
        titleBackButton = (ImageView) findViewById(R.id.tv_title_back);
    }

    /**
     * Foreground dispatch routes tapped cards to this activity's onNewIntent while it is in front.
     * It must be re-enabled on every resume because onPause turns it off.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                android.R.attr.id, new Intent(this, PutCardRechargeActivity.class),
                Intent.FLAG_ACTIVITY_NEW_TASK);
        enableForegroundDispatch(pendingIntent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        disableForegroundDispatch();
    }

    /**
     * Keys must match the ones fetchApduCommands writes. A missing key yields an empty command
     * string.
     */
    public void loadApduPrefs() {
        apduSelect0105 = getSharedPreferences("APDU", Activity.MODE_PRIVATE).getString("cardselect0105", "");
        apduSelect1002 = getSharedPreferences("APDU", Activity.MODE_PRIVATE).getString("cardselect1002", "");
        apduSelect1003 = getSharedPreferences("APDU", Activity.MODE_PRIVATE).getString("cardselect1003", "");
        apduRecode1002 = getSharedPreferences("APDU", Activity.MODE_PRIVATE).getString("cardrecode1002", "");
        apduRecode1003 = getSharedPreferences("APDU", Activity.MODE_PRIVATE).getString("cardrecode1003", "");
        apduPin = getSharedPreferences("APDU", Activity.MODE_PRIVATE).getString("cardpin", "");
        apduRead = getSharedPreferences("APDU", Activity.MODE_PRIVATE).getString("cardread", "");
        apduReadBalance = getSharedPreferences("APDU", Activity.MODE_PRIVATE).getString("readbalance", "");
    }

    /**
     * The result is true only when the reply's content.retCode is "00". A null or empty reply,
     * malformed JSON or a missing field all give false.
     */
    private boolean login() {
        loginBean = new LoginBean();
        LoginBean.ContentBean loginContentBean = new LoginBean.ContentBean();
        LoginBean.MsgHeadBean loginMsgHeadBean = new LoginBean.MsgHeadBean();
        LoginBean.SignDataBean loginSignDataBean = new LoginBean.SignDataBean();
        loginMsgHeadBean.setVersionId("01");
        loginMsgHeadBean.setIMEI(imei);
        loginMsgHeadBean.setMsgType("795000018070");
        loginMsgHeadBean.setReceiverId("00000000000");
        loginMsgHeadBean.setReserve("");
        // Uses the session id from requestLoadingParam; auth, set at the same time, goes into the
        // content below.
        loginMsgHeadBean.setSessionId(sessionId);
        loginMsgHeadBean.setSendDate(getCurrentDate());
        loginMsgHeadBean.setSenderId("03795250");
        loginMsgHeadBean.setSendTime(getCurrentTime());
        loginMsgHeadBean.setTerminalType("01");
        loginBean.setMsgHead(loginMsgHeadBean);
        loginContentBean.setUserId("admin");
        loginContentBean.setPassword(md5("PASSWORD_PLACEHOLDER"));
        loginContentBean.setAuth(auth);
        loginContentBean.setSessionId(sessionId);
        loginBean.setContent(loginContentBean);
        Gson gson = new Gson();
        // The signature is built from the content object alone, so the values must be final before
        // this line.
        String contentJsonStr = "{\"content\":" + gson.toJson(loginContentBean) + "}";
        loginSignDataBean.setSignCipher(RsaCipher.encryptText(Sha1Hasher.sha1Hex(bytesToHex(contentJsonStr.getBytes())), KeyProvider.getKey()));

        loginBean.setSignData(loginSignDataBean);
        final String url = "http://203.0.113.10:9067/mobile/Kfop.do?";
        String params = gson.toJson(loginBean);
        String returnStr = HttpPoster.post(url, params);
        if (returnStr == null || TextUtils.isEmpty(returnStr)) {
            return false;
        } else {
            Log.e("YC", "返回值=" + returnStr);
            try {
                return "00".equals(new JsonParser().parse(returnStr).getAsJsonObject()
                        .getAsJsonObject("content").get("retCode").getAsString());
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Returns true whenever the reply parses into a content object, whatever its return code. A
     * null reply or missing content gives false. Parsing an empty string makes Gson return null,
     * which leads to the exception path.
     */
    private boolean requestLoadingParam() {
        loadingParam = new LoadingParamBean();
        LoadingParamBean.ContentBean contentBean = new LoadingParamBean.ContentBean();
        LoadingParamBean.MsgHeadBean msgHeadBean = new LoadingParamBean.MsgHeadBean();
        LoadingParamBean.SignDataBean signDataBean = new LoadingParamBean.SignDataBean();
        msgHeadBean.setVersionId("01");
        msgHeadBean.setIMEI(imei);
        msgHeadBean.setMsgType("795000018060");
        msgHeadBean.setReceiverId("00000000000");
        msgHeadBean.setReserve("");
        // A fixed session id is sent because no session exists yet; the real one comes back in
        // this reply.
        msgHeadBean.setSessionId("A201706301109C123456789012345678");
        msgHeadBean.setSendDate(getCurrentDate());
        msgHeadBean.setSenderId("03795250");
        msgHeadBean.setSendTime(getCurrentTime());
        msgHeadBean.setTerminalType("01");
        loadingParam.setMsgHead(msgHeadBean);
        contentBean.setKeyVer("01");
        loadingParam.setContent(contentBean);
        Gson gson = new Gson();
        String contentJsonStr = "{\"content\":" + gson.toJson(contentBean) + "}";
        Log.e("YC", "CONTENT=" + contentJsonStr);
        signDataBean.setSignCipher(RsaCipher.encryptText(Sha1Hasher.sha1Hex(bytesToHex(contentJsonStr.getBytes())), KeyProvider.getKey()));
        loadingParam.setSignData(signDataBean);
        final String url = "http://203.0.113.10:9067/mobile/Kfop.do?";
        String params = gson.toJson(loadingParam);
        String returnStr = HttpPoster.post(url, params);
        if (returnStr == null) {
            return false;
        } else {
            Log.e("YC", "返回值=" + returnStr);
            try {
                GetLoadingParamBean getLoadingParamBean = gson.fromJson(returnStr, GetLoadingParamBean.class);
                GetLoadingParamBean.ContentBean contentBean1 = getLoadingParamBean.getContent();
                // The values are kept in the fields for login and also in "preserve" for later
                // screens and checkMakeupOrder, using a single commit.
                sessionId = contentBean1.getSessionId();
                auth = contentBean1.getAuth();
                SharedPreferences prefs = getSharedPreferences("preserve", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("sessionid", sessionId);
                editor.putString("auth", auth);
                editor.commit();
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Sends the cached "vercode" (default "01" when none is stored). Return code "00" means the
     * versions match. Any other code stores the server's version and returns false so the caller
     * fetches the commands again.
     */
    private boolean checkApduVersion() {
        CheckAPDUVeisionBean cucheckapduveisionBean = new CheckAPDUVeisionBean();
        CheckAPDUVeisionBean.ContentBean checkapduveisoncontentBean = new CheckAPDUVeisionBean.ContentBean();
        CheckAPDUVeisionBean.MsgHeadBean checkapduveisonmsgHeadBean = new CheckAPDUVeisionBean.MsgHeadBean();
        CheckAPDUVeisionBean.SignDataBean checkapduveisonsignDataBean = new CheckAPDUVeisionBean.SignDataBean();
        checkapduveisonmsgHeadBean.setVersionId("01");
        checkapduveisonmsgHeadBean.setIMEI("000000000000000");
        checkapduveisonmsgHeadBean.setMsgType("795000016010");
        checkapduveisonmsgHeadBean.setReceiverId("00000000000");
        checkapduveisonmsgHeadBean.setReserve("");
        checkapduveisonmsgHeadBean.setSessionId("A201706301109C123456789012345678");
        checkapduveisonmsgHeadBean.setSendDate(getCurrentDate());
        checkapduveisonmsgHeadBean.setSenderId("03795250");
        checkapduveisonmsgHeadBean.setSendTime(getCurrentTime());
        checkapduveisonmsgHeadBean.setTerminalType("01");
        cucheckapduveisionBean.setMsgHead(checkapduveisonmsgHeadBean);
        checkapduveisoncontentBean.setApduVer(getSharedPreferences("APDU", Activity.MODE_PRIVATE).getString("vercode", "01"));
        cucheckapduveisionBean.setContent(checkapduveisoncontentBean);
        Gson gson = new Gson();
        String contentJsonStr = "{\"content\":" + gson.toJson(checkapduveisoncontentBean) + "}";
        checkapduveisonsignDataBean.setSignCipher(RsaCipher.encryptText(Sha1Hasher.sha1Hex(bytesToHex(contentJsonStr.getBytes())), KeyProvider.getKey()));
        cucheckapduveisionBean.setSignData(checkapduveisonsignDataBean);
        final String url = "http://203.0.113.10:9067/mobile/Kfop.do?";
        String params = gson.toJson(cucheckapduveisionBean);
        String returnStr = HttpPoster.post(url, params);
        Log.e("YC", "获取apdu检测=" + returnStr);
        boolean flag = false;
        try {
            // If the post returns null, fromJson gives null and getContent throws, so a network
            // failure counts as a version mismatch.
            GetCheckAPDUVeisonBean checkapduveisonBean = new Gson().fromJson(returnStr, GetCheckAPDUVeisonBean.class);
            GetCheckAPDUVeisonBean.ContentBean contentBean = checkapduveisonBean.getContent();
            String retcode = contentBean.getRetCode();
            if (retcode.equals("00")) {
                flag = true;
                Log.e("YC", "版本号相同");
            } else {
                String apduver = contentBean.getApduVer();
                // Removing "cardread" makes hasApduRecords fail on the next check, so the new
                // version forces a fetch even if the fetch after this call fails.
                getSharedPreferences("APDU", Activity.MODE_PRIVATE).edit().putString("vercode", apduver).remove("cardread").commit();
                flag = false;
            }
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    /**
     * lx, type and id select which command the server returns. Unlike the other requests, the
     * header carries only date, time and message type.
     */
    private String buildApduRequest(final String lx, final String type, final String id) {
        ApplyForAPDU applyForAPDUBean = new ApplyForAPDU();
        ApplyForAPDU.ContentBean contentBean = new ApplyForAPDU.ContentBean();
        ApplyForAPDU.MsgHeadBean msgHeadBean = new ApplyForAPDU.MsgHeadBean();
        ApplyForAPDU.SignDataBean signDataBean = new ApplyForAPDU.SignDataBean();
        msgHeadBean.setSendDate(getCurrentDate());
        msgHeadBean.setSendTime(getCurrentTime());
        msgHeadBean.setMsgType("795000016000");
        applyForAPDUBean.setMsgHead(msgHeadBean);
        contentBean.setID(id);
        contentBean.setLx(lx);
        contentBean.setType(type);
        applyForAPDUBean.setContent(contentBean);
        Gson gson = new Gson();
        String contentJsonStr = "{\"content\":" + gson.toJson(contentBean) + "}";
        signDataBean.setSignCipher(RsaCipher.encryptText(Sha1Hasher.sha1Hex(bytesToHex(contentJsonStr.getBytes())), KeyProvider.getKey()));
        applyForAPDUBean.setSignData(signDataBean);
        return gson.toJson(applyForAPDUBean);
    }

    /**
     * Throws on malformed JSON or a missing content object; fetchApduCommands relies on its try
     * block to catch this.
     */
    private String parseApdu(String json) {
        return new Gson().fromJson(json, GetApplyForAPDU.class).getContent().getApdu();
    }

    /**
     * The ten posts run one after another on the calling worker thread. This returns true only
     * when all ten replies parse, and the commands are then saved together in one commit.
     */
    private boolean fetchApduCommands() {
        final String url = "http://203.0.113.10:9067/mobile/Kfop.do?";

        String select0105Json = HttpPoster.post(url, buildApduRequest("cz", "select", "0105"));
        String select1002Json = HttpPoster.post(url, buildApduRequest("cz", "select", "1002"));
        String select1003Json = HttpPoster.post(url, buildApduRequest("cz", "select", "1003"));
        String recode1002Json = HttpPoster.post(url, buildApduRequest("cz", "recode", "1002"));
        String recode1003Json = HttpPoster.post(url, buildApduRequest("cz", "recode", "1003"));
        String pinJson = HttpPoster.post(url, buildApduRequest("cz", "pin", "3F01"));
        String readJson = HttpPoster.post(url, buildApduRequest("cz", "read", "3F01"));
        String czJson = HttpPoster.post(url, buildApduRequest("cz", "cz", "3F01"));
        String initczJson = HttpPoster.post(url, buildApduRequest("cz", "initcz", "3F01"));
        String readBalanceJson = HttpPoster.post(url, buildApduRequest("balance", "read", "3F01"));

        boolean flag = false;

        // The two recode replies are not in this emptiness check. If either is null, the parse
        // below throws, so in practice all ten replies must be usable.
        if (!TextUtils.isEmpty(select0105Json)
                && !TextUtils.isEmpty(select1002Json)
                && !TextUtils.isEmpty(select1003Json)
                && !TextUtils.isEmpty(czJson)
                && !TextUtils.isEmpty(initczJson)
                && !TextUtils.isEmpty(pinJson)
                && !TextUtils.isEmpty(readJson)
                && !TextUtils.isEmpty(readBalanceJson)) {

            try {
                String select0105Command = parseApdu(select0105Json);
                String select1002Command = parseApdu(select1002Json);
                String select1003Command = parseApdu(select1003Json);
                String recode1002Command = parseApdu(recode1002Json);
                String recode1003Command = parseApdu(recode1003Json);

                String pinCommand = parseApdu(pinJson);
                String readCommand = parseApdu(readJson);
                String czCommand = parseApdu(czJson);
                String initczCommand = parseApdu(initczJson);
                String readBalanceCommand = parseApdu(readBalanceJson);

                // Nothing is written unless every parse above succeeded. A partial failure leaves
                // the previous cache as it was.
                SharedPreferences.Editor editor = getSharedPreferences("APDU",
                        Context.MODE_PRIVATE).edit();
                editor.putString("cardselect0105", select0105Command);
                editor.putString("cardselect1002", select1002Command);
                editor.putString("cardselect1003", select1003Command);
                editor.putString("cardrecode1002", recode1002Command);
                editor.putString("cardrecode1003", recode1003Command);

                editor.putString("cardpin", pinCommand);
                editor.putString("cardread", readCommand);
                editor.putString("cardcz", czCommand);
                editor.putString("cardinitcz", initczCommand);
                editor.putString("readbalance", readBalanceCommand);

                editor.commit();

                Log.e("YC", select0105Command + " " + pinCommand + " " + readCommand + " " + czCommand
                        + " " + initczCommand + " " + select1002Command + " " + select1003Command
                        + " " + readBalanceCommand);

                flag = true;
            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }

        return flag;
    }

    /**
     * Requires all ten keys written by fetchApduCommands to be non-empty. One missing key, such as
     * "cardread" after a version change, makes the whole cache count as absent.
     */
    private boolean hasApduRecords() {
        SharedPreferences preferences = getSharedPreferences("APDU", Context.MODE_PRIVATE);

        String select1002Command = preferences.getString("cardselect1002", "");
        String select0105Command = preferences.getString("cardselect0105", "");
        String select1003Command = preferences.getString("cardselect1003", "");

        String recode1002Command = preferences.getString("cardrecode1002", "");
        String recode1003Command = preferences.getString("cardrecode1003", "");

        String pinCommand = preferences.getString("cardpin", "");
        String readCommand = preferences.getString("cardread", "");
        String czCommand = preferences.getString("cardcz", "");
        String initczCommand = preferences.getString("cardinitcz", "");
        String readBalanceCommand = preferences.getString("readbalance", "");

        if (!TextUtils.isEmpty(recode1003Command)
                && !TextUtils.isEmpty(recode1002Command)
                && !TextUtils.isEmpty(select1003Command)
                && !TextUtils.isEmpty(select0105Command)
                && !TextUtils.isEmpty(select1002Command)
                && !TextUtils.isEmpty(pinCommand)
                && !TextUtils.isEmpty(readCommand)
                && !TextUtils.isEmpty(czCommand)
                && !TextUtils.isEmpty(initczCommand)
                && !TextUtils.isEmpty(readBalanceCommand)) {

            Log.e("YC", "有apdu指令记录");
            return true;
        }

        return false;
    }

    /**
     * Returns false only when reading the device id throws SecurityException. An empty device id
     * with a short installation id still returns true with imei left empty.
     */
    private boolean initImei() {
        getSharedPreferences("preserve", Activity.MODE_PRIVATE);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        try {
            imei = telephonyManager.getDeviceId();

            if (TextUtils.isEmpty(imei)) {
                // Fallback id is the last 12 characters of the installation id plus "000", making
                // 15 characters. For an id ending in "abcdefghijkl", the result is
                // "abcdefghijkl000". Installation ids of 12 characters or fewer leave imei
                // unchanged.
                if (InstallationId.getInstallationId(this).length() > 12) {
                    imei = InstallationId.getInstallationId(this).substring(InstallationId.getInstallationId(this).length() - 12, InstallationId.getInstallationId(this).length()) + "000";
                }
            }

            return true;
        } catch (SecurityException exception) {

            new AlertDialog(PutCardRechargeActivity.this).builder().setTitle("系统提示")
                    .setMsg("获取手机信息权限出错，请手动关闭权限后重新打开")
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // On API 9 and later, the app's details screen is opened by action and
                            // package URI. Older releases are targeted by the settings component
                            // class name instead.
                            if (Build.VERSION.SDK_INT >= 9) {
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                            } else if (Build.VERSION.SDK_INT <= 8) {
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                                intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                            }
                            startActivity(intent);
                        }
                    }).setCancelable(false).show();
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Only the IsoDep from the latest tap is closed; earlier ones were replaced in the
            // field by each new tap.
            if (isoDep != null) {
                isoDep.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 存用户名
     */
    public void saveUserId() {
        // Runs after onCreate has cleared "preserve", so the stored "cl_userid" survives for this
        // session. Its value is whatever "userId" extra the launching intent carried.
        Intent fromLoginIntent = getIntent();
        String userId = fromLoginIntent.getStringExtra("userId");
        SharedPreferences prefs = getSharedPreferences("preserve", Activity.MODE_PRIVATE);
        prefs.edit().putString("cl_userid", userId).commit();
    }

}
