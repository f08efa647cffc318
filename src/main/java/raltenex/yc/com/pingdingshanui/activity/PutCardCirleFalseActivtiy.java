/*
 * Shows the result screen for a failed card top-up, filling its labels from the "preserve"
 * preferences and the current clock. onCreate must run findViews before bindListeners and
 * fillInfo, because both use the view fields it assigns. The back and cancel controls clear every
 * stored key and close the screen. The retry button opens PutCardCircleActivity without clearing
 * anything.
 */
package raltenex.yc.com.pingdingshanui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import raltenex.yc.com.pingdingshanui.ParentActivity;
import raltenex.yc.com.pingdingshanui.R;

public class PutCardCirleFalseActivtiy extends ParentActivity {

    private ImageView backView;
    private TextView fxkhView;
    private TextView amountView;
    private TextView orderNumView;
    private TextView orderTimeView;
    private Button cancelButton;
    private Button toCircleButton;

    /**
     * Amount in yuan as shown on screen, set once by fillInfo from the stored value.
     */
    private String amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_putcardfalse);
        findViews();
        bindListeners();
        fillInfo();
    }

    private void fillInfo() {
        backView.setBackgroundResource(R.drawable.x_white);

        SharedPreferences prefs = getSharedPreferences("preserve", MODE_PRIVATE);
        String fxkh = prefs.getString("fxkh", "no");
        String amount = prefs.getString("amount", "no");
        String orderNum = prefs.getString("orderNo", "no");
        // The time shown is the moment this screen opens, not a time stored with the order.
        String ordetTime = getCurrentTime2();

        // The stored amount is read as a whole number of hundredths and divided exactly by 100,
        // e.g. "1250" becomes 12.5 and "5" becomes 0.05. A value that is not a number, such as the
        // default "no", makes the BigDecimal constructor throw NumberFormatException.
        BigDecimal bigDecimal1 = new BigDecimal(amount);
        BigDecimal bigDecimal2 = new BigDecimal(100);
        this.amount = bigDecimal1.divide(bigDecimal2).toString();

        orderTimeView.setText("交易时间：" + ordetTime);
        orderNumView.setText("流水编号：" + orderNum);
        amountView.setText("充值金额：" + this.amount + "元");
        fxkhView.setText("充值卡号：" + fxkh);
    }

    /**
     * Formats the device's current local time as year-month-day and 24-hour hours:minutes:seconds,
     * with a new formatter built on each call.
     */
    private String getCurrentTime2() {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String re_StrTime = simpleDateFormat.format(date);
        return re_StrTime;
    }

    private void bindListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = getSharedPreferences("preserve", MODE_PRIVATE);
                // clear removes every key in the "preserve" file, and commit writes that
                // synchronously before finish closes the screen.
                prefs.edit().clear().commit();
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = getSharedPreferences("preserve", MODE_PRIVATE);
                prefs.edit().clear().commit();
                finish();
            }
        });
        toCircleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preferences are left untouched on this path, so the stored card and order values
                // remain available to the next screen.
                Intent intent = new Intent(PutCardCirleFalseActivtiy.this, PutCardCircleActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void findViews() {
        backView = (ImageView) findViewById(R.id.tv_title_back);

        fxkhView = (TextView) findViewById(R.id.tv_fxkh);
        amountView = (TextView) findViewById(R.id.tv_amount);
        orderNumView = (TextView) findViewById(R.id.tv_ordernum);
        orderTimeView = (TextView) findViewById(R.id.tv_ordertime);

        cancelButton = (Button) findViewById(R.id.btn_cancel);
        toCircleButton = (Button) findViewById(R.id.btn_tocircle);
    }
}
