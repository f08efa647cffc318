/*
 * Runs the SMS code step that leads into binding a bank card. On creation it asks the server to
 * send a code to the user's phone and starts the resend countdown. The confirm action sends the
 * typed code for checking. A successful check posts the bind request that arrives prebuilt in the
 * intent, and adds the new card to the global user info. It then either opens the bind result
 * screen or, when the intent marks a voucher recharge, spends the voucher balance first and
 * charges any shortfall to the new card. Every server call goes through RequestSender.post, and
 * its results are handled in the callbacks.
 */
package com.synenor.metrolpay.pci.metrol.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.synenor.metrolpay.R;
import com.synenor.metrolpay.pci.metrol.GlobalAppliction;
import com.synenor.metrolpay.pci.metrol.RequestModel.SMSRequest;
import com.synenor.metrolpay.pci.metrol.RequestModel.VerifyRequest;
import com.synenor.metrolpay.pci.metrol.RequestModel.VoucherRequest;
import com.synenor.metrolpay.pci.metrol.Utils.Utils;
import com.synenor.metrolpay.pci.metrol.net.ResponseCallback;
import com.synenor.metrolpay.pci.metrol.net.RequestSender;
import com.synenor.metrolpay.pci.metrol.config.SMSType;
import com.synenor.metrolpay.pci.metrol.model.BankInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 验证码页面
 */
public class CheckCodeActivity extends BaseActivity {
    //输入验证码
    EditText etValidCode;

    String checkCode;
    /**
     * Number the code is sent to and checked against. For card binding it comes from the intent
     * extras; for any other flag it is the logged-in user's number.
     */
    String phoneNumber;
    /**
     * Country calling code, always read from the global user info; it is used only in the "(+code)
     * number" label.
     */
    String areaCode;

