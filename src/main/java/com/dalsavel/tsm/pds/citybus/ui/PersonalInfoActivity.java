/*
 * Personal info form with nickname, ID card and phone fields. The activity is the TextWatcher for
 * all three fields, and afterTextChanged enables the save button only while each field is
 * non-empty. Save shows a toast dialog and posts a runnable that opens MainActivity three seconds
 * later. onDestroy clears the handler so that delayed start does not fire after the screen is
 * gone. The change-number button opens ChangePhoneNumActivity.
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

import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.utils.DialogUtils;

/**
 * 个人信息
 */
public class PersonalInfoActivity extends CldBaseActivity implements View.OnClickListener, TextWatcher {
	private EditText mEdt_NiCheng, mEdt_IdCard, mEdt_PhoneNum;
	private Button mBtn_Save;
	private ImageButton mBtn_ChangeNum, mBtn_Back;
	/**
	 * Created on the main thread, so posted runnables run there with access to the views.
	 */
	private final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		initView();

	}

	@Override
	public void onDestroy() {
		// A null token removes every pending callback and message, including the delayed
		// navigation posted by save.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initView() {
		mEdt_NiCheng = (EditText) findViewById(R.id.edt_nicheng);
		mEdt_IdCard = (EditText) findViewById(R.id.edt_idcard);
		mEdt_PhoneNum = (EditText) findViewById(R.id.edt_phonenum);
		mBtn_Save = (Button) findViewById(R.id.btn_save);
		mBtn_ChangeNum = (ImageButton) findViewById(R.id.phone_back);
		mBtn_Back = (ImageButton) findViewById(R.id.btn_back);

		mBtn_Save.setOnClickListener(this);
		mBtn_ChangeNum.setOnClickListener(this);
		mBtn_Back.setOnClickListener(this);

		mEdt_NiCheng.addTextChangedListener(this);
		mEdt_IdCard.addTextChangedListener(this);
		mEdt_PhoneNum.addTextChangedListener(this);
	}

	@Override
	public void receiveMsgPresenter(Message msg) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// All three fields are checked whichever one changed, because the same watcher is attached
		// to each; a field holding only spaces counts as filled.
		if (mEdt_NiCheng.getText().toString().length() > 0 && mEdt_IdCard.getText().toString().length() > 0
				&& mEdt_PhoneNum.getText().toString().length() > 0) {
			// Clickable, enabled and the on/off background are always changed together so the look
			// matches the state.
			mBtn_Save.setClickable(true);
			mBtn_Save.setEnabled(true);
			mBtn_Save.setBackgroundResource(R.drawable.send_on);

		} else {
			mBtn_Save.setClickable(false);
			mBtn_Save.setEnabled(false);
			mBtn_Save.setBackgroundResource(R.drawable.send_off);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.phone_back:
			Intent intent = new Intent();
			intent.setClass(PersonalInfoActivity.this, ChangePhoneNumActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_save:
			DialogUtils.ShowToastDialog("保存成功",null);
			// Each tap posts its own runnable, and each one starts MainActivity after 3000 ms
			// unless onDestroy removes it first.
			handler.postDelayed(new Runnable() {
				public void run() {
					//execute the task
					Intent intent = new Intent(PersonalInfoActivity.this, MainActivity.class);
					startActivity(intent);
				}
			}, 3000);
			break;
		}

	}

}
