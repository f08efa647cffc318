/*
 * Loads and lists loss-report records. onCreate sends request "2006" to the local-service
 * presenter and marks the query as pending. onResume shows a progress dialog while that flag is
 * set. receiveMsgPresenter clears the flag on any reply. For a "2006" reply it either fills the
 * RecyclerView through MyCardRecordAdapter or shows the empty-state layout, and it dismisses the
 * dialog in both branches.
 */
package com.dalsavel.tsm.pds.citybus.ui;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

/**
 * 挂失记录
 */
public class ReportLossRecordActivity extends CldBaseActivity {
    private LinearLayout ll_noRecord;
    private RecyclerView rv_record;
    private BasePresenter basePresenter;
    /**
     * True from the moment the "2006" request is sent until the first reply of any kind arrives.
     */
    private boolean recordQueryPending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity_card_make layout must contain the ll_noRecord and rv_record views that
        // initUI looks up.
        setContentView(R.layout.activity_card_make);
        // The presenter must be assigned before initUI, because initUI sends the "2006" request
        // through basePresenter.
        basePresenter = PresenterManager.getPresenter(this, LocalServicePresenter.class);
        initUI();
    }

    private void initUI() {
        ImageView imbtn_back = (ImageView) findViewById(R.id.imbtn_back);
        TextView title = (TextView) findViewById(R.id.title);
        ImageView iv_switch = (ImageView) findViewById(R.id.iv_switch);
        iv_switch.setVisibility(View.GONE);
        imbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText("挂失记录");
        ll_noRecord = (LinearLayout) findViewById(R.id.ll_noRecord);
        rv_record = (RecyclerView) findViewById(R.id.rv_record);
        Message message = getSendMessage("ui to presenter","2006");
        // The flag is set before the send, so a reply delivered during sendSyncMsgPresenter clears
        // it rather than being overwritten afterwards.
        recordQueryPending = true;
        basePresenter.sendSyncMsgPresenter(message);
    }

    @Override
    public void onResume() {
        // Runs on every resume, but the query is sent only once from onCreate. The dialog is
        // therefore shown only while that query still awaits its reply.
        super.onResume();
        if (recordQueryPending) {
            DialogUtils.ShowProgressDialog("相关记录查询中....");
        }
    }

    @Override
    public void receiveMsgPresenter(Message msg) {
        Bundle bundle = msg.getData();
        String value = bundle.getString("presenter to ui");
        // Any reply ends the query, a network failure ("request_net_exception") included.
        recordQueryPending = false;
        switch (value){
            case "2006":
                String statusCode = bundle.getString("respStatus");
                String statusDescription = bundle.getString("respMsg");
                // Comparing from the literal "0" lets a missing respStatus (null) take the failure
                // branch.
                if("0".equals(statusCode)){
                    //可能会有数据也可能没有数据的情况
                    ArrayList<ServiceRecordlistBean> serviceRecordlist = bundle.getParcelableArrayList("serviceRecordlist");
                    // A null or empty list shows the no-record layout, and rv_record keeps
                    // whatever visibility the layout gave it.
                    if(serviceRecordlist!=null&&serviceRecordlist.size()>0){
                        ll_noRecord.setVisibility(View.GONE);
                        rv_record.setVisibility(View.VISIBLE);
                        rv_record.setLayoutManager(new LinearLayoutManager(this));
                        // Each record in serviceRecordlist becomes one row through
                        // MyCardRecordAdapter.
                        rv_record.setAdapter(new MyCardRecordAdapter(this,serviceRecordlist));
                        rv_record.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));
                    }else{
                        ll_noRecord.setVisibility(View.VISIBLE);
                    }
                    DialogUtils.DismissProgressDialog();
                }else{
                    // A non-"0" status shows respMsg as a toast and treats the result as having no
                    // records.
                    Toast.makeText(this,statusDescription,Toast.LENGTH_SHORT).show();
                    ll_noRecord.setVisibility(View.VISIBLE);
                    DialogUtils.DismissProgressDialog();
                }
                break;
        }
    }
}
