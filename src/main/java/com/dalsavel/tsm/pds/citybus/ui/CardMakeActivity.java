/*
 * Shows the user's card-application records. onCreate gets a LocalServicePresenter, sets fixed
 * title and empty-state texts, marks a request as pending and sends code "2005" to the presenter.
 * onResume shows a progress dialog while that request is pending. receiveMsgPresenter handles the
 * reply on the "presenter to ui" key. A "2005" reply clears the flag and either fills the
 * RecyclerView with ServiceRecordlistBean items, shows the empty view, or toasts the server
 * message. A "request_net_exception" reply only clears the flag.
 */
package com.dalsavel.tsm.pds.citybus.ui;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.adapter.MyCardRecordAdapter;
import com.dalsavel.tsm.pds.citybus.frame.BasePresenter;
import com.dalsavel.tsm.pds.citybus.frame.PresenterManager;
import com.dalsavel.tsm.pds.citybus.presenter.LocalServicePresenter;
import com.dalsavel.tsm.pds.citybus.struct.ServiceRecordlistBean;
import com.dalsavel.tsm.pds.citybus.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class CardMakeActivity extends CldBaseActivity {
    private LinearLayout mNoRecord;
    private RecyclerView mRecord;
    private List<VerifyRecord> mTradeRecords;
    private BasePresenter mBasePresenter;
    /**
     * True from the "2005" send in initUI until a "2005" or "request_net_exception" reply arrives.
     */
    private boolean mRequestPending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_make);
        // The presenter must exist before initUI runs, because initUI sends the "2005" request
        // through it.
        mBasePresenter = PresenterManager.getPresenter(this, LocalServicePresenter.class);
        initUI();
    }

    private void initUI() {
        ImageView imbtn_back = (ImageView) findViewById(R.id.imbtn_back);
        TextView title = (TextView) findViewById(R.id.title);
        ImageView iv_switch = (ImageView) findViewById(R.id.iv_switch);
        TextView tv_record = (TextView) findViewById(R.id.tv_record);
        TextView tv_record2 = (TextView) findViewById(R.id.tv_record2);
        mNoRecord = (LinearLayout) findViewById(R.id.ll_noRecord);
        mRecord = (RecyclerView) findViewById(R.id.rv_record);

        iv_switch.setVisibility(View.GONE);
        imbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        title.setText("办卡记录");
        tv_record.setText("未查询到相关办卡记录");
        tv_record2.setText("真的木有办卡记录赶快去办一张卡片吧~!!");
        // The flag is set before the send, so a reply that comes back during or right after the
        // send finds it true and clears it. Setting it after the send could leave it true once the
        // reply is already handled.
        mRequestPending = true;
        Message message = getSendMessage("ui to presenter", "2005");
        mBasePresenter.sendSyncMsgPresenter(message);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The dialog is shown on resume only while the "2005" request still awaits its reply,
        // which dismisses it.
        if (mRequestPending) {
            DialogUtils.ShowProgressDialog("相关记录查询中....");
        }

    }

    private void initAdapter() {
    }

    @Override
    public void receiveMsgPresenter(Message msg) {
        Bundle bundle = msg.getData();
        String value = bundle.getString("presenter to ui");
        // A switch on a null String throws NullPointerException, so every reply must carry the
        // "presenter to ui" key. Codes other than the two listed are ignored.
        switch (value) {
            case "2005":
                //2005通知：返回开卡记录
                mRequestPending = false;
                String statusCode = bundle.getString("respStatus");
                String statusDescription = bundle.getString("respMsg");
                // Only status "0" counts as success. Writing "0".equals(...) also treats a missing
                // status as failure rather than throwing.
                if ("0".equals(statusCode)) {
                    final ArrayList<ServiceRecordlistBean> serviceRecordlist = bundle.getParcelableArrayList("serviceRecordlist");
                    // A null or empty list goes to the same empty view as a failed reply. Only a
                    // list with at least one item reveals the RecyclerView.
                    if (serviceRecordlist != null && serviceRecordlist.size() > 0) {
                        mNoRecord.setVisibility(View.GONE);
                        mRecord.setVisibility(View.VISIBLE);
                        // The layout manager, adapter and divider are set up here, once a
                        // non-empty list has arrived, and not in onCreate.
                        mRecord.setLayoutManager(new LinearLayoutManager(this));
                        mRecord.setAdapter(new MyCardRecordAdapter(this, serviceRecordlist));
                        mRecord.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

                        // onInterceptTouchEvent returns false, so every touch goes on to the item
                        // views as usual.
                        mRecord.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                            @Override
                            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                            }

                            @Override
                            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                                return false;
                            }

                            @Override
                            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                            }
                        });
                    } else {
                        mNoRecord.setVisibility(View.VISIBLE);
                    }
                    // The dialog is dismissed on both success paths, whether or not records were
                    // found.
                    DialogUtils.DismissProgressDialog();
                } else {
                    // On a non-zero status the server's respMsg is toasted and the empty view is
                    // shown instead of the list.
                    Toast.makeText(this, statusDescription, Toast.LENGTH_SHORT).show();
                    mNoRecord.setVisibility(View.VISIBLE);
                    DialogUtils.DismissProgressDialog();
                }
                break;
            case "request_net_exception":
                // The request failed, so no reply follows; the presenter dismisses the dialog.
                mRequestPending = false;
                break;
        }
    }
}
