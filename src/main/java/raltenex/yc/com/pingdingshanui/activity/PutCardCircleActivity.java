/*
 * Tops up a contactless card's balance over NFC in two stages. First it reads and checks the card
 * and sends a recharge-initialisation APDU. It then posts that result in a signed JSON request
 * from a background thread, and writes the record the server returns back to the card. Order data
 * and APDU prefixes come from the "preserve" and "APDU" shared preferences, which onCreate loads
 * once. onResume enables foreground dispatch so a tapped card reaches onNewIntent, which connects
 * IsoDep and calls writeCard; the Handler reuses that same connection after the server replies.
 * Results are stored in shared preferences and the local order table before a success or failure
 * screen takes over.
 */
package raltenex.yc.com.pingdingshanui.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;

import raltenex.yc.com.pingdingshanui.ParentActivity;
import raltenex.yc.com.pingdingshanui.R;
import raltenex.yc.com.pingdingshanui.crypto.DesEncryptor;
import raltenex.yc.com.pingdingshanui.crypto.HexCodec;
import raltenex.yc.com.pingdingshanui.crypto.HttpPoster;
import raltenex.yc.com.pingdingshanui.crypto.KeyProvider;
import raltenex.yc.com.pingdingshanui.crypto.RsaCipher;
import raltenex.yc.com.pingdingshanui.crypto.Sha1Hasher;
import raltenex.yc.com.pingdingshanui.crypto.ToastHelper;
import raltenex.yc.com.pingdingshanui.database.OrderDao;
import raltenex.yc.com.pingdingshanui.database.OrderInfo;
import raltenex.yc.com.pingdingshanui.gsonbean.ApplyForCardBean;
import raltenex.yc.com.pingdingshanui.gsonbean.GetApplyForCardBean;
import raltenex.yc.com.pingdingshanui.view.AlertDialog;

public class PutCardCircleActivity extends ParentActivity {

    /**
     * RSA-decrypted write-card record from the server; slices of it form the write APDU, and the
     * whole string is saved as "mingWriteCardInfo".
     */
    private String plainCardInfo = "";
    /**
     * Card response to the write command without its trailing four-hex-character status word; it
     * stays empty until a write returns 9000, and saveChargeRecord stores it.
     */
    private String tac = "";
    /**
     * Passed with deductRandom to DesEncryptor in loadPreferences to produce randomCipher.
     */
    private String defaultKey = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";

    private ImageView backButton;

    private SharedPreferences preferences;

    /**
     * Order values read from the "preserve" preferences in loadPreferences; a missing key defaults
     * to "no", except imei, which defaults to an empty string.
     */
    private String sessionId;
    private String orderNo;
    private String orderSeq;
    private String imei;
    private String deductRandom;
    private String cardType;
    private String amount;
    /**
     * Read from "fxkh"; writeCard refuses a card unless this equals the 16-hex-character serial
     * read from its 0105 file.
     */
    private String customerNo;

    private SharedPreferences apduPreferences;
    /**
     * APDU hex strings from the "APDU" preferences; selectAppApdu stays empty unless cardType is
     * one of the four values tested in loadPreferences.
     */
    private String selectAppApdu;
    private String selectFileApdu;
    private String readCardApdu;
    private String readBalanceApdu;
    private String pinApdu;
    /**
     * Only the first 6 hex characters of the stored init command and the first 8 of the stored
     * recharge command are kept; writeCard appends the per-transaction parts.
     */
    private String initRechargeHead;
    private String rechargeHead;

    /**
     * Connected in onNewIntent and left open across the server round trip, so the Handler can send
     * the write and balance commands to the same card; closed in onDestroy.
     */
    private IsoDep isoDep;

    /**
     * DES cipher of deductRandom, sent to the server as randomCiperText.
     */
    private String randomCipher;

    /**
     * Parsed from the 0105 file read: cityCode from its first 8 hex characters, cardSerial from
     * characters 24 to 39.
     */
    private String cityCode;
    private String cardSerial;

    /**
     * Complete init APDU, kept in a field so the background thread can log it.
     */
    private String initApduCommand;
    private String newBalance;

