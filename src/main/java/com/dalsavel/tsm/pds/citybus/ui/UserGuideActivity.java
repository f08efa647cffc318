/*
 * Shows a user-guide menu in which two text entries each open OperatingGuideActivity with a
 * different "key" extra, and a back icon closes the screen; presenter messages are ignored and the
 * status bar colour is reported as transparent.
 */
package com.dalsavel.tsm.pds.citybus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavel.tsm.pds.citybus.R;

public class UserGuideActivity extends CldBaseActivity implements View.OnClickListener {
    private TextView mFunction;//功能介绍
    private TextView mDBScar;//单笔扫卡
    private ImageView mBack;
    /**
     * OperatingGuideActivity receives one of these as its "key" extra: "0" from the single
     * card-scan entry and "1" from the function entry.
     */
    private final String UGKEY = "0";
    private final String OIKEY = "1";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guide);
        initUi();
    }

    /**
     * Empty: messages from the presenter are ignored on this screen.
     */
    @Override
    public void receiveMsgPresenter(Message msg) {

    }

    private void initUi() {
        mFunction = (TextView) findViewById(R.id.tv_function);
        mDBScar = (TextView) findViewById(R.id.tv_DBScar);
        mBack = (ImageView) findViewById(R.id.iv_back);
        mFunction.setOnClickListener(this);
        mDBScar.setOnClickListener(this);
        mBack.setOnClickListener(this);
    }

    @Override
    protected int getStatusColors() {
        return R.color.transparent;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; any id other than the three registered in initUi falls through
        // and does nothing.
        switch (v.getId()) {
            case R.id.tv_function:
                Intent function = new Intent(this, OperatingGuideActivity.class);
                function.putExtra("key", OIKEY);
                startActivity(function);
                break;
            case R.id.tv_DBScar:
                Intent dbsc = new Intent(this, OperatingGuideActivity.class);
                dbsc.putExtra("key", UGKEY);
                startActivity(dbsc);
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
