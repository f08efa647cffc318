/*
 * Runs the card loss-report form, where the user enters an ID number, a phone number and an SMS
 * verification code. The send button checks only the phone number, then sends code "1003" with the
 * number and starts a 60-second countdown. A java.util.Timer posts message 1001 each second to
 * mCountHandler, which updates the button on the main thread. Commit checks all three fields and
 * sends "2003". The "2003" reply shows a success dialog and opens MainActivity after three
 * seconds, or toasts the error and opens it at once. onDestroy drops pending posts and cancels the
 * timer.
 */
package com.dalsavel.tsm.pds.citybus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.frame.BasePresenter;
import com.dalsavel.tsm.pds.citybus.frame.PresenterManager;
import com.dalsavel.tsm.pds.citybus.presenter.LocalServicePresenter;
import com.dalsavel.tsm.pds.citybus.utils.DialogUtils;
import com.dalsavel.tsm.pds.citybus.utils.RegularUtils;
import com.dalsavel.tsm.pds.citybus.utils.ZLog;

import java.util.Timer;
import java.util.TimerTask;

public class CardReportActivity extends CldBaseActivity implements View.OnClickListener {
    private ImageButton mBack;
    private ImageView mIvSwitch;
    private TextView mTitle;
    private EditText mIdNumber, mTel, mAuthCode;
    private Button mCommit, mSendSms;
    private Timer mTimer;
    /**
     * checkMsg and check fill these fields from the inputs just before sendSms and the "2003" send
     * read them.
     */
    private String idnum, tel, authCode;
    private BasePresenter basePresenter;
    /**
     * Runs the delayed navigation after a successful loss report. onDestroy clears it.
     */
    private final Handler handler = new Handler();
    /**
     * Seconds left in the resend countdown. It is lowered once per tick and set back to 60 by
     * resetTimer.
     */
    private int count = 60;
    /**
     * Built with no looper argument, this handler uses the looper of the creating thread, the main
     * thread, so its view updates are safe to make.
     */
    private Handler mCountHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001 && msg.obj == mTimer) {
                // Ticks from a timer that has since been reset or replaced are ignored; count is
                // only changed here on the main thread.
                count--;
                // Example: the first tick arrives at once and lowers 60 to 59, showing "59秒重发".
                // The sixtieth tick lowers it to 0, which re-enables the button and stops the
                // timer.
                if (count > 0) {
                    mSendSms.setText(count + "秒重发");
                    mSendSms.setEnabled(false);
                } else {
                    mSendSms.setText("重发校验码");
                    mSendSms.setEnabled(true);
                    count = 60;
                    resetTimer();
                }
            }
        }
    };


    @Override
    public void receiveMsgPresenter(Message msg) {
        String mRespMsg;
        String mRespStatus;
        String StatusCodeSms;
        String MessageSms;
        Bundle bundle = msg.getData();
        String value = bundle.getString("presenter to ui");
        // A switch on a null String throws NullPointerException, so every reply must carry the
        // "presenter to ui" key.
        switch (value) {
            case "1003":
                //1003通知:返回发送校验码业务处理结果
                StatusCodeSms = bundle.getString("respStatus");
                MessageSms = bundle.getString("respMsg");
                // On success the countdown started by the click keeps running.
                if ("0".equals(StatusCodeSms)) {
                    Toast.makeText(getApplicationContext(), MessageSms, Toast.LENGTH_SHORT).show();
                    ZLog.d("--send sms success--");
                } else {
                    // On failure the countdown stops and the button becomes usable again at once,
                    // with the text "发送".
                    resetTimer();
                    mSendSms.setText("发送");
                    mSendSms.setEnabled(true);
                    Toast.makeText(getApplicationContext(), MessageSms, Toast.LENGTH_SHORT).show();
                    ZLog.d("--send sms failed--");
                }
                break;
            case "2003":
                //2003通知：返回挂失申请业务处理结果
                mRespStatus = bundle.getString("respStatus");
                mRespMsg = bundle.getString("respMsg");
                if (mRespStatus.equals("0")) {
                    DialogUtils.ShowToastDialog("挂失申请成功", "挂失申请7个工作日内办理完成并以短信\n形式通知您~请注意查看");
                    // The activity is not finished here. Because the post goes through handler,
                    // leaving the page within the 3000 ms cancels the navigation in onDestroy.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            Intent intent = new Intent(CardReportActivity.this, MainActivity.class);
                            startActivity(intent);
                        }
                    }, 3000);
                } else {
                    // A failed report shows the message and goes straight back to MainActivity,
                    // with no delay.
                    Toast.makeText(this, mRespMsg, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_report);
        initUI();
        basePresenter = PresenterManager.getPresenter(this, LocalServicePresenter.class);
    }

    private void initUI() {
        mBack = (ImageButton) findViewById(R.id.imbtn_back);
        mIvSwitch = (ImageView) findViewById(R.id.iv_switch);
        mTitle = (TextView) findViewById(R.id.title);
        mIdNumber = (EditText) findViewById(R.id.et_idNumber);
        mTel = (EditText) findViewById(R.id.et_tel);
        mAuthCode = (EditText) findViewById(R.id.et_authCode);
        mCommit = (Button) findViewById(R.id.bt_commit);
        mSendSms = (Button) findViewById(R.id.bt_send_sms);

        mSendSms.setOnClickListener(this);
        mCommit.setOnClickListener(this);

        mTitle.setText("卡片挂失");
        mIvSwitch.setVisibility(View.GONE);
        mBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imbtn_back:
                finish();
                break;
            case R.id.bt_send_sms:
                // checkMsg stores tel, which sendSms reads next, so this order is required.
                if (checkMsg()) {
                    sendSms();
                    addSendSmsTimer();
                }
                break;
            case R.id.bt_commit:
                // check stores idnum, tel and authCode, which are put into the bundle below.
                if (check()) {
                    Message message = getSendMessage("ui to presenter", "2003");
                    Bundle bundle = message.getData();
                    bundle.putString("idNumber", idnum);
                    bundle.putString("tel", tel);
                    bundle.putString("authCode", authCode);
                    basePresenter.sendSyncMsgPresenter(message);
                }
                break;
        }
    }


    private boolean check() {
        boolean isCorrect = false;

        idnum = mIdNumber.getText().toString().trim();
        tel = mTel.getText().toString().trim();
        authCode = mAuthCode.getText().toString().trim();

        // The empty checks (phone, ID, code) come before the format checks (ID, code, phone), and
        // only the first failure is toasted. Example: an empty phone with a bad ID shows only
        // "手机号不能为空".
        if (TextUtils.isEmpty(tel)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(idnum)) {
            Toast.makeText(this, "身份证号不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(authCode)) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
        } else if (!RegularUtils.isIDnum(idnum)) {
            Toast.makeText(this, "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
        } else if (!RegularUtils.isAuthCode(authCode)) {
            Toast.makeText(this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
        } else if (!RegularUtils.isMobileNO(tel)) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        } else {
            isCorrect = true;
        }
        return isCorrect;
    }


    private void sendSms() {

        Message msg = getSendMessage("ui to presenter", "1003");
        Bundle data = msg.getData();
        data.putString("mobileNo", tel);
        basePresenter.sendSyncMsgPresenter(msg);
    }


    private void addSendSmsTimer() {
        // Cancelling any running timer first means a repeat press never leaves two timers ticking
        // on the same count.
        resetTimer();
        final Timer timer = new Timer();
        mTimer = timer;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message mes = new Message();
                mes.what = 1001;
                // The message carries its own timer, so mCountHandler can tell whether the tick
                // belongs to the current mTimer.
                mes.obj = timer;
                mCountHandler.sendMessage(mes);
            }
        };
        // A delay of 0 and a period of 1000 ms give an immediate first tick, then one per second.
        // The task runs on the Timer's own thread, so it only posts a message and never touches
        // views.
        mTimer.schedule(task, 0, 1000);
    }

    private void resetTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        count = 60;
    }

    @Override
    protected void onDestroy() {
        // This drops the delayed MainActivity launch if it has not fired yet.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // Cancelling the timer stops further ticks from reaching mCountHandler after the activity
        // is gone.
        resetTimer();
    }

    /**
     * Only the phone number is needed to request a code, so only it is read and checked.
     */
    private boolean checkMsg() {
        boolean isCorrect = false;

        tel = mTel.getText().toString().trim();
        if (TextUtils.isEmpty(tel)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else if (!RegularUtils.isMobileNO(tel)) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        } else {
            isCorrect = true;
        }
        return isCorrect;
    }
}