    /**
     * First 12 characters of imei, which form the tail of the init APDU.
     */
    private String cardNoHead;
    /**
     * Order amount as 8 hex characters, used both in the init APDU and as orderMoney in the
     * request.
     */
    private String amountHex;

    /**
     * First 32 hex characters (16 bytes) of the init response in upper case, sent to the server as
     * initRecharge.
     */
    private String initResponse;


    /**
     * Built in writeCard on the main thread; message 1 means the server returned nothing, and
     * message 2 carries the response body.
     */
    private Handler resultHandler;


    /**
     * loadPreferences runs first because later steps read its fields; findViews must run before
     * hideBackButton, which uses backButton.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_putcardcircle);

        loadPreferences();
        checkNfcEnabled();
        findViews();
        initListeners();

        hideBackButton();
    }

    /**
     * Together with the empty onBackPressed, this leaves the screen with no way back while a
     * top-up is in progress.
     */
    private void hideBackButton() {
        backButton.setVisibility(View.GONE);
    }

    private void initListeners() {

    }

    private void findViews() {
        backButton = (ImageView) findViewById(R.id.tv_title_back);
    }

    /**
     * Only tech-discovered intents start a transaction. NDEF intents are ignored, and a plain tag
     * only shows a toast. Exceptions from connect or writeCard are printed and dropped, while
     * Errors are rethrown.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
        } else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            // IsoDep.get gives null for a tag without ISO-DEP support, and then nothing happens.
            isoDep = IsoDep.get(tag);
            if (isoDep != null) {
                try {
                    try {
                        isoDep.connect();
                        writeCard();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Throwable th) {
                    throw th;
                }
            }
        } else if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            Toast.makeText(this, "TAG", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Card checks run synchronously on the calling thread. The server request starts only if the
     * 0105 read, city code, serial match, 3F00 select and init command all pass. Every earlier
     * failure dismisses the progress dialog, shows a toast and returns, so the user can tap the
     * card again.
     */
    private void writeCard() {

        showProgressDialog(this, "正在充值请勿拿开卡片");


        // Handler() binds to the creating thread's looper, which here is the main thread, so
        // handleMessage can update the UI and use isoDep after the network thread posts its
        // message.
        resultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == 1) {

                    Log.e("YC", "圈存错误2");
                    dismissProgressDialog();
                    // 圈存交易失败

                    Intent intent = new Intent(
                            PutCardCircleActivity.this,
                            PutCardCirleFalseActivtiy.class);
                    startActivity(intent);
                    finish();
                } else if (msg.what == 2) {
                    try {

                        // A parse failure or a missing content object throws, and the catch below
                        // routes it to the failure screen.
                        String responseStr = (String) msg.obj;
                        Gson gson = new Gson();
                        GetApplyForCardBean getApplyForCardBean = gson
                                .fromJson(responseStr, GetApplyForCardBean.class);

                        GetApplyForCardBean.ContentBean contentBean = getApplyForCardBean.getContent();
                        String retcode = contentBean.getRetCode();


                        // Retcode "24" means the order was already completed: OK records the
                        // confirmation with status "2" and closes. Retcode "23" only closes.
                        // Retcode "00" goes on to write the card.
                        if (retcode.equals("24")) {
                            new AlertDialog(PutCardCircleActivity.this)
                                    .builder()
                                    .setTitle("系统提示")
                                    .setMsg("您的订单已经补登完成")
                                    .setPositiveButton("确定",
                                            new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    dismissProgressDialog();
                                                    saveConfirmRecord();
                                                    PutCardCircleActivity.this.finish();
                                                }
                                            }).setCancelable(false).show();


                        } else if (retcode.equals("23")) {

                            new AlertDialog(PutCardCircleActivity.this)
                                    .builder()
                                    .setTitle("系统提示")
                                    .setMsg(
                                            "您的此笔订单已经失效，请退出")
                                    .setPositiveButton("确定",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    dismissProgressDialog();
                                                    PutCardCircleActivity.this.finish();
                                                }
                                            }).setCancelable(false).show();
                        } else if (retcode.equals("00")||retcode.equals("24")||retcode.equals("23")) {
                            String writeCardInfoCipher = contentBean
                                    .getWirteCardInfo();

                            // The server's write record is decrypted with the public key from
                            // KeyProvider.
                            RSAPublicKey publicKey = KeyProvider
                                    .getPublicKey();
                            plainCardInfo = RsaCipher.decryptText(
                                    writeCardInfoCipher, publicKey);

                            // Layout: 8 hex characters of rechargeHead, then "0B", then
                            // plainCardInfo characters 10 to 23 (7 bytes), then everything from
                            // index 34 on. A record shorter than 34 characters makes substring
                            // throw, which ends on the failure screen.
                            String writeApduCommand = rechargeHead + "0B"
                                    + plainCardInfo.substring(10, 24)
                                    + plainCardInfo.substring(34);


                            // 将解密后的圈存信息保存下来
                            SharedPreferences preserveApdu = PutCardCircleActivity.this.getSharedPreferences(
                                    "preserve", Context.MODE_PRIVATE);
                            // Saved before the write is sent, so it is stored whether or not the
                            // card accepts the write.
                            preserveApdu.edit().putString("mingWriteCardInfo", plainCardInfo).commit();


                            byte[] resultPutCardCircle = isoDep
                                    .transceive(HexCodec
                                            .fromHex(writeApduCommand));

                            Log.e("YC", "圈存信息=" + writeApduCommand);
                            String resultPutCardCircleStr = HexCodec
                                    .toHex(resultPutCardCircle);
                            // The last four hex characters are the ISO 7816 status word, and
                            // "9000" means success.
                            String flag = resultPutCardCircleStr
                                    .substring(resultPutCardCircleStr.length() - 4,
                                            resultPutCardCircleStr.length());
                            Log.e("YC", "flag=" + flag);
                            // 圈存成功
                            if (resultPutCardCircle != null && flag.equals("9000")) {
                                // 成功之后要记录的数据  TAC
                                tac = resultPutCardCircleStr.substring(0, resultPutCardCircleStr.length() - 4);

                                SharedPreferences preservin = PutCardCircleActivity.this.getSharedPreferences(
                                        "preserve", Context.MODE_PRIVATE);
                                preservin.edit().putString("st_TAC", tac).commit();

                                // Re-selecting 3F00 and then the application lets the new balance
                                // be read. If this select fails, the top-up is still recorded and
                                // the success screen shown, but "newbalance" is not updated.
                                byte[] selectFile3f00Result = isoDep
                                        .transceive(HexCodec
                                                .fromHex("00a40000023F00"));

                                String select3F00Str = HexCodec.toHex(selectFile3f00Result);
                                if (!TextUtils.isEmpty(select3F00Str) && select3F00Str.substring(select3F00Str.length() - 4, select3F00Str.length()).equals("9000")) {

                                    Log.e("YC", "3f00成功="+select3F00Str);
                                    isoDep.transceive(HexCodec.fromHex(selectAppApdu));

                                    // 读取新余额，前4字节为余额（单位分）
                                    byte[] balanceResult = isoDep.transceive(HexCodec.fromHex(readBalanceApdu));
                                    String balanceResultStri = HexCodec.toHex(balanceResult);
                                    // The first 4 bytes hold the balance in cents. For example,
                                    // "00000410" gives 1040, and 1040 divided by 100 gives "10.4".
                                    String newBalanceAmount = balanceResultStri.substring(0, 8);
                                    BigInteger balanceValue = new BigInteger(newBalanceAmount, 16);
                                    String resultBalanceAmount = new BigDecimal(
                                            Integer.parseInt(balanceValue.toString())).divide(
                                            new BigDecimal(100)).toString();
                                    newBalance = resultBalanceAmount;
                                    SharedPreferences newbalance = PutCardCircleActivity.this.getSharedPreferences(
                                            "preserve", Context.MODE_PRIVATE);
                                    newbalance.edit().putString("newbalance", newBalance).commit();

                                    // 存数据库操作
                                    saveChargeRecord();

                                    dismissProgressDialog();

                                    Intent intent = new Intent(
                                            PutCardCircleActivity.this,
                                            PutCardCirleTrueActivtiy.class);
                                    startActivity(intent);
                                    finish();

                                } else {
                                    Log.e("YC", "3f00失败="+select3F00Str);
                                    // 圈存已成功，记录交易
                                    saveChargeRecord();

                                    dismissProgressDialog();

                                    Intent intent = new Intent(
                                            PutCardCircleActivity.this,
                                            PutCardCirleTrueActivtiy.class);
                                    startActivity(intent);
                                    finish();
                                }

                            } else {
                                // The card rejected the write, so only the failure screen is shown
                                // and no record is saved.
                                Log.e("YC", "圈存错误4");
                                dismissProgressDialog();
                                // 圈存交易失败

                                Intent intent = new Intent(
                                        PutCardCircleActivity.this,
                                        PutCardCirleFalseActivtiy.class);
                                startActivity(intent);
                                finish();
                            }

                        } else {
                            // Any retcode other than "00", "23" or "24".
                            Log.e("YC", "圈存错误3");
                            dismissProgressDialog();
                            // 圈存交易失败

                            Intent intent = new Intent(
                                    PutCardCircleActivity.this,
                                    PutCardCirleFalseActivtiy.class);
                            startActivity(intent);
                            finish();
                        }
                    } catch (Exception e) {
                        // Any failure in the branches above ends here, whether JSON parsing, RSA
                        // decryption, substring bounds or an IOException from transceive.
                        Log.e("YC", "圈存错误5"+e.toString());

                        dismissProgressDialog();
                        // 圈存交易失败

                        Intent intent = new Intent(
                                PutCardCircleActivity.this,
                                PutCardCirleFalseActivtiy.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }

        };


        try {

            // 圈存之前先选择并读取0105文件，检验其返回9000
            isoDep.transceive(HexCodec.fromHex(selectFileApdu));

            byte[] readFirst0105 = isoDep.transceive(HexCodec.fromHex(readCardApdu));

            Log.e("YC", "cs0105"+ HexCodec.toHex(readFirst0105));


            String readFirst0105Str = HexCodec.toHex(readFirst0105);
            Log.e("YC", "cr0105"+ readFirst0105Str);
            // A read only counts when it ends in 9000. The city code must equal the fixed value
            // below, and the serial must equal customerNo.
            if (!TextUtils.isEmpty(readFirst0105Str) && readFirst0105Str.substring(readFirst0105Str.length() - 4, readFirst0105Str.length()).equals("9000")) {
                cityCode = readFirst0105Str.substring(0, 8);
                cardSerial = readFirst0105Str.substring(24, 40);
                Log.e("YC", "citycode="+cityCode);

                    if (cityCode.equals("01294950")) {
                        if (cardSerial.equals(customerNo)){

                            // 再次选择3F00
                            byte[] selectFile3f00Result = isoDep
                                    .transceive(HexCodec
                                            .fromHex("00a40000023F00"));
                            String select3F00Str = HexCodec.toHex(selectFile3f00Result);
                            if (!TextUtils.isEmpty(select3F00Str) && select3F00Str.substring(select3F00Str.length() - 4, select3F00Str.length()).equals("9000")) {

                                Log.e("YC", "3f00成功="+select3F00Str);
                                // Selecting the application uses selectAppApdu, which
                                // loadPreferences chose from cardType.
                                Log.e("YC", "select="+HexCodec.toHex(isoDep.transceive(HexCodec.fromHex(selectAppApdu))));

                                // VerifyPIN
                                String pinResp = HexCodec.toHex(isoDep
                                        .transceive(HexCodec.fromHex("0020000003123456")));

                                // The PIN response is only logged.
                                Log.e("YC", "pin="+pinResp);

                                // 金额转为8位十六进制
                                if (!TextUtils.isEmpty(amount)) {
                                    // Example: amount "1000" gives "3e8", and the padding below
                                    // turns it into "000003e8". A non-numeric amount such as the
                                    // default "no" throws NumberFormatException, which the outer
                                    // catch turns into the retry toast.
                                    amountHex = Integer.toHexString(Integer.parseInt(amount));
                                }
                                amountHex = "00000000".substring(
                                        0,
                                        8 - amountHex.length()) + amountHex;

                                // The result is 32 hex characters: 6 of head, then "020B01", then
                                // 8 of amount, then 12 of cardNoHead.
                                initApduCommand = initRechargeHead + "020B01"
                                        + amountHex + cardNoHead;
                                byte[] initializeResult = isoDep.transceive(HexCodec.fromHex(initApduCommand));

                                Log.e("YC", "初始化返回=" + HexCodec.toHex(initializeResult));
                                String initializeResultStri = HexCodec.toHex(initializeResult);
                                // Without a 9000 status no server request is made, and the user is
                                // asked to tap again.
                                if (TextUtils.isEmpty(initializeResultStri)
                                        || !initializeResultStri.substring(initializeResultStri.length() - 4,
                                                initializeResultStri.length()).equals("9000")) {

                                    dismissProgressDialog();
                                    ToastHelper.show(PutCardCircleActivity.this, "读取数据失败请再次贴卡");
                                    return;
                                }


                                if (initializeResult != null) {

                                    // 初始化返回值的前16字节
                                    initResponse = HexCodec.toHex(initializeResult)
                                            .substring(0, 32).toUpperCase();


                                    Log.e("YC", "初始化返回转换大小写=" + initResponse);

                                }
                            }else{
                                Log.e("YC", "3f00失败="+select3F00Str);
                                //重试交易
                                dismissProgressDialog();
                                ToastHelper.show(PutCardCircleActivity.this, "读取数据失败请再次贴卡");
                                return;
                            }

                        }else{
                            dismissProgressDialog();
                            ToastHelper.show(PutCardCircleActivity.this, "请使用相同卡片！");
                            return;
                        }

                    }else{
                        dismissProgressDialog();
                        ToastHelper.show(PutCardCircleActivity.this, "此卡片非支持卡片");
                        return;
                    }

            }else{
                // A non-9000 read is treated as an unsupported card. An empty response makes
                // substring throw, and the catch below turns that into the retry toast.
                if(!readFirst0105Str.substring(readFirst0105Str.length() - 4, readFirst0105Str.length()).equals("9000")){
                    // 非9000为不支持的卡片
                    dismissProgressDialog();
                    ToastHelper.show(PutCardCircleActivity.this, "此卡片非支持卡片");
                    return;

                }else {
                    dismissProgressDialog();
                    ToastHelper.show(PutCardCircleActivity.this, "读取数据失败请再次贴卡");
                    return;
                }

            }

        } catch (Exception ex) {
            // An IOException from any transceive, such as the card leaving the field, lands here
            // before the server is ever contacted.
            Log.e("YC", "异常=" + ex.toString());
            ex.printStackTrace();

            dismissProgressDialog();
            ToastHelper.show(PutCardCircleActivity.this, "读取数据失败请再次贴卡");
            return;

        }

        // Runs the network request off the main thread and reports back to resultHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {

                ApplyForCardBean readcard = new ApplyForCardBean();
                ApplyForCardBean.ContentBean content = new ApplyForCardBean.ContentBean();
                ApplyForCardBean.MsgHeadBean msghead = new ApplyForCardBean.MsgHeadBean();
                ApplyForCardBean.SignDataBean signdata = new ApplyForCardBean.SignDataBean();

                msghead.setVersionId("01");
                msghead.setIMEI(imei);
                msghead.setMsgType("795000018040");
                msghead.setReceiverId("00000000000");
                msghead.setReserve("");
                msghead.setSessionId(sessionId);
                msghead.setSendDate(getCurrentDate());
                msghead.setSenderId("03795250");
                msghead.setSendTime(getCurrentTime());
                msghead.setTerminalType("01");
                readcard.setMsgHead(msghead);

                // These fields come from the card-side checks: initResponse, amountHex and
                // randomCipher.
                content.setInitRecharge(initResponse);

                content.setOrderMoney(amountHex);
                content.setOrderNo(orderNo);
                content.setOrderSeq(orderSeq);

                content.setRandomCiperText(randomCipher);
                readcard.setContent(content);

                Gson gson = new Gson();
                // Only the content object is signed, wrapped as {"content":...}; msgHead is not
                // part of the signed string.
                String retString = gson.toJson(content);
                retString = "{\"content\":" + retString + "}";

                Log.e("YC", "CONTENT=" + retString);
                Log.e("YC", "psam=");
                Log.e("YC", "圈存初始化信息="+initApduCommand);

                // The signature is the SHA-1 hex of the hex-encoded JSON bytes, RSA-encrypted with
                // the public key and sent as signCipher.
                String signData = Sha1Hasher.sha1Hex(bytesToHex(retString
                        .getBytes()));
                RSAPublicKey publicKeySign = KeyProvider
                        .getPublicKey();
                String SI = RsaCipher.encryptText(signData,
                        publicKeySign);
                signdata.setSignCipher(SI);
                readcard.setSignData(signdata);
                Gson gsonApply = new Gson();
                String result = gsonApply.toJson(readcard);

                String returnStr = HttpPoster
                        .post("http://203.0.113.10:9067/mobile/Kfop.do?",
                                result);
                // TextUtils.isEmpty treats null as empty, so a missing response also sends message
                // 1.
                if (TextUtils.isEmpty(returnStr)) {
                    Message returnStrmsg = new Message();
                    returnStrmsg.what = 1;
                    resultHandler.sendMessage(returnStrmsg);

                } else {
                    Log.e("YC", "返回值=" + returnStr);
                    // 去解析 如果是正常的参数那么继续写卡
                    Message returnStrmsg = new Message();
                    returnStrmsg.what = 2;
                    returnStrmsg.obj = returnStr;
                    resultHandler.sendMessage(returnStrmsg);
                }
            }
        }).start();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Checking again here means that returning from system settings re-evaluates the NFC
        // state.
        checkNfcEnabled();
    }

    /**
     * With no adapter, a non-cancelable dialog closes the activity. With NFC turned off, the
     * dialog opens system Settings and leaves the activity open.
     */
    private void checkNfcEnabled() {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter == null) {

            AlertDialog alertDialog = new AlertDialog(
                    PutCardCircleActivity.this);
            alertDialog.builder().setTitle("系统提示")
                    .setMsg("设备不支持NFC功能，请退出！")
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PutCardCircleActivity.this.finish();
                        }
                    }).setCancelable(false).show();


        } else if (!nfcAdapter.isEnabled()) {
            AlertDialog alertDialog = new AlertDialog(
                    PutCardCircleActivity.this);
            alertDialog.builder().setTitle("系统提示")
                    .setMsg("请在系统设置中先启用NFC功能！")
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intent);

                        }
                    }).setCancelable(false).show();


        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The PendingIntent re-targets this activity, so while it is in the foreground, tags
        // arrive in onNewIntent instead of starting another screen. onPause undoes this.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                android.R.attr.id,
                new Intent(this, PutCardCircleActivity.class),
                Intent.FLAG_ACTIVITY_NEW_TASK);
        enableForegroundDispatch(pendingIntent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        disableForegroundDispatch();
    }

    /**
     * Left empty, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * The stored cardinitcz must have at least 6 characters, cardcz at least 8 and imei at least
     * 12. Otherwise substring throws from onCreate.
     */
    public void loadPreferences() {
        preferences = getSharedPreferences("preserve", Context.MODE_PRIVATE);
        sessionId = preferences.getString("sessionid", "no");
        orderNo = preferences.getString("orderNo", "no");
        orderSeq = preferences.getString("orderseq", "no");
        imei = preferences.getString("imei", "");

        deductRandom = preferences.getString("kouKuanRandom", "no");
        cardType = preferences.getString("cardtype", "no");
        amount = preferences.getString("amount", "no");
        Log.e("YC", "amount=" + amount);
        customerNo = preferences.getString("fxkh", "no");

        apduPreferences = getSharedPreferences("APDU", Context.MODE_PRIVATE);

        selectAppApdu = "";
        // Card type "0215" uses the cardselect1002 command, and types "0225", "0212" and "0216"
        // use cardselect1003.
        if (cardType.equals("0215")) {
            selectAppApdu = apduPreferences.getString("cardselect1002", "");
        } else if (cardType.equals("0225") || cardType.equals("0212") || cardType.equals("0216")) {
            selectAppApdu = apduPreferences.getString("cardselect1003", "");
        }

        selectFileApdu = apduPreferences.getString("cardselect0105", "");

        readCardApdu = apduPreferences.getString("cardread", "");
        pinApdu = apduPreferences.getString("cardpin", "");

        initRechargeHead = apduPreferences.getString("cardinitcz", "")
                .substring(0, 6);
        rechargeHead = apduPreferences.getString("cardcz", "").substring(0, 8);

        readBalanceApdu = apduPreferences.getString("readbalance", "");
        Log.e("YC", readCardApdu + " " + selectFileApdu + " " + selectAppApdu + " " + pinApdu + " " + initRechargeHead + " " + rechargeHead + " " + readBalanceApdu);

        // Computed once per activity instance, so the same cipher is sent for every tap.
        randomCipher = DesEncryptor.encryptText(deductRandom, defaultKey);

        cardNoHead = imei.substring(0, 12);
    }

    /**
     * Looks up rows by the orderseq currently in preferences. If none exists, it inserts one with
     * status "1", the current TAC, the current time and date, and the stored amount. Otherwise it
     * updates the first match, keeping its fields but replacing the TAC and setting status "1".
     */
    private void saveChargeRecord() {

        Log.e("YC", "二级充值成功未确认存库操作");

        OrderDao orderDao = new OrderDao(PutCardCircleActivity.this);
        ArrayList<OrderInfo> objects = orderDao
                .getOrdersByOrderseq(getSharedPreferences("preserve", Context.MODE_PRIVATE).getString("orderseq",
                        ""));

        if (objects == null || objects.size() < 1) {
            orderDao.insertOrder(
                    orderSeq,
                    imei,
                    sessionId,
                    tac,
                    "1", getCurrentTime(),
                    getCurrentDate(),
                    getSharedPreferences("preserve", Context.MODE_PRIVATE).getString("amount", ""));

        } else {

            OrderInfo orderInfo = objects.get(0);
            orderDao.updateOrder(orderInfo.orderseq, orderInfo.imei,
                    orderInfo.sessionid, tac, "1",
                    orderInfo.uptime, orderInfo.upday, orderInfo.amount);
        }

    }

    /**
     * Same lookup as saveChargeRecord, but it writes status "2". When updating, it keeps the row's
     * stored TAC, and a new row gets the tac field, which is empty unless a write succeeded in
     * this activity.
     */
    private void saveConfirmRecord() {

        Log.e("YC", "确认成功，三级充值已确认进入存库操作");

        OrderDao orderDao = new OrderDao(PutCardCircleActivity.this);
        ArrayList<OrderInfo> objects = orderDao
                .getOrdersByOrderseq(getSharedPreferences("preserve", Context.MODE_PRIVATE).getString("orderseq",
                        ""));

        if (objects == null || objects.size() < 1) {
            orderDao.insertOrder(
                    orderSeq,
                    imei,
                    sessionId,
                    tac,
                    "2", getCurrentTime(),
                    getCurrentDate(),
                    getSharedPreferences("preserve", Context.MODE_PRIVATE).getString("amount", ""));

        } else {

            OrderInfo orderInfo = objects.get(0);
            orderDao.updateOrder(orderInfo.orderseq, orderInfo.imei,
                    orderInfo.sessionid, orderInfo.tac, "2",
                    orderInfo.uptime, orderInfo.upday, orderInfo.amount);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the card connection that was kept open for the Handler.
        try {
            if (isoDep != null) {
                isoDep.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