    private TextView tvSendCode;
    private IntentFilter smsFilter;
    String actionFlag;
    /**
     * Resend countdown tied to the send-code label. It is created in initViews and started again
     * on each code request.
     */
    private ResendCountdownTimer countdownTimer;
    private Button btnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkcode);

        initViews();
    }

    public void initViews() {
        //获取传入的actionFlag
        Bundle bundle = getIntent().getExtras();
        // The intent extras must carry actionFlag. It is compared without a null check here and in
        // requestSmsCode, so a missing flag throws.
        actionFlag = bundle.getString("actionFlag");
        tvSendCode = (TextView) findViewById(R.id.send_get_code);
        btnOk = (Button) findViewById(R.id.btn_confirm);
        // Must be created before requestSmsCode runs below, because that method starts the timer
        // at once.
        countdownTimer = ResendCountdownTimer.create(60 * 1000, 1 * 1000, tvSendCode);
        // Only the card-binding flag takes the phone number and the bind title from the intent.
        if (actionFlag.equals(SMSType.BIND_CARD)) {
            phoneNumber = getIntent().getExtras().getString("phonenum");
            ((TextView) findViewById(R.id.tv_title)).setText("绑卡");
        } else {
            phoneNumber = GlobalAppliction.instance.userInfo.getPhonenum();
        }

        // phoneNumber has to be set before the code request below, which sends it as mobileNo.
        areaCode = GlobalAppliction.instance.userInfo.getAreaCode();
        //请求网络获取验证码
        requestSmsCode();
        etValidCode = (EditText) findViewById(R.id.et_validateCode);
        ((TextView) findViewById(R.id.tv_phonenum)).setText(String.format("(+%s) %s", areaCode, phoneNumber));
        smsFilter = new IntentFilter();
        smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        smsFilter.setPriority(Integer.MAX_VALUE);
    }

    /**
     * Reads the typed code. An empty input only shows a prompt and sends nothing; any other input
     * goes to verifyCode.
     */
    public void registe(View view) {
        checkCode = etValidCode.getText().toString();
        if (TextUtils.isEmpty(checkCode)) {
            showToast("请输入验证码");
        } else {
            //请求网络，验证验证码是否正确
            verifyCode(checkCode);
        }
    }

    /**
     * Each press restarts the countdown and asks the server for a new code.
     */
    public void sendCode(View view) {
        requestSmsCode();
    }

    /**
     * The countdown starts before the post, so it runs even if the request then fails. Binding
     * requests also carry the card number and bank name from the intent extras.
     */
    private void requestSmsCode() {
        countdownTimer.start();

        SMSRequest request = new SMSRequest();
        request.mobileNo = phoneNumber;
        request.actionFlag = actionFlag;
        request.tranCode = "pay_action_000015";
        if (actionFlag.equals(SMSType.BIND_CARD)) {
            request.accountNo = getIntent().getExtras().getString("bankno");
            request.bankName = getIntent().getExtras().getString("bankname");
        }
        // Both outcomes only show a toast; the response body is not read.
        RequestSender.post(request.getJsonParams(), CheckCodeActivity.this, true, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                showToast("成功获取验证码");
            }

            @Override
            public void onFailure(String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * Sends the phone number and the typed code. Only a successful check moves on to bindCard; a
     * failure shows the server message and leaves the user on this screen.
     */
    public void verifyCode(String userInputCode) {
        VerifyRequest request = new VerifyRequest();
        request.mobileNo = phoneNumber;
        request.checkCode = userInputCode;
        request.tranCode = "pay_action_000016";
        RequestSender.post(request.getJsonParams(), CheckCodeActivity.this, true, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                bindCard();
            }

            @Override
            public void onFailure(String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * 绑定银行卡
     */
    public void bindCard() {

        // The bind request body arrives as a JSON string in the params extra. If it cannot be
        // parsed, the exception is only printed and no request is sent.
        try {
            JSONObject params = new JSONObject(getIntent().getExtras().getString("params"));
            RequestSender.post(params, CheckCodeActivity.this, true, new ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    showToast("绑卡成功 ");
                    Utils.print("bindcard - " + result);

                    // hasDebitCard is asked before the new card is added to the global list below.
                    // When it returns false, the new card number is passed to requestPayWayChange.
                    if (!hasDebitCard()) {
                        requestPayWayChange(getIntent().getExtras().getString("bankno"));
                    }
                    addCard(0, getIntent().getExtras().getString("bankno"));

                    //向全局用户信息添加绑定的卡
                    BankInfo bank = new BankInfo();
                    bank.setBankName(getIntent().getExtras().getString("bankname"));
                    bank.setBankNo(getIntent().getExtras().getString("bankno"));
                    // An accounttype of "10" gets the savings-card label and any other value the
                    // credit-card label. The extra must be present, or equals throws.
                    bank.setBankType(getIntent().getExtras().getString("accounttype").equals("10") ? "储蓄卡" : "信用卡");
                    // Appends to the shared user's card list in place, so other code reading
                    // GlobalAppliction sees the new card.
                    GlobalAppliction.instance.userInfo.getBindcards().add(bank);

                    //跳转到绑卡结果界面，代金券充值时先进行充值
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isBindCard", true);
                    // isBindCard is used only on the non-voucher path; payWithVoucher builds its
                    // own bundles.
                    if (getIntent().getExtras().getBoolean("isVoucher")) {
                        payWithVoucher();
                    } else
                        navigateTo(BindCardResultActivity.class, bundle);
                }

                @Override
                public void onFailure(String msg) {
                    showToast(msg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //绑卡后用代金券进行充值
    //需要先判断代金券是否覆盖充值金额，如果没有覆盖则使用银行卡补差
    public void payWithVoucher() {
        // txtAmt is the recharge amount as a decimal string. Float.valueOf and BigDecimal both
        // throw on a missing or malformed value.
        String txtAmt = getIntent().getExtras().getString("txtAmt");
        Float voucher = Float.valueOf(GlobalAppliction.instance.userInfo.getBalance());
        System.out.println(GlobalAppliction.instance.userInfo.getBalance());
        // The comparison uses floats. With a balance of 60 and a txtAmt of 50, the voucher covers
        // everything and no transfer is requested.
        if (voucher >= Float.valueOf(txtAmt)) {
            //代金券可以全覆盖充值金额
            Bundle bundle = new Bundle();
            bundle.putString("orderId", "");//代金券无交易订单号
            bundle.putString("txtAmt", txtAmt);
            bundle.putBoolean("isVoucher", true);
            bundle.putInt("addId", 6);
            bundle.putBoolean("needQuery", false);//代金券全覆盖时不需要查询
            bundle.putString("cardno", getIntent().getExtras().getString("cardno"));
            navigateTo(BindCardResultActivity.class, bundle);
        } else {
            //代金券是不够用，需要使用银行卡补差额
            String needAmt = new BigDecimal(txtAmt.trim()).subtract(new BigDecimal(String.valueOf(GlobalAppliction.instance.userInfo.getBalance()).trim())).toPlainString();
            Utils.print("txtAmt--" + needAmt);
            // Shortfall path: with a txtAmt of 50 and a balance of 30.5, needAmt is 19.5, computed
            // in BigDecimal.
            VoucherRequest request = new VoucherRequest();
            request.tranCode = "pay_action_000008";
            request.customerId = getCustomerId();
            request.accountNo = getAccountNo();
            // The newly bound card, taken from the bankno extra, pays the difference.
            request.payAccountNo = getIntent().getExtras().getString("bankno");
            // The shortfall is multiplied by 100 and rounded half-up to a whole number, so 19.5 is
            // sent as 1950 and 19.505 as 1951.
            request.transferAmount = new BigDecimal(needAmt).multiply(new BigDecimal(100)).setScale(0, RoundingMode.HALF_UP).toPlainString();
            request.actionFlag = "01";
            request.payChannel = "1001";
            RequestSender.post(request.getJsonParams(), CheckCodeActivity.this, true, new ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    // The server's transferFlowNo becomes the order id for the result screen. If
                    // the response lacks it, the exception is only printed and the user stays
                    // here.
                    try {
                        JSONObject res = new JSONObject(result);
                        String orderId = res.getString("transferFlowNo");
                        goToQueryResult(orderId);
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
    }

    /***
     * 跳到等待支付查询页面
     */
    private void goToQueryResult(String orderId) {
        // Unlike the fully covered case, needQuery is true and the transfer number is passed
        // along. The card number comes from getCreditCardNo rather than from the cardno extra.
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderId);
        bundle.putString("txtAmt", getIntent().getExtras().getString("txtAmt"));
        bundle.putBoolean("isVoucher", true);
        bundle.putInt("addId", 6);
        bundle.putBoolean("needQuery", true);
        bundle.putString("cardno", getCreditCardNo());
        navigateTo(BindCardResultActivity.class, bundle);
    }

}
