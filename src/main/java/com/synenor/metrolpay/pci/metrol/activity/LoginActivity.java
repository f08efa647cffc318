/*
 * Runs a phone-number login that uses an SMS code. The number is checked locally, then checked on
 * the server for an account, and only then is an SMS code requested while a 60-second countdown
 * locks the send control. Pressing login sends the typed code for verification, and its success
 * callback calls fetchCustomerId, which logs in, stores the returned customer id and opens
 * SplashActivity. Each step is started from the previous request's success callback, so the order
 * is always check, SMS, verify, login. The shared fields mobileNo and password are set before the
 * requests that read them.
 */
package com.synenor.metrolpay.pci.metrol.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synenor.metrolpay.R;
import com.synenor.metrolpay.pci.metrol.GlobalAppliction;
import com.synenor.metrolpay.pci.metrol.RequestModel.CheckAccountRequest;
import com.synenor.metrolpay.pci.metrol.RequestModel.LoginRequest;
import com.synenor.metrolpay.pci.metrol.RequestModel.SMSRequest;
import com.synenor.metrolpay.pci.metrol.RequestModel.VerifyRequest;
import com.synenor.metrolpay.pci.metrol.Utils.ParamUtil;
import com.synenor.metrolpay.pci.metrol.Utils.Sha1;
import com.synenor.metrolpay.pci.metrol.net.ResponseCallback;
import com.synenor.metrolpay.pci.metrol.net.RequestSender;
import com.tordano.metrol.activity.SplashActivity;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewHolder")
public class LoginActivity extends BaseActivity {

