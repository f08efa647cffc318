/*
 * Displays one card transaction passed in through Intent extras and, for top-up records, offers an
 * invoice request that opens SendMailActivity. initView reads the extras, formats the amount, and
 * uses the type code to decide both the type label and whether the invoice button is shown. The
 * close button finishes the screen.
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
import com.dalsavel.tsm.pds.citybus.utils.FormatUtils;
import com.dalsavel.tsm.pds.citybus.utils.ZLog;

public class TradeDetailsActivity extends CldBaseActivity implements View.OnClickListener {

    private TextView mTv_Amount; //金额
    private ImageButton mBtn_X; //关闭
    private TextView mTv_CardNum; //卡号
    private TextView mTv_Balance; //余额
    private TextView mTv_ConsumeType; //交易类型
    private TextView mTv_TradeTime; //交易时间
    private TextView mTv_TradeNum; //交易序号
    private TextView mTv_Remarks; //备注
    private Button mBtn_SendMail; //发票按钮

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_details);
        initView();
    }

    @Override
    protected int getStatusColors() {
        return R.color.transparent;
    }

    private void initView() {
        Intent intent = getIntent();
        String CardNo = intent.getStringExtra("cardno");
        String Balance = intent.getStringExtra("balance");
        // The key is "Type" with a capital T, unlike the lower-case keys around it, so the caller
        // must use the same spelling. It must not be missing: a null Type makes the equals calls
        // below throw NullPointerException.
        String Type = intent.getStringExtra("Type");
        String Amount = intent.getStringExtra("amount");
        String Time = intent.getStringExtra("time");
        ZLog.d("detail type ->" + Type);
        mTv_Amount = (TextView) findViewById(R.id.tv_amount);
        mTv_Amount.setText(FormatUtils.formatAmount(Amount));

        mTv_ConsumeType = (TextView) findViewById(R.id.tv_consumetype);
        //判断消费类型
        if (Type.equals("02")) {
            mTv_ConsumeType.setText("卡片充值");
        }

        mTv_CardNum = (TextView) findViewById(R.id.tv_cardnum);
        mTv_CardNum.setText(CardNo);

        mTv_Balance = (TextView) findViewById(R.id.tv_yue);
        mTv_Balance.setText(Balance);

        mTv_TradeTime = (TextView) findViewById(R.id.tv_tradingtime);
        mTv_TradeTime.setText(Time);

        mTv_TradeNum = (TextView) findViewById(R.id.tv_tradenumber);

        mTv_Remarks = (TextView) findViewById(R.id.tv_remarks);

        mBtn_SendMail = (Button) findViewById(R.id.btn_billmail);
        mBtn_X = (ImageButton) findViewById(R.id.btn_x);

        mBtn_SendMail.setOnClickListener(this);
        mBtn_X.setOnClickListener(this);


        //判断发票申请按钮显示状态
        if (Type.equals("02")) {
            mBtn_SendMail.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
            // between record types.
            mBtn_SendMail.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void receiveMsgPresenter(Message msg) {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_x:
                finish();
                break;
            case R.id.btn_billmail:
                // Opens the invoice request screen on top of this one without finishing it.
                Intent intent = new Intent();
                intent.setClass(this, SendMailActivity.class);
                startActivity(intent);
                break;
        }

    }
}
