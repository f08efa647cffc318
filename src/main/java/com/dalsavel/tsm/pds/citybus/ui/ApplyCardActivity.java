/*
 * Shows the card service menu: three text shortcuts and a four-item grid. Each tap logs a Umeng
 * event with a fixed code through MobclickAgent and then starts the matching activity. The text
 * views share the activity's onClick. The grid has its own item listener keyed by position, and
 * the back layout has its own anonymous listener that calls finish. Messages from the presenter
 * are received but ignored.
 */
package com.dalsavel.tsm.pds.citybus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.widget.MyGridAdapter;
import com.dalsavel.tsm.pds.citybus.widget.MyGridView;
import com.umeng.analytics.MobclickAgent;

/**
 * 卡服务界面
 */
public class ApplyCardActivity extends CldBaseActivity implements View.OnClickListener {
    /**
     * The grid of service entries. Its item order comes from MyGridAdapter, and the position
     * switch below depends on that order.
     */
    private MyGridView mGridview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_card);

        initUI();
    }

    /* 状态栏颜色 */
    @Override
    protected int getStatusColors() {
        // Returns a color resource id, not a color value. The base class uses it to make the
        // status bar transparent on this screen.
        return R.color.transparent;
    }

    private void initUI() {
        TextView tv_makeCard = (TextView) findViewById(R.id.tv_makeCard);
        TextView tv_reportLoss = (TextView) findViewById(R.id.tv_reportLoss);
        TextView tv_recharge = (TextView) findViewById(R.id.tv_recharge);
        LinearLayout iv_back = (LinearLayout) findViewById(R.id.iv_back);
        // Back is handled by its own listener, not by the shared onClick, so it never reaches the
        // switch there.
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // All three shortcuts route through onClick below, where the view id chooses the event
        // code and the target screen.
        tv_makeCard.setOnClickListener(this);
        tv_recharge.setOnClickListener(this);
        tv_reportLoss.setOnClickListener(this);

        mGridview = (MyGridView) findViewById(R.id.gridview);
        // The adapter is built from this activity's context. Each grid position maps to one case
        // in the listener below.
        mGridview.setAdapter(new MyGridAdapter(this));
        mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Positions 0 to 3 map to card management, a developing screen, card report and
                // report loss. Any other position, for example a fifth grid item, does nothing.
                switch (position) {
                    case 0:
                        // The event is logged before the new screen starts, so a tap is counted
                        // even if the launch fails later.
                        MobclickAgent.onEvent(ApplyCardActivity.this, "003");
                        Intent intent = new Intent(ApplyCardActivity.this,GeneralCardAManageActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        MobclickAgent.onEvent(ApplyCardActivity.this, "004");
                        Intent intent1 = new Intent(ApplyCardActivity.this,DevelopingActivity.class);
                        startActivity(intent1);
                        break;
                    case 2:
                        MobclickAgent.onEvent(ApplyCardActivity.this, "005");
                        Intent intent2 = new Intent(ApplyCardActivity.this, CardReportActivity.class);
                        startActivity(intent2);
                        break;
                    case 3:
                        MobclickAgent.onEvent(ApplyCardActivity.this, "006");
                        Intent intent3 = new Intent(ApplyCardActivity.this, ReportLossActivity.class);
                        startActivity(intent3);
                        break;

                    default:
                        break;
                }

            }
        });

    }

    /* 接收presenter返回的消息体 */
    @Override
    public void receiveMsgPresenter(Message msg) {

    }

    /* 控件点击监听 */
    @Override
    public void onClick(View v) {
        // Each shortcut logs its own event code ("007", "008", "009") and then opens its screen.
        // An id not listed falls through to default and is ignored.
        switch (v.getId()) {
            case R.id.tv_makeCard:
                MobclickAgent.onEvent(this, "007");
                Intent intent = new Intent(ApplyCardActivity.this,CardMakeActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_reportLoss:
                MobclickAgent.onEvent(this, "008");
                Intent intent3 = new Intent(ApplyCardActivity.this,ReportLossRecordActivity.class);
                startActivity(intent3);
                break;

            case R.id.tv_recharge:
                MobclickAgent.onEvent(this, "009");
                Intent intent2 = new Intent(ApplyCardActivity.this,RechargeOneActivity.class);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }


}
