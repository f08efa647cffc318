/*
 * Screen for entering a new phone number and an SMS code. A single TextWatcher on both fields
 * re-checks their text after every edit. It enables the send-SMS button once the number field has
 * text, and the confirm button once both fields do. Confirm shows a success dialog and opens
 * MainActivity 3 s later through handler. Back finishes the screen, and onDestroy clears handler
 * so the delayed launch cannot fire after the screen is gone.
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

public class ChangePhoneNumActivity extends CldBaseActivity implements View.OnClickListener, TextWatcher {

    private ImageButton mBtn_Back;
    private EditText mEdt_NewPhoneNum;
    private EditText mEdt_Sms;
    private Button mBtn_Send_Sms;
    private Button mBtn_Confirm;
    /**
     * Holds only the delayed MainActivity launch posted by confirm.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_phone_num);

        initView();
    }

    @Override
    public void onDestroy() {
        // Drop every pending callback on handler, including the 3 s launch, before the screen goes
        // away.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initView() {
        mEdt_NewPhoneNum = (EditText) findViewById(R.id.edt_newnum);
        mEdt_Sms = (EditText) findViewById(R.id.edt_sms);
        mBtn_Send_Sms = (Button) findViewById(R.id.btn_send_sms);
        mBtn_Confirm = (Button) findViewById(R.id.btn_confirm);
        mBtn_Back = (ImageButton) findViewById(R.id.btn_back);
        mBtn_Back.setOnClickListener(this);
        mBtn_Send_Sms.setOnClickListener(this);
        mBtn_Confirm.setOnClickListener(this);

        // Both fields share this watcher, so afterTextChanged cannot tell which field changed and
        // re-reads both.
        mEdt_NewPhoneNum.addTextChangedListener(this);
        mEdt_Sms.addTextChangedListener(this);
    }

    /**
     * This screen sends no presenter requests and ignores every reply.
     */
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
        // Example: a number "5" with an empty code enables send but keeps confirm disabled;
        // clearing the number disables both buttons.
        if (mEdt_NewPhoneNum.getText().toString().length() > 0) {
            mBtn_Send_Sms.setEnabled(true);
            mBtn_Send_Sms.setBackgroundResource(R.drawable.send_on);
        } else {
            mBtn_Send_Sms.setEnabled(false);
            mBtn_Send_Sms.setBackgroundResource(R.drawable.send_off);
        }
        // Confirm is toggled through both clickable and enabled, using the same backgrounds as the
        // send button.
        if (mEdt_NewPhoneNum.getText().toString().length() > 0 && mEdt_Sms.getText().toString().length() > 0) {
            mBtn_Confirm.setClickable(true);
            mBtn_Confirm.setEnabled(true);
            mBtn_Confirm.setBackgroundResource(R.drawable.send_on);
        } else {
            mBtn_Confirm.setClickable(false);
            mBtn_Confirm.setEnabled(false);
            mBtn_Confirm.setBackgroundResource(R.drawable.send_off);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm: {
                // The dialog shows at once; MainActivity starts 3 s later, and this screen is not
                // finished.
                DialogUtils.ShowToastDialog("手机号码修改成功！", null);
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(ChangePhoneNumActivity.this, MainActivity.class);
                        ChangePhoneNumActivity.this.startActivity(intent);
                    }
                }, 3000);
                break;
            }
            case R.id.btn_back: {
                finish();
                break;
            }
        }
    }
}
