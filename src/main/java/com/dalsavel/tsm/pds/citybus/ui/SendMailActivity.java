/*
 * Confirms an invoice mailing request. The submit button shows a confirmation dialog and, through
 * a Handler bound to the main thread, schedules a move to MainActivity, while the back button just
 * closes the screen. onDestroy clears that Handler so a pending start cannot outlive the activity.
 */
package com.dalsavel.tsm.pds.citybus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.utils.DialogUtils;

public class SendMailActivity extends CldBaseActivity implements View.OnClickListener {

    private ImageButton imbtn_back;
    private Button mBtn_Submit;
    /**
     * Created when the activity is constructed, so it is bound to the main thread's looper. It
     * only ever holds the delayed MainActivity start.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_mail);

        initView();
    }

    private void initView() {
        imbtn_back = (ImageButton) findViewById(R.id.imbtn_back);
        mBtn_Submit = (Button) findViewById(R.id.btn_submit);

        imbtn_back.setOnClickListener(this);
        mBtn_Submit.setOnClickListener(this);

    }

    @Override
    public void onDestroy() {
        // A null token removes every callback and message on this handler, which cancels the
        // delayed start posted from onClick.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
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
            case R.id.btn_submit:
                DialogUtils.ShowToastDialog("申请成功"," 发票7个工作日内为您\n寄出,请注意查收");
                //跳转到首页
                // Starts MainActivity 3000 ms after the dialog unless this activity is destroyed first,
                // and without finishing itself, so this screen stays on the back stack.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(SendMailActivity.this,MainActivity.class);
                        startActivity(intent);
                    }
                },3000);

                break;
        }
    }
}
