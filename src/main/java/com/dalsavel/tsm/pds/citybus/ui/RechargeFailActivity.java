/*
 * Shows the outcome of a failed recharge. It reads the failure message, the balance before the
 * recharge and the card number from string extras on the launching intent. It also stamps the
 * screen with the current device time. The back and cancel buttons both open MainActivity and
 * close this screen. The recharge button only closes this screen, which uncovers whatever activity
 * lies beneath it in the back stack.
 */
package com.dalsavel.tsm.pds.citybus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalsavel.tsm.pds.citybus.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RechargeFailActivity extends CldBaseActivity implements View.OnClickListener {

    private TextView mFailmsg;
    private TextView mResultprebalance;
    private TextView mRechargenum;
    private TextView mResulttime;
    private TextView mWaternum;
    private Button mRecharge;
    private ImageButton mBack;
    private Button mRalloff;
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_fail);
        initUi();

    }

    private void initUi() {
        mBack = (ImageButton) findViewById(R.id.imbtn_back);
        mBack.setOnClickListener(this);

        mFailmsg = (TextView) findViewById(R.id.tv_fail_msg);

        mResultprebalance = (TextView) findViewById(R.id.tv_result_prebalance);
        mRechargenum = (TextView) findViewById(R.id.tv_recharge_num);
        mResulttime = (TextView) findViewById(R.id.tv_result_time);
        mWaternum = (TextView) findViewById(R.id.tv_water_num);

        mRecharge = (Button) findViewById(R.id.bt_recharge);
        mRecharge.setOnClickListener(this);
        mRalloff = (Button) findViewById(R.id.bt_calloff);
        mRalloff.setOnClickListener(this);

        // Extras are looked up by key, and an absent key yields null. Through the string
        // concatenation below, a missing balance is therefore shown as the text "null".
        Intent intent = getIntent();
        String balance = intent.getStringExtra("charge_balance");
        String cardnum = intent.getStringExtra("cardnum");
        String failmsg = intent.getStringExtra("fail_msg");

        // Catches both a missing extra and the literal string "null", and replaces either with a
        // fixed message so a readable label always appears.
        if (cardnum==null||cardnum.equals("null")){
            cardnum = "获取卡号失败";
        }

        mFailmsg.setText(failmsg);

        mResultprebalance.setText("充前金额 : "+balance);
        mRechargenum.setText("充值卡号 : "+cardnum);
        // The time shown is when this screen was built, not a time supplied by the caller.
        mResulttime.setText("交易时间 : "+getCurrentTime());

    }

    //获取当前时间
    private String getCurrentTime() {
        // 24-hour clock, in the device's default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = formatter.format(curDate);
        return str;
    }

    /**
     * Left empty, so any message routed here through the base class is ignored.
     */
    @Override
    public void receiveMsgPresenter(Message msg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imbtn_back:
                Intent intent = new Intent(this,MainActivity.class);
                startActivity(intent);
                finish();
                break;

            // Only finishes. Control goes back to the activity below this one, with no new
            // MainActivity started.
            case R.id.bt_recharge:
                finish();
                break;
            case R.id.bt_calloff:
                // Same as the back button. MainActivity is started first and then this screen is
                // finished, so it does not stay in the back stack.
                Intent intentoff = new Intent(this,MainActivity.class);
                startActivity(intentoff);
                finish();
                break;

        }
    }
}
