package com.synenor.metrolpay.pci.metrol.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.synenor.metrolpay.R;
import com.synenor.metrolpay.pci.metrol.RequestModel.OrderStatusQryReq;
import com.synenor.metrolpay.pci.metrol.net.RequestSender;
import com.synenor.metrolpay.pci.metrol.net.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收银台付款后的订单查询（extra orderId）：resp_state 1 成功，2 处理中，其他失败
 */
public class QrOrderQueryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_order_query);
        OrderStatusQryReq req = new OrderStatusQryReq();
        req.orderId = getIntent().getStringExtra("orderId");
        RequestSender.send(true, req.getJsonParams(), this, true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    String state = new JSONObject(response).getJSONObject("response_detail").getString("resp_state");
                    if (state.equals("1")) {
                        showResult(true, "补缴成功");
                    } else if (state.equals("2")) {
                        ((TextView) findViewById(R.id.tv_result)).setText("订单处理中");
                    } else {
                        showResult(false, "补缴失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ((TextView) findViewById(R.id.tv_result)).setText("订单状态查询失败");
                }
            }

            @Override
            public void onFailure(String message) {
                showResult(false, "补缴失败，" + message);
            }
        });
    }

    private void showResult(boolean success, String text) {
        ((ImageView) findViewById(R.id.iv_result)).setImageResource(success ? R.drawable.pr_success : R.drawable.pr_failed);
        ((TextView) findViewById(R.id.tv_result)).setText(text);
    }
}
