/*
 * Collects feedback text and a mobile number and submits them through FeedBackPresenter. A watcher
 * on the text field keeps a live character count against 200. Submitting needs non-empty text and
 * an 11-character number that PhoneNumUtils accepts; it then shows a progress dialog and sends a
 * "1024" message carrying both values. The "1024" reply closes the dialog, shows respMsg, and
 * finishes the screen when respStatus is "0".
 */
package com.dalsavel.tsm.pds.citybus.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.frame.IPresenter;
import com.dalsavel.tsm.pds.citybus.frame.PresenterManager;
import com.dalsavel.tsm.pds.citybus.presenter.FeedBackPresenter;
import com.dalsavel.tsm.pds.citybus.utils.DialogUtils;
import com.dalsavel.tsm.pds.citybus.utils.PhoneNumUtils;

/**
 * 意见反馈页面
 *
 */
public class FeedBackActivity extends CldBaseActivity implements View.OnClickListener {

	private IPresenter mBasePresenter = null;

	private ImageButton mBtn_Back; // 返回
	private EditText mEdt_FeedBack; // 输入
	private EditText mEdt_MobileNum; // 手机号
	private Button mBtn_FeedOK; // 提交
	/**
	 * Shows the current length of the feedback text.
	 */
	private TextView mTv_FeedCount; // 输入字数统计

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		mBasePresenter = PresenterManager
				.getPresenter(this, FeedBackPresenter.class);
		initView();
	}

	private void initView() {
		mBtn_Back = (ImageButton) findViewById(R.id.btn_back);
		mEdt_FeedBack = (EditText) findViewById(R.id.edt_feedback);
		mEdt_MobileNum = (EditText) findViewById(R.id.edt_feednum);
		mBtn_FeedOK = (Button) findViewById(R.id.btn_feedbackok);
		mTv_FeedCount = (TextView) findViewById(R.id.tv_feedcount);

		mBtn_Back.setOnClickListener(this);
		mBtn_FeedOK.setOnClickListener(this);
		mEdt_FeedBack.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The whole text is measured after each edit; 15 characters show "15/200".
				String count = mEdt_FeedBack.getText().toString();
				mTv_FeedCount.setText(count.length() + "/200");
			}
		});
	}

	@Override
	public void receiveMsgPresenter(Message message) {
		Bundle bundle = message.getData();
		String value = bundle.getString("presenter to ui");

		switch (value) {
		// 反馈意见
		case "1024":
			String StatusCode = bundle.getString("respStatus");
			String StatusDescription = bundle.getString("respMsg");

			// On "0" the screen finishes; otherwise the dialog closes and the user stays on the
			// screen to retry.
			if (StatusCode.equals("0")) {
				DialogUtils.DismissProgressDialog();
				Toast.makeText(this, StatusDescription, Toast.LENGTH_SHORT)
						.show();
				finish();
			} else {
				DialogUtils.DismissProgressDialog();
				Toast.makeText(this, StatusDescription, Toast.LENGTH_SHORT)
						.show();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: // 返回
			finish();
			break;
		case R.id.btn_feedbackok: // 提交
			// Empty content shows a toast and breaks out before the number is checked.
			if (mEdt_FeedBack.getText().toString().equals("")) {
				Toast.makeText(
						this,
						getResources().getString(R.string.feedback_nocontent),
						Toast.LENGTH_SHORT).show();
				break;
			}
			// The number must be exactly 11 characters and pass PhoneNumUtils; a 12-digit entry
			// gets the feedback_enterrightnum toast.
			if (mEdt_MobileNum.getText().toString().length() == 11
					&& PhoneNumUtils.isValidPhoneNumber(mEdt_MobileNum
							.getText().toString())) {

				// The dialog stays up until the "1024" reply reaches receiveMsgPresenter.
				DialogUtils.ShowProgressDialog(getResources().getString(
						R.string.feedback_submitting));
				Message msgSubmit = getSendMessage("ui to presenter", "1024");
				// Both values go into the message's own bundle under feedbackContent and mobileNo.
				Bundle feedbackinfo = msgSubmit.getData();
				feedbackinfo.putString("feedbackContent", mEdt_FeedBack
						.getText().toString());
				feedbackinfo.putString("mobileNo", mEdt_MobileNum.getText()
						.toString());

				mBasePresenter.sendSyncMsgPresenter(msgSubmit);
			} else {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.feedback_enterrightnum),
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
}
