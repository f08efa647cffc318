/*
 * Static detail screen: it inflates its layout, hides the header switch icon, sets the header
 * title, and finishes when the back button is pressed. No data is read from the intent, and no
 * presenter messages are handled.
 */
package com.dalsavel.tsm.pds.citybus.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavel.tsm.pds.citybus.R;

/**
 * 活动通知详情页
 */

@SuppressWarnings("all")
public class RecruitActivity extends CldBaseActivity implements View.OnClickListener {

    private ImageButton mImbtnBack;
    private TextView mTitle;
    private ImageView mSwitch;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recruit);

        initUI();

    }

    private void initUI() {
        mImbtnBack = (ImageButton) findViewById(R.id.imbtn_back);
        mTitle = (TextView) findViewById(R.id.title);
        mSwitch = (ImageView) findViewById(R.id.iv_switch);
        mSwitch.setVisibility(View.GONE);
        mImbtnBack.setOnClickListener(this);
        mTitle.setText("业务详情");
    }

    @Override
    public void receiveMsgPresenter(Message msg) {
    }

    /**
     * Only the back button has this listener, so the single case covers every click that arrives
     * here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imbtn_back:
                finish();
                break;

        }
    }

}
