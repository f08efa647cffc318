/*
 * Resets a login password in two steps: the user enters a phone number and requests an SMS code,
 * then enters the code and a new password. Each step sends a data message to the presenter and
 * then a command keyed "1003" or "1004". Replies come back through receiveMsgPresenter under the
 * same key, with a respStatus of "0" meaning success. A java.util.Timer and mCountHandler share
 * count and mTimer to run a 60-second resend countdown on the SMS button, and resetTimer stops it.
 */
package com.dalsavel.tsm.pds.citybus.ui;

import android.content.Intent;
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
import com.dalsavel.tsm.pds.citybus.presenter.DealPwActivityPresenter;
import com.dalsavel.tsm.pds.citybus.utils.DialogUtils;
import com.dalsavel.tsm.pds.citybus.utils.PhoneNumUtils;
import com.dalsavel.tsm.pds.citybus.utils.ZLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 重置密码页面
 *
 */
public class DealPwActivity extends CldBaseActivity implements
		View.OnClickListener, TextWatcher {

	private IPresenter mBasePresenter = null;

	private ImageButton mBtn_Back; // 返回
	private Button mBtn_Sms; // 发送验证码
	private EditText mEdt_PhoneNum; // 电话号
	private EditText mEdt_Sms; // 短信验证码
	private EditText mEdt_ResetPw; // 重置密码
	private Button mBtn_OkReset; // 重置完成

	/**
	 * Seconds left before a resend is allowed; mCountHandler lowers it once per tick and
	 * resetTimer puts it back to 60.
	 */
	private int count = 60; // 接收验证码倒计时
	/**
	 * The running countdown timer, or null when none runs; mCountHandler ignores ticks that do not
	 * carry this instance.
	 */
	private Timer mTimer; // 短信验证码倒计时Timer

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deal_pw);
		mBasePresenter = PresenterManager
				.getPresenter(this, DealPwActivityPresenter.class);
		initView();
	}

	private void initView() {
		mBtn_Back = (ImageButton) findViewById(R.id.for_btn_back);
		mBtn_Sms = (Button) findViewById(R.id.btn_for_sms);
		mEdt_PhoneNum = (EditText) findViewById(R.id.edt_for_phone);
		mEdt_Sms = (EditText) findViewById(R.id.edt_for_sms);
		mEdt_ResetPw = (EditText) findViewById(R.id.edt_for_resetpw);
		mBtn_OkReset = (Button) findViewById(R.id.btn_for_okreset);
		
		// Both buttons start disabled because the fields are empty; afterTextChanged enables them
		// as input arrives.
		mBtn_Sms.setEnabled(false); // 设置发送短信按钮为不可点击
		mBtn_OkReset.setEnabled(false); // 设置重置密码按钮为不可点击
		mBtn_Back.setOnClickListener(this);
		mBtn_Sms.setOnClickListener(this);
		mBtn_OkReset.setOnClickListener(this);
		// The activity watches all three fields, so any edit rechecks both buttons.
		mEdt_PhoneNum.addTextChangedListener(this);
		mEdt_Sms.addTextChangedListener(this);
		mEdt_ResetPw.addTextChangedListener(this);
	}

	@Override
	public void receiveMsgPresenter(Message message) {
		Bundle bundle = message.getData();
		// The key tells which request is answered: "1003" for the SMS code, "1004" for the reset.
		String value = bundle.getString("presenter to ui");

		switch (value) {
		// 发送验证码
		case "1003":
			String StatusCodeSms = bundle.getString("respStatus");
			String MessageSms = bundle.getString("respMsg");
			// The literal is the receiver, so a null status falls into the failure branch without
			// an exception.
			if ("0".equals(StatusCodeSms)) {
				Toast.makeText(getApplicationContext(), MessageSms,
						Toast.LENGTH_SHORT).show();
				ZLog.d("--send sms success--");
			} else {
				// On failure the countdown started in checkPhoneNum stops and the button shows
				// "发送" again, so the user can retry at once.
				resetTimer();
				mBtn_Sms.setText("发送");
				mBtn_Sms.setEnabled(true);
				Toast.makeText(getApplicationContext(), MessageSms,
						Toast.LENGTH_SHORT).show();
				ZLog.d("--send sms failed--");
			}
			break;
			// 重置
		case "1004":
			String StatusCode = bundle.getString("respStatus");
			String Message1 = bundle.getString("respMsg");
			if ("0".equals(StatusCode)) {
				Toast.makeText(getApplicationContext(), Message1,
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(this, MainActivity.class);
				startActivity(intent);
				// The progress dialog shown in onClick is dismissed in both branches.
				DialogUtils.DismissProgressDialog();
				finish();
			} else {
				DialogUtils.DismissProgressDialog();
				Toast.makeText(getApplicationContext(), Message1,
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * The method ignores s and recomputes both buttons from all fields, so it serves whichever
	 * field changed.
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
			// Reset needs all three fields non-empty; with the phone and code filled but no
			// password, it stays disabled.
			mBtn_OkReset.setClickable(true);
			mBtn_OkReset.setEnabled(true);
			mBtn_OkReset.setBackgroundResource(R.drawable.send_on);
		} else {
			mBtn_OkReset.setClickable(false);
			mBtn_OkReset.setEnabled(false);
			mBtn_OkReset.setBackgroundResource(R.drawable.send_off);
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
		case R.id.btn_for_okreset: // 点击重置按钮
			// The dialog appears before validation runs; the "1004" branch of receiveMsgPresenter
			// closes it.
			DialogUtils.ShowProgressDialog("请稍后...");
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

		// Only emptiness is checked here; the phone format is checked when the code is requested.
		if (mEdt_Sms.getText().toString().equals("")
				|| mEdt_ResetPw.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "验证码或密码不能为空",
					Toast.LENGTH_SHORT).show();
		} else {
			// The code and new password go out first as a data message, then resetPw sends the
			// "1004" command; no phone number is added here.
			Message msg = getSendMessage("ui to presenter",
					"mForgetPw_ResetPwInfo");
			msg.getData().putString("vertifyCode",
					mEdt_Sms.getText().toString());
			msg.getData().putString("newLoginPwd",
					mEdt_ResetPw.getText().toString());
			mBasePresenter.sendMsgPresenter(msg);
			
			resetPw();
		}
	}

	private void resetPw() {
		ZLog.d("  -- resetPw --");
		Message msg = getSendMessage("ui to presenter", "1004");
		// The result comes back as "1004" in receiveMsgPresenter.
		mBasePresenter.sendSyncMsgPresenter(msg);
	}

	/**
	 * 验证手机号
	 */
	private void checkPhoneNum() {
		// The number must be 11 characters long and also pass PhoneNumUtils; a 10-digit entry
		// fails on length before the utility runs.
		if (mEdt_PhoneNum.getText().toString().length() == 11
				&& PhoneNumUtils.isValidPhoneNumber(mEdt_PhoneNum.getText()
						.toString())) {
			ZLog.d("  -- checkPhoneNum --");
			Message msg = getSendMessage("ui to presenter",
					"mForgetPw_ForgetPwInfo");
			msg.getData().putString("mEdt_PhoneNum",
					mEdt_PhoneNum.getText().toString());
			mBasePresenter.sendMsgPresenter(msg);			

			// The countdown starts right after the request, before any reply; a failing "1003"
			// reply cancels it.
			sendSms();
			addSendSmsTimer();

		} else {
			Toast.makeText(getApplicationContext(), "请正确输入手机号",
					Toast.LENGTH_SHORT).show();
		}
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
		// Any earlier countdown is cancelled first, so repeated taps never leave two timers
		// posting ticks.
		resetTimer();
		final Timer timer = new Timer();
		mTimer = timer;
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// The task runs on the timer's own thread, so it only posts to the handler, which
				// updates the button.
				Message mes = new Message();
				mes.what = 1001;
				mes.obj = timer;
				mCountHandler.sendMessage(mes);
			}
		};
		// The first tick fires at once and then every 1000 ms, so "59秒重发" shows immediately.
		mTimer.schedule(task, 0L, 1000L);
	}

	/**
	 * mTimer is cancelled and nulled so that ticks already queued fail the handler's identity
	 * check; then the full 60 seconds are restored.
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
		// new Handler() binds to the Looper of the thread that built the activity, so the button
		// is changed there.
		@Override
		public void handleMessage(Message msg) {
			// Ticks from a timer that has since been cancelled or replaced are dropped.
			if (msg.what == 1001 && msg.obj == mTimer) {
				// At the 60th tick count reaches 0, the button reads "重发校验码" and is enabled, and
				// the timer stops.
				count--;
				if (count > 0) {
					mBtn_Sms.setText(count + "秒重发");
					mBtn_Sms.setEnabled(false);
				} else {
					mBtn_Sms.setText("重发校验码");
					mBtn_Sms.setEnabled(true);
					count = 60; // 还原timer时间
					resetTimer();
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is stopped so its thread no longer posts ticks after the screen is gone.
		resetTimer();
	}
}
