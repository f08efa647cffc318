/*
 * Entry screen for card recharge with three choices: NFC opens PutCardRechargeActivity, Bluetooth
 * opens BlueRechargeActivity, and a third choice only shows a toast. Each choice first logs an
 * analytics event with a fixed id through MobclickAgent. On creation the NFC state is checked, but
 * only to warn the user with a toast. The NFC choice stays active whatever that check finds. When
 * the screen stops, quitSyncHandlerThread is called.
 */
package com.dalsavel.tsm.pds.citybus.ui;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.ui.onlineaccount.BaseInterceptActivity;
import com.umeng.analytics.MobclickAgent;

import raltenex.yc.com.pingdingshanui.activity.PutCardRechargeActivity;

public class RechargeOneActivity extends BaseInterceptActivity {

    private NfcAdapter mNfcAdapter;
    private PendingIntent mPendingIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_one);
        init();
    }

    private void init() {
        initTitleView();
        mTitle.setText("卡片充值");
        mIvSwitch.setVisibility(View.GONE);

        RelativeLayout rl_actual_skip = (RelativeLayout) findViewById(R.id.rl_actual_skip);
        RelativeLayout rl_nfc_skip = (RelativeLayout) findViewById(R.id.rl_nfc_skip);
        rl_actual_skip.setOnClickListener(this);
        rl_nfc_skip.setOnClickListener(this);
        RelativeLayout rl_ble_skip = (RelativeLayout) findViewById(R.id.rl_ble_skip);
        rl_ble_skip.setOnClickListener(this);

        // The boolean result is discarded, so this call only shows a warning toast and changes
        // nothing else on the screen.
        CheckNFC();
    }
    /*检测NFC*/
    private boolean CheckNFC() {
        // Stays false unless an adapter exists and is enabled. A null adapter and a disabled
        // adapter each get their own toast.
        boolean b = false;
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (mNfcAdapter == null) {
            showToast("设备不支持NFC！");
        } else if (!mNfcAdapter.isEnabled()) {
            showToast("请在系统设置中先启用NFC功能！");
        } else {
            b = true;
        }
        return b;
    }

    @Override
    public void receiveMsgPresenter(Message msg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imbtn_back:
                finish();
                break;
            case R.id.rl_nfc_skip:
                MobclickAgent.onEvent(this,"042");
                Intent intent = new Intent(this, PutCardRechargeActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_ble_skip:
                MobclickAgent.onEvent(this,"010");
                // Reuses the intent variable declared in the NFC case, since all case labels of a
                // switch share one scope.
                intent = new Intent(this, BlueRechargeActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_actual_skip:
                // Shows a toast and logs an event. No screen is opened for this option.
                Toast.makeText(this,"此功能正在加紧开发中...",Toast.LENGTH_SHORT).show();
                MobclickAgent.onEvent(this,"011");
                break;
        }
    }

    @Override
    protected void onStop() {
        // Runs on every stop, including when this screen is covered by one of the recharge screens
        // it opens.
        super.onStop();
        quitSyncHandlerThread();
    }
}
