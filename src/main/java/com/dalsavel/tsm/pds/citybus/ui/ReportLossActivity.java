/*
 * Lets the user apply for a card replacement by entering an ID card number. The number is checked
 * locally, then sent to the local-service presenter as request "2002". The reply returns through
 * receiveMsgPresenter, and both outcomes lead to MainActivity. On status "0" a success dialog is
 * shown and MainActivity opens 3000 ms later through the activity's own Handler. Any other status
 * shows the server's message and opens MainActivity at once. onDestroy clears that Handler so a
 * pending delayed launch does not fire after this screen is gone.
 */
package com.dalsavel.tsm.pds.citybus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.frame.BasePresenter;
import com.dalsavel.tsm.pds.citybus.frame.PresenterManager;
import com.dalsavel.tsm.pds.citybus.presenter.LocalServicePresenter;
import com.dalsavel.tsm.pds.citybus.utils.DialogUtils;
import com.dalsavel.tsm.pds.citybus.utils.RegularUtils;

/**
 * 挂失
 */
public class ReportLossActivity extends CldBaseActivity implements View.OnClickListener {
    private BasePresenter basePresenter;
    private ImageButton mBack;
    private ImageView mIvSwitch;
    private TextView mTitle;
    private EditText mIdNumber;
    private Button mCommit;
    //身份证号码
    private String idNum;
    /**
     * Kept as a field so onDestroy can cancel the delayed navigation posted in
     * receiveMsgPresenter.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_loss);
        initUI();
        // onClick sends every submit request through this presenter, which is looked up by class
        // from PresenterManager.
        basePresenter = PresenterManager.getPresenter(this, LocalServicePresenter.class);
    }

    @Override
    public void onDestroy() {
        // Passing null removes every pending runnable and message, including the 3000 ms
        // MainActivity launch.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initUI() {
        mBack = (ImageButton) findViewById(R.id.imbtn_back);
        mIvSwitch = (ImageView) findViewById(R.id.iv_switch);
        mTitle = (TextView) findViewById(R.id.title);
        mIdNumber = (EditText) findViewById(R.id.et_idNumber);
        mCommit = (Button) findViewById(R.id.bt_submit);
        mCommit.setOnClickListener(this);
        mTitle.setText("卡片补办");
        mIvSwitch.setVisibility(View.GONE);
        mBack.setOnClickListener(this);
    }

    @Override
    public void receiveMsgPresenter(Message msg) {
        Bundle bundle = msg.getData();
        String value = bundle.getString("presenter to ui");
        // Only the "2002" reply key is handled; any other key falls through without effect.
        switch (value) {
            case "2002": {
                String mRespStatus = bundle.getString("respStatus");
                String mRespMsg = bundle.getString("respMsg");
                if(mRespStatus.equals("0")){
                    DialogUtils.ShowToastDialog("卡片补办申请成功","补办申请7个工作日内办理完成并以短信\n形式通知您~请注意查看哦!");
                    // MainActivity starts 3000 ms after the success dialog is shown, and this
                    // activity is not finished here.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(ReportLossActivity.this,MainActivity.class);
                            startActivity(intent);
                        }
                    },3000);

                }else{
                    Toast.makeText(this,mRespMsg,Toast.LENGTH_SHORT).show();
                    // On a failed status, navigation is immediate, right after the server's
                    // respMsg toast.
                    Intent intent = new Intent(this,MainActivity.class);
                    startActivity(intent);
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        Message message;
        switch (v.getId()) {
            case R.id.imbtn_back:
                finish();
                break;
            case R.id.bt_submit:
                // checkMsg also stores the trimmed input in idNum, which the next lines read, so
                // it must run before the message is built.
                if(checkMsg()){
                    message = getSendMessage("ui to presenter","2002");
                    Bundle data = message.getData();
                    // getData() returns the message's Bundle, creating one if needed, so the ID
                    // number travels in the same Bundle as the "2002" request key.
                    data.putString("idNumber",idNum);
                    basePresenter.sendSyncMsgPresenter(message);
                }
                break;
        }
    }
    /**
     * 验证用户输入信息正确性
     * */
    private boolean checkMsg() {
        // The checks run in order: text that is empty after trimming gets the empty toast, text
        // failing RegularUtils.isIDnum gets the format toast, and only then is true returned. For
        // example, "   " trims to "" and returns false with the empty toast.
        boolean flag = false;
        idNum = mIdNumber.getText().toString().trim();
        if (TextUtils.isEmpty(idNum)) {
            Toast.makeText(this, "身份证号不能为空", Toast.LENGTH_SHORT).show();
        } else if (!RegularUtils.isIDnum(idNum)) {
            Toast.makeText(this, "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
        } else {
            flag = true;
        }
        return flag;
    }
}
