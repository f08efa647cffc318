package com.synenor.metrolpay.pci.metrol.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.synenor.metrolpay.R;

/**
 * 云码页：已开通时显示云码账户，未开通时可去开通（ActiveQRCodeActivity）
 */
public class QrCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_code_activity);
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(ActiveQRCodeActivity.class, null);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        String qrAccNo = getQrAccNo();
        TextView result = (TextView) findViewById(R.id.tv_result);
        if (TextUtils.isEmpty(qrAccNo)) {
            result.setText("您尚未开通云码");
            findViewById(R.id.btn_confirm).setVisibility(View.VISIBLE);
        } else {
            result.setText(String.format("云码账户：%s", qrAccNo));
            findViewById(R.id.btn_confirm).setVisibility(View.GONE);
        }
    }
}
