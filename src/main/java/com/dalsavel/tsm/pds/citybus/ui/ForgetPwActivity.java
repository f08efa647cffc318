/*
 * Resets a forgotten password: the user requests an SMS code for a phone number, then submits the
 * code with a new password. The new password must be 6 to 10 characters and neither all digits nor
 * all letters. Each step sends a data message and then a "1003" or "1004" command to
 * ForgetPwActivityPresenter. Replies reach receiveMsgPresenter under those keys. A Timer and
 * mCountHandler share count and mTimer to run a 60-second resend countdown, and a successful reset
 * closes the screen.
 */
package com.dalsavel.tsm.pds.citybus.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.frame.IPresenter;
import com.dalsavel.tsm.pds.citybus.frame.PresenterManager;
import com.dalsavel.tsm.pds.citybus.presenter.ForgetPwActivityPresenter;
import com.dalsavel.tsm.pds.citybus.utils.PhoneNumUtils;
import com.dalsavel.tsm.pds.citybus.utils.ZLog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 忘记密码页面
 *
 */
public class ForgetPwActivity extends CldBaseActivity implements
		View.OnClickListener, TextWatcher {

	private IPresenter mBasePresenter = null;

	private ImageButton mBtn_Back; // 返回
	private Button mBtn_Sms; // 发送验证码
	private EditText mEdt_PhoneNum; // 电话号
	private EditText mEdt_Sms; // 短信验证码
	private EditText mEdt_ResetPw; // 重置密码
	private Button mBtn_OkReset; // 重置完成

	/**
	 * Seconds left before a resend; lowered per tick and restored to 60 by resetTimer.
	 */
	private int count = 60; // 接收验证码倒计时
	/**
	 * The running countdown, or null; only ticks tagged with this instance are handled.
	 */
	private Timer mTimer; // 短信验证码倒计时Timer

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pw);
		mBasePresenter = PresenterManager
				.getPresenter(this, ForgetPwActivityPresenter.class);
		initView();
	}

	private void initView() {
		mBtn_Back = (ImageButton) findViewById(R.id.for_btn_back);
		mBtn_Sms = (Button) findViewById(R.id.btn_for_sms);
		mEdt_PhoneNum = (EditText) findViewById(R.id.edt_for_phone);
		mEdt_Sms = (EditText) findViewById(R.id.edt_for_sms);
		mEdt_ResetPw = (EditText) findViewById(R.id.edt_for_resetpw);
		mBtn_OkReset = (Button) findViewById(R.id.btn_for_okreset);

		// 设置发送短信按钮为不可点击
		mBtn_Sms.setEnabled(false);
		// 设置重置密码按钮为不可点击
		mBtn_OkReset.setEnabled(false);
		mBtn_Back.setOnClickListener(this);
		mBtn_Sms.setOnClickListener(this);
		mBtn_OkReset.setOnClickListener(this);
		// The activity watches all three fields, so each edit rechecks both buttons.
		mEdt_PhoneNum.addTextChangedListener(this);
		mEdt_Sms.addTextChangedListener(this);
		mEdt_ResetPw.addTextChangedListener(this);
	}

	@Override
	public void receiveMsgPresenter(Message message) {
		Bundle bundle = message.getData();
		// The key names the request: "1003" for the SMS code, "1004" for the reset.
		String value = bundle.getString("presenter to ui");

		switch (value) {
		case "1003": // 发送验证码
			String StatusCodeSms = bundle.getString("respStatus");
			String MessageSms = bundle.getString("respMsg");
			// The literal is the receiver, so a null status takes the failure branch.
			if ("0".equals(StatusCodeSms)) {
				Toast.makeText(getApplicationContext(), MessageSms,
						Toast.LENGTH_SHORT).show();
				ZLog.d("--send sms success--");
			} else {
				// A failed send stops the countdown and offers "发送" again straight away.
				resetTimer();
				mBtn_Sms.setText("发送");
				mBtn_Sms.setEnabled(true);
				Toast.makeText(getApplicationContext(), MessageSms,
						Toast.LENGTH_SHORT).show();
				ZLog.d("--send sms failed--");
			}
			break;
		case "1004":// 重置
			String StatusCode = bundle.getString("respStatus");
			String Message1 = bundle.getString("respMsg");
			if ("0".equals(StatusCode)) {
				Toast.makeText(getApplicationContext(), Message1,
						Toast.LENGTH_SHORT).show();
				// Success closes this screen and opens no other activity.
				finish();
			} else {
				Toast.makeText(getApplicationContext(), Message1,
						Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.for_btn_back:
			finish();
			break;
		case R.id.btn_for_sms: // 点击发送验证码
			checkPhoneNum();
			break;
		case R.id.btn_for_okreset: // 重置按钮
			checkReset();
			break;

		default:
			break;
		}
	}

	/**
	 * 重置
	 */
	private void checkReset() {
		ZLog.d("-checkReset-");
		String text = mEdt_ResetPw.getText().toString();
		// "[0-9]*" and "[a-zA-Z]*" used with matches() test whether the whole password is all
		// digits or all letters.
		Pattern p1 = Pattern.compile("[0-9]*");
		Matcher m1 = p1.matcher(text);
		Pattern p2 = Pattern.compile("[a-zA-Z]*");
		Matcher m2 = p2.matcher(text);

		// Empty input returns here, before the length and character rules are applied.
		if (mEdt_Sms.getText().toString().equals("")
				|| mEdt_ResetPw.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "验证码或密码不能为空",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Length counts characters: "abc1" (4) fails, while "abc123" (6) passes.
		if (mEdt_ResetPw.getText().length() >= 6
				&& mEdt_ResetPw.getText().length() <= 10) {
			// "123456" is rejected as all digits and "abcdef" as all letters; "abc123", or
			// "abc!!!" with symbols, passes both tests.
			if (m1.matches()) {
				Toast.makeText(getApplicationContext(), "不能输入纯数字！",
						Toast.LENGTH_SHORT).show();
			} else if (m2.matches()) {
				Toast.makeText(getApplicationContext(), "不能输入纯字母！",
						Toast.LENGTH_SHORT).show();
			} else {
				// Unlike the SMS request, the reset data message carries the phone number together
				// with the code and new password.
				Message msg = getSendMessage("ui to presenter",
						"mForgetPw_ResetPwInfo");
				msg.getData().putString("mEdt_PhoneNum",
						mEdt_PhoneNum.getText().toString());
				msg.getData().putString("vertifyCode",
						mEdt_Sms.getText().toString());
				msg.getData().putString("newLoginPwd",
						mEdt_ResetPw.getText().toString());
				mBasePresenter.sendMsgPresenter(msg);

				// The "1004" command follows the data message, and its result returns in
				// receiveMsgPresenter.
				resetPw();
			}
		} else {
			Toast.makeText(getApplicationContext(), "请输入6到10位数字加字母！",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 验证手机号
	 */
	private void checkPhoneNum() {
		// The number must be 11 characters and pass PhoneNumUtils; a shorter entry fails on length
		// first.
		if (mEdt_PhoneNum.getText().toString().length() == 11
				&& PhoneNumUtils.isValidPhoneNumber(mEdt_PhoneNum.getText()
						.toString())) {
			ZLog.d("  -- checkPhoneNum --");
			Message msg = getSendMessage("ui to presenter",
					"mForgetPw_ForgetPwInfo");
			msg.getData().putString("mEdt_PhoneNum",
					mEdt_PhoneNum.getText().toString());
			mBasePresenter.sendMsgPresenter(msg);
			
			// The countdown starts before any reply; a failing "1003" reply cancels it.
			sendSms();
			addSendSmsTimer();

		} else {
			Toast.makeText(getApplicationContext(), "请正确输入手机号",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 重置密码
	 */
	private void resetPw() {
		ZLog.d("  -- resetPw --");
		Message msg = getSendMessage("ui to presenter", "1004");
		mBasePresenter.sendSyncMsgPresenter(msg);
	}

	/**
	 * 发送验证码
	 */
	private void sendSms() {
		Message msg = getSendMessage("ui to presenter", "1003");
		mBasePresenter.sendSyncMsgPresenter(msg);
	}

	/**
	 * 建立一个定时器
	 */
	private void addSendSmsTimer() {
		// The previous countdown is cancelled first, so only one timer posts ticks.
		resetTimer();
		final Timer timer = new Timer();
		mTimer = timer;
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// The task runs on the timer's thread and only posts a tagged message to the
				// handler.
				Message mes = new Message();
				mes.what = 1001;
				mes.obj = timer;
				mCountHandler.sendMessage(mes);
			}
		};
		// The first tick fires at once and then every 1000 ms, so "59秒重发" appears immediately.
		mTimer.schedule(task, 0L, 1000L);
	}

	/**
	 * Nulling mTimer makes queued ticks from the cancelled timer fail the handler's check.
	 */
	private void resetTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		count = 60;
	}

	/**
	 * 倒计时结束后显示重发按钮
	 */
	private Handler mCountHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1001) {
				// Drops ticks from a timer that was cancelled or replaced after they were queued.
				if (msg.obj != mTimer) {
					return;
				}
				count--;
				// The count decides the branch. At 0 the timer stops, count returns to 60,
				// and "重发校验码" is enabled.
				if (count > 0) {
					mBtn_Sms.setText(count + "秒重发");
					mBtn_Sms.setEnabled(false);
				} else {
					mBtn_Sms.setText("重发校验码");
					mBtn_Sms.setEnabled(true);
					resetTimer(); // 还原timer时间
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer thread so it posts nothing after the screen is destroyed.
		resetTimer();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * s is ignored; both buttons are recomputed from all three fields after any edit.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// 判断是否可以发送短信
		if (mEdt_PhoneNum.getText().toString().length() > 0) {
			mBtn_Sms.setEnabled(true);
			mBtn_Sms.setBackgroundResource(R.drawable.send_on);
		} else {
			mBtn_Sms.setEnabled(false);
			mBtn_Sms.setBackgroundResource(R.drawable.send_off);
		}
		// 判断是否可以重置
		if (mEdt_PhoneNum.getText().toString().length() > 0
				&& mEdt_Sms.getText().toString().length() > 0
				&& mEdt_ResetPw.getText().toString().length() > 0) {
			// Reset is enabled only when the phone, code and password fields all have text.
			mBtn_OkReset.setClickable(true);
			mBtn_OkReset.setEnabled(true);
			mBtn_OkReset.setBackgroundResource(R.drawable.send_on);
		} else {
			mBtn_OkReset.setClickable(false);
			mBtn_OkReset.setEnabled(false);
			mBtn_OkReset.setBackgroundResource(R.drawable.send_off);
		}
	}
}
