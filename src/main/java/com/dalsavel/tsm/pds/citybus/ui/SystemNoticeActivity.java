/*
 * Shows the system notice layout with a single back button that finishes the activity; the class
 * handles its own clicks and ignores presenter messages.
 */
package com.dalsavel.tsm.pds.citybus.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;

import com.dalsavel.tsm.pds.citybus.R;

public class SystemNoticeActivity extends CldBaseActivity implements View.OnClickListener {

    private ImageButton mBtn_Back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_notice);
        initView();
    }

    private void initView() {
        mBtn_Back = (ImageButton) findViewById(R.id.btn_back);

        mBtn_Back.setOnClickListener(this);
    }

    @Override
    public void receiveMsgPresenter(Message msg) {

    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered, so any other id falls through without action.
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