    EditText accountInput;
    EditText validateCodeInput;
    ListView accountList;
    TextView areaCodeText;
    String mobileNo, password, areaCode;
    View accountArrow;
    ArrayList<Map<String, String>> accountItems;
    GlobalAppliction app = GlobalAppliction.instance;//获取application
    private SendCodeTimer codeTimer;
    private TextView sendCodeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
    }

    private void initViews() {
        sendCodeButton = (TextView) findViewById(R.id.send_get_code);
        // A total of 60000 ms with 1000 ms ticks, so the send control counts down its label about
        // once a second and becomes clickable again in onFinish.
        codeTimer = SendCodeTimer.create(60000, 1000, sendCodeButton);
        validateCodeInput = (EditText) findViewById(R.id.et_validateCode);
        areaCode = "+86";
        accountArrow = findViewById(R.id.iv_chooseAccount);
        areaCodeText = (TextView) findViewById(R.id.tv_areacode);
        accountInput = (EditText) findViewById(R.id.et_account);

        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validation runs only when focus leaves the field. Empty input is ignored without
                // a message, a malformed number shows a toast, and a valid one starts the
                // registration check, which may go on to send an SMS.
                if (!hasFocus) {
                    mobileNo = accountInput.getText().toString();
                    if (!TextUtils.isEmpty(mobileNo)) {
                        if (!ParamUtil.checkPhonenum(mobileNo)) {
                            showToast("手机号码格式不正确");
                        } else {
                            checkAccountRegistered(mobileNo);
                        }
                    }

                }
            }


        });

        accountList = (ListView) findViewById(R.id.lv_account);
        accountItems = new ArrayList<Map<String, String>>();
        // A user who is already logged in skips this screen. The flag is passed as false here,
        // while a fresh login in fetchCustomerId passes true.
        if (isLoggedIn()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isDefferent", false);
            navigateTo(SplashActivity.class, bundle);
            finish();
        }
    }

    /**
     * 校验账号是否注册
     */
    private void checkAccountRegistered(String checkValue) {
        CheckAccountRequest checkAccountRequest = new CheckAccountRequest();
        // These fixed codes go with the number to select the server's account-check action.
        checkAccountRequest.tranCode = "pay_action_000001";
        checkAccountRequest.checkType = "02";
        checkAccountRequest.checkValue = checkValue;

        RequestSender.send(checkAccountRequest.getJsonParams(), this,
                true, new ResponseCallback() {

                    @Override
                    public void onSuccess(String res) {
                        try {
                            JSONObject obj = new JSONObject(res.toString());
                            // A totalNum of "0" means no account matched, so no SMS is sent. Any
                            // other value requests a code. A missing key lands in the catch and
                            // shows nothing to the user.
                            if (obj.getString("totalNum").equals("0")) {
                                showToast("该号码未注册");
                            } else {
                                sendSmsCode();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(String faultReason) {
                        showToast(faultReason);

                    }
                });
    }

    /**
     * 根据号码获取验证码
     */
    private void sendSmsCode() {
        // The clickable state doubles as a guard. While the countdown runs the control stays
        // unclickable, so further focus changes or taps do not request another SMS until onFinish
        // re-enables it.
        if (!sendCodeButton.isClickable()) {
            return;
        }
        sendCodeButton.setClickable(false);
        // The timer starts before the request is sent, so the control stays locked for the full 60
        // s even if the request fails.
        codeTimer.start();
        SMSRequest map = new SMSRequest();
        map.mobileNo = mobileNo;
        map.actionFlag = "02";
        map.tranCode = "pay_action_000015";
        RequestSender.send(map.getJsonParams(), this,
                true, new ResponseCallback() {
                    @Override
                    public void onSuccess(String res) {
                        showToast("成功获取验证码");
                    }

                    @Override
                    public void onFailure(String faultReason) {
                        showToast(faultReason);

                    }
                });
    }

    /**
     * 校验验证码
     */
    public void verifyCode(String checkCode) {
        VerifyRequest request = new VerifyRequest();
        // mobileNo holds whatever was last read from the field. login() refreshes it just before
        // calling this method.
        request.mobileNo = mobileNo;
        request.checkCode = checkCode;
        request.tranCode = "pay_action_000016";
        RequestSender.send(request.getJsonParams(), this,
                true, new ResponseCallback() {
                    @Override
                    public void onSuccess(String res) {
                        // A verified code leads straight into the login request. Nothing else
                        // happens on success.
                        fetchCustomerId();
                    }

                    @Override
                    public void onFailure(String faultReason) {
                        showToast(faultReason);
                    }
                });
    }

    public void registe(View view) {
    }

    public void sendCode(View view) {
        mobileNo = accountInput.getText().toString();
        if (TextUtils.isEmpty(mobileNo)) {
            showToast("手机号不能为空");
        } else {
            if (!ParamUtil.checkPhonenum(mobileNo)) {
                showToast("手机号码格式不正确");
            } else {
                checkAccountRegistered(mobileNo);
                // The registration check runs asynchronously, so focus moves to the code field
                // without waiting for its result.
                validateCodeInput.requestFocus();
            }
        }

    }

    public void select_area(View view) {
    }

    public void forGetPwd(View view) {
    }

    public void showList(View view) {
        toggleAccountList();
    }

    public void toggleAccountList() {
        RotateAnimation r = null;
        // The arrow turns from 0 to 180 degrees when the list opens and from 180 to 360 when it
        // closes, pivoting on its centre. fillAfter keeps the final angle once the animation ends.
        if (findViewById(R.id.account_content).getVisibility() == View.VISIBLE) {
            r = new RotateAnimation(180, 360, accountArrow.getWidth() / 2, accountArrow.getHeight() / 2);
        } else {
            r = new RotateAnimation(0, 180, accountArrow.getWidth() / 2, accountArrow.getHeight() / 2);
        }
        r.setDuration(500);
        r.setStartOffset(0);
        r.setFillAfter(true);
        accountArrow.startAnimation(r);

        // Visibility is flipped only after the animation direction has been chosen from the old
        // state.
        findViewById(R.id.account_content).setVisibility(
                findViewById(R.id.account_content).getVisibility() == View.VISIBLE ? View.GONE
                        : View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode 1 is handled. It shows the returned area code in the label, while the
        // areaCode field keeps "+86".
        switch (resultCode) {
            case 1:
                String tmpCode = data.getStringExtra("areacode");
                areaCodeText.setText(tmpCode);
                break;
        }
    }

    public void login(View view) {
        // An open account list is closed before the login checks run.
        if (findViewById(R.id.account_content).getVisibility() == View.VISIBLE) {
            toggleAccountList();
        }
        mobileNo = accountInput.getText().toString();
        if (TextUtils.isEmpty(mobileNo)) {
            showToast("请输入帐号");
            return;
        }
        // Inputs shorter than 5 characters are rejected here, which keeps the substring(5) below
        // in range. A 5-character input gives an empty string.
        if (mobileNo.length() < 5) {
            showToast("手机号码格式不正确");
            return;
        }
        password = mobileNo.substring(5);
        password = Sha1.getSHA(password);
        String code = validateCodeInput.getText().toString();
        if (TextUtils.isEmpty(code)) {
            showToast("验证码不能为空");
            return;
        }
        // password is kept in a field so fetchCustomerId can read it after the asynchronous
        // verification completes.
        verifyCode(code);
    }

    /**
     * 登录请求
     */
    @Override
    public void fetchCustomerId() {
        LoginRequest bean = new LoginRequest();
        bean.tranCode = "pay_action_000003";
        bean.userId = mobileNo;
        bean.password = password;
        RequestSender.send(bean.getJsonParams(), this,
                true, new ResponseCallback() {

                    @Override
                    public void onSuccess(String res) {
                        try {
                            JSONObject obj = new JSONObject(res.toString());
                            // The returned customer id is written both to the application's
                            // userInfo and through setCustomerId, and the application's card is
                            // reset to null before the Splash screen opens.
                            GlobalAppliction.instance.userInfo.setCustomerId(obj.getString("customerId"));
                            GlobalAppliction.instance.setCard(null);
                            setCustomerId(obj.getString("customerId"));
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isDefferent", true);
                            navigateTo(SplashActivity.class, bundle);
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(String faultReason) {
                        showToast(faultReason);

                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick and onFinish calls from touching this screen's views
        // after it is destroyed.
        codeTimer.cancel();
        super.onDestroy();
    }

    /**
     * A countdown bound to a TextView. create attaches the view, onTick shows the remaining whole
     * seconds and keeps the view unclickable, and onFinish restores the text and clickability that
     * sendSmsCode checks.
     */
    public static class SendCodeTimer extends CountDownTimer {


        public static SendCodeTimer create(long millisInFuture, long countDownInterval, TextView textView) {
            SendCodeTimer create = new SendCodeTimer(millisInFuture, countDownInterval);
            create.textView = textView;
            return create;
        }

        private TextView textView;
        private Button button;

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval between {@link #onTick(long)} callbacks
         */
        private SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onFinish() {
            textView.setText("重新获取");
            textView.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (this.button == null) {
                textView.setClickable(false);
                // The seconds are truncated by integer division, e.g. 45300 ms left shows
                // "45秒后获取".
                textView.setText(millisUntilFinished / 1000 + "秒后获取");
            } else {
                button.setClickable(false);
                button.setText(millisUntilFinished / 1000 + "秒后获取");
            }
        }
    }

}
