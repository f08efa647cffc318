/*
 * Registration screen: the user enters a phone number, requests an SMS code, then enters the code
 * and a password, ticks the agreement box and registers. Requests go as Messages built by
 * getSendMessage to a presenter obtained in onCreate. Replies return through receiveMsgPresenter,
 * keyed by the "presenter to ui" string. Requesting a code starts a 60-second resend countdown: a
 * Timer forwards ticks to mCountHandler on the UI thread, and resetTimer stops it on failure, at
 * zero and in onDestroy.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.frame.IPresenter;
import com.dalsavel.tsm.pds.citybus.frame.PresenterManager;
import com.dalsavel.tsm.pds.citybus.presenter.RegisterMainActivityPresenter;
import com.dalsavel.tsm.pds.citybus.utils.DialogUtils;
import com.dalsavel.tsm.pds.citybus.utils.GeneralWaitDialog;
import com.dalsavel.tsm.pds.citybus.utils.PhoneNumUtils;
import com.dalsavel.tsm.pds.citybus.utils.RegularUtils;
import com.dalsavel.tsm.pds.citybus.utils.ZLog;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册主界面
 */
@SuppressWarnings("all")
public class RegisterMainActivity extends CldBaseActivity implements View.OnClickListener, TextWatcher,
		CompoundButton.OnCheckedChangeListener {
	private EditText mEdt_PhoneNum, mEdt_Sms, mEdt_Pw;
	private Button mBtn_Register, mBtn_Sms;
	private ImageButton iMbtn_Back;
	/**
	 * Seconds left in the resend countdown. mCountHandler decrements it on the UI thread, and
	 * resetTimer sets it back to 60.
	 */
	private int count = 60;
	private CheckBox mCheckBox;
	private TextView mTvRegisterProtocol;
	private IPresenter mBasePresenter = null;
	private GeneralWaitDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_main);
		// Reports an analytics event with a fixed id each time the screen is created.
		MobclickAgent.onEvent(this, "038");
		// Set before initView, since every click path sends through mBasePresenter.
		mBasePresenter = PresenterManager.getPresenter(RegisterMainActivity.this,
				RegisterMainActivityPresenter.class);
		initView();
	}

	private void initView() {
		mEdt_PhoneNum = (EditText) findViewById(R.id.edt_phone);
		mEdt_Sms = (EditText) findViewById(R.id.edt_sms);
		mBtn_Register = (Button) findViewById(R.id.btn_register);
		mBtn_Sms = (Button) findViewById(R.id.btn_sms);
		iMbtn_Back = (ImageButton) findViewById(R.id.imbtn_back);
		mEdt_Pw = (EditText) findViewById(R.id.edt_pw);
		mCheckBox = (CheckBox) findViewById(R.id.checkbox);
		mTvRegisterProtocol = (TextView) findViewById(R.id.tv_registerprotocol);

		mBtn_Sms.setOnClickListener(this);
		// Both buttons start disabled; afterTextChanged and onCheckedChanged enable them as input
		// arrives.
		mBtn_Sms.setEnabled(false);
		mBtn_Register.setEnabled(false);
		mBtn_Register.setOnClickListener(this);
		iMbtn_Back.setOnClickListener(this);
		mEdt_PhoneNum.addTextChangedListener(this);
		mEdt_Sms.addTextChangedListener(this);
		mEdt_Pw.addTextChangedListener(this);
		mTvRegisterProtocol.setOnClickListener(this);
		mCheckBox.setOnCheckedChangeListener(this);

	}

	@Override
	public void receiveMsgPresenter(Message msg) {
		Bundle bundle = msg.getData();
		// Switching on a String throws NullPointerException if the bundle has no "presenter to ui"
		// entry.
		final String UIflag = bundle.getString("presenter to ui");
		switch (UIflag) {
		case "1002":
			String StatusCode = bundle.getString("respStatus");
			String Message1 = bundle.getString("respMsg");
			ZLog.d("register statusCode ->" + StatusCode);
			// Status "0" dismisses the progress dialog opened by checkRegister and closes the
			// screen. Any other status shows the message but keeps the form open for another try.
			if ("0".equals(StatusCode)) {

				Toast.makeText(getApplicationContext(), Message1, Toast.LENGTH_LONG).show();
				DialogUtils.DismissProgressDialog();
				finish();
			} else {
				Toast.makeText(getApplicationContext(), Message1, Toast.LENGTH_LONG).show();
				DialogUtils.DismissProgressDialog();
			}

			break;
		case "1003":
			String StatusCodeSms = bundle.getString("respStatus");
			String MessageSms = bundle.getString("respMsg");
			if ("0".equals(StatusCodeSms)) {
				Toast.makeText(getApplicationContext(), MessageSms, Toast.LENGTH_SHORT).show();
				ZLog.d("--send sms success--");
			} else {
				// A failed code request stops the countdown and restores count to 60, so the
				// button is usable again at once instead of after a minute.
				resetTimer();
				mBtn_Sms.setText("发送");
				mBtn_Sms.setEnabled(true);
				Toast.makeText(getApplicationContext(), MessageSms, Toast.LENGTH_SHORT).show();
				ZLog.d("--send sms failed--");
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imbtn_back:
			finish();
			break;
		case R.id.btn_sms:
			checkPhoneNum();
			ZLog.d("-- method   checkPhoneNum-- ");
			break;
		case R.id.tv_registerprotocol:
			Intent intent = new Intent();
			intent.setClass(RegisterMainActivity.this, RegistProtocolActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_register:
			checkRegister();
			break;
		}

	}

	private void checkRegister() {
		// Both patterns use *, so they also match an empty string, but an empty password is
		// rejected earlier by the first branch.
		String text = mEdt_Pw.getText().toString();

		Pattern p1 = Pattern.compile("[0-9]*"); // 数字
		Matcher m1 = p1.matcher(text);

		Pattern p2 = Pattern.compile("[a-zA-Z]*");
		Matcher m2 = p2.matcher(text);

		// Only the first failing check shows a toast: an empty field, an unticked box, a length
		// outside 6..10, all digits, all letters, then RegularUtils.isPassword. For example,
		// "123456" stops at the all-digits check, while "abc12345" passes the first checks and is
		// then decided by RegularUtils.
		if (mEdt_PhoneNum.getText().toString().equals("")
				|| mEdt_Sms.getText().toString().equals("") || mEdt_Pw.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "请正确填写！", Toast.LENGTH_SHORT).show();
		} else if (mEdt_Sms.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "请输入验证码！", Toast.LENGTH_SHORT).show();
		} else if (!mCheckBox.isChecked()) {
			Toast.makeText(getApplicationContext(), "未同意用户注册协议不能完成注册！", Toast.LENGTH_SHORT).show();
		} else if (mEdt_Pw.getText().length() < 6 || mEdt_Pw.getText().length() > 10) {
			Toast.makeText(getApplicationContext(), "请输入6到10位数字加字母！", Toast.LENGTH_SHORT).show();
		} else if (m1.matches()) {
			Toast.makeText(getApplicationContext(), "不能输入纯数字！", Toast.LENGTH_SHORT).show();
		} else if (m2.matches()) {
			Toast.makeText(getApplicationContext(), "不能输入纯字母！", Toast.LENGTH_SHORT).show();
		} else if (!RegularUtils.isPassword(text)) {
			Toast.makeText(getApplicationContext(), "只能输入数字和字母！", Toast.LENGTH_SHORT).show();
		} else {
			// The dialog stays up until a "1002" reply reaches receiveMsgPresenter.
			DialogUtils.ShowProgressDialog("请稍后...");
			register();
		}
	}

	private void register() {
		// The account fields go out through sendMsgPresenter, and only after that does goRegister
		// send the separate "1002" message through sendSyncMsgPresenter.
		Message msg = getSendMessage("ui to presenter", "mRegister_Account");
		msg.getData().putString("vertifyCode", mEdt_Sms.getText().toString());
		msg.getData().putString("loginPwd", mEdt_Pw.getText().toString());
		msg.getData().putString("mobileNo", mEdt_PhoneNum.getText().toString());
		mBasePresenter.sendMsgPresenter(msg);
		goRegister();

	}

	private void goRegister() {
		ZLog.d("-- goRegister --");
		Message msg = getSendMessage("ui to presenter",
				"1002");
		mBasePresenter.sendSyncMsgPresenter(msg);
	}

	/**
	 * 判断手机号码格式
	 */
	private void checkPhoneNum() {
		// A number is accepted only with exactly 11 characters and a pass from PhoneNumUtils.
		// Otherwise nothing is sent and the countdown does not start.
		if (mEdt_PhoneNum.getText().toString().length() == 11
				&& PhoneNumUtils.isValidPhoneNumber(mEdt_PhoneNum.getText().toString())) {
			ZLog.d("  -- checkPhoneNum --");
			final Message msg = getSendMessage("ui to presenter",
					"mRegister_UserInfo");
			msg.getData().putString("mobileNo", mEdt_PhoneNum.getText().toString());
			mBasePresenter.sendMsgPresenter(msg);
			// The countdown starts without waiting for the "1003" reply; if that reply reports
			// failure, the countdown is reset later.
			sendSms();
			addSendSmsTimer();

		} else {
			Toast.makeText(getApplicationContext(), "请正确输入手机号", Toast.LENGTH_SHORT).show();
		}
	}

	
	private void sendSms() {
		final Message msg = getSendMessage("ui to presenter",
				"1003");
		mBasePresenter.sendSyncMsgPresenter(msg);
	}

	/*** 倒计时时间 **/
	private Timer timer;

	private void addSendSmsTimer() {
		resetTimer();
		// resetTimer has already cancelled any earlier timer, so only one countdown runs. current
		// ties each tick to this timer so mCountHandler can ignore ticks from a replaced one.
		timer = new Timer();
		final Timer current = timer;
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's background thread, and count and the UI change only through
				// mCountHandler. With delay 0 the first tick makes count 59 at once. It reaches 0
				// on the 60th tick, about 59 s after the tap.
				Message mes = new Message();
				mes.what = 1001;
				mes.obj = current;
				mCountHandler.sendMessage(mes);
			}
		};
		timer.schedule(task, 0, 1000);

	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may update the button.
	 */
	private Handler mCountHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The identity check drops ticks still queued from a cancelled or replaced timer.
			// Example: at count 1, the next tick makes it 0, which shows the resend text, enables
			// the button and resets count to 60.
			if (msg.what == 1001 && msg.obj == timer) {
				count--;
				if (count > 0) {
					mBtn_Sms.setText(count + "秒重发");
					mBtn_Sms.setEnabled(false);
				} else {
					mBtn_Sms.setText("重发校验码");
					mBtn_Sms.setEnabled(true);
					resetTimer();
				}
			}
		};
	};

	private void resetTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Clearing queued ticks here, together with the identity check, keeps stale ticks from
		// lowering the fresh count.
		mCountHandler.removeMessages(1001);
		count = 60;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the timer thread so no ticks are posted after the activity is gone.
		resetTimer();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// The SMS button depends only on the phone field being non-empty; checkPhoneNum checks the
		// format on click.
		if (mEdt_PhoneNum.getText().toString().length() > 0) {
			mBtn_Sms.setEnabled(true);
			mBtn_Sms.setBackgroundResource(R.drawable.send_on);
		} else {
			mBtn_Sms.setEnabled(false);
			mBtn_Sms.setBackgroundResource(R.drawable.send_off);
		}
		// Reuses the checkbox handler so every text edit also re-evaluates the register button.
		onCheckedChanged(mCheckBox, mCheckBox.isChecked());
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.checkbox:
			// The register button is re-evaluated when the checkbox changes and on text edits.
			// The fields must be filled and the box ticked for the button to enable.
			if (mEdt_PhoneNum.getText().toString().length() > 0 && mEdt_Sms.getText().toString().length() > 0
					&& mEdt_Pw.getText().toString().length() > 0 && isChecked == true) {
				mBtn_Register.setClickable(true);
				mBtn_Register.setEnabled(true);
				mBtn_Register.setBackgroundResource(R.drawable.send_on);
			} else {
				mBtn_Register.setClickable(false);
				mBtn_Register.setEnabled(false);
				mBtn_Register.setBackgroundResource(R.drawable.send_off);
			}
		}

	}
}
