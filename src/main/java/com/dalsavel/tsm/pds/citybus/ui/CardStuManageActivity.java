/*
 * Handles a page with only back and commit buttons. Commit shows a dialog and, three seconds
 * later, opens MainActivity through a Handler whose pending posts are removed in onDestroy.
 * Presenter messages are accepted but ignored.
 */
package com.dalsavel.tsm.pds.citybus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.utils.DialogUtils;

/**
 * Student card application page: back and commit; the commit only shows a success dialog.
 */
public class CardStuManageActivity extends CldBaseActivity implements View.OnClickListener {
    private final Handler handler = new Handler();

    @Override
    protected int getStatusColors() {
        // This overrides the base activity's status-bar colour hook with a transparent colour.
        return R.color.transparent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_stu_manage);
        initUI();
    }

    @Override
    public void onDestroy() {
        // This removes the pending MainActivity launch if the page closes within the three
        // seconds.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initUI() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.bt_commit).setOnClickListener(this);
    }

    @Override
    public void receiveMsgPresenter(Message msg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_commit:
                DialogUtils.ShowToastDialog("办卡成功", "审核通过后,卡片7个工作日内\n为您寄出,请注意查收");
                // The activity stays open, and MainActivity starts after 3000 ms unless onDestroy
                // has removed the post.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(CardStuManageActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                }, 3000);
                break;
        }
    }
}
