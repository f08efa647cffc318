/*
 * Shows the supplementary-recharge screen: it sets a fixed title, hides the switch icon and wires
 * two buttons to this activity's own click handler. The invoice button opens SendMailActivity. The
 * back button and the hardware Back key both open MainActivity instead of simply closing this
 * screen.
 */
package com.dalsavel.tsm.pds.citybus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.ui.onlineaccount.BaseInterceptActivity;

public class RechargeActualActivity extends BaseInterceptActivity {
    @Override
    public void receiveMsgPresenter(Message msg) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_actual);
        initUI();
    }

    /**
     * mTitle and mIvSwitch are not declared in this class, and they are used only after
     * initTitleView has run.
     */
    private void initUI() {
        initTitleView();
        mTitle.setText("补登充值");
        mIvSwitch.setVisibility(View.GONE);

        Button bt_invoice = (Button) findViewById(R.id.bt_invoice);
        Button bt_trading_record = (Button) findViewById(R.id.bt_trading_record);

        // Both buttons send their clicks to onClick below, which picks the action by view id.
        bt_invoice.setOnClickListener(this);
        bt_trading_record.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imbtn_back:
                startActivity(new Intent(this,MainActivity.class));
                break;
            case R.id.bt_invoice:
                Intent intent = new Intent(this,SendMailActivity.class);
                startActivity(intent);
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens MainActivity. Returning true consumes the key, so the superclass's default
        // back handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            Intent it2 = new Intent(this,MainActivity.class);
            startActivity(it2);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }
}
