/*
 * Shows the result of a refund as a progress screen filled from the extras of the launching
 * intent. If the extras carry no bankNo, a JSON refund response under "result" is parsed with
 * Gson. That response supplies the amount and the times, and for status codes 90, 92 and 99 it
 * also lights the final step and sets its title. Code 50 leaves the final step as the layout draws
 * it. If bankNo is present, the amount comes from getBalance instead. In both paths the card line
 * is built from bankNo, and back leaves through SplashActivity.
 */
package com.synenor.metrolpay.pci.metrol.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.synenor.metrolpay.R;
import com.synenor.metrolpay.pci.metrol.Utils.DateUtil;
import com.synenor.metrolpay.pci.metrol.model.RefundStatusResp;
import com.tordano.metrol.activity.SplashActivity;

public class RefundStatusActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_status);

        Bundle extras = getIntent().getExtras();
        // With no extras at all, nothing is filled in and every view keeps its layout default.
        if (extras != null) {

            String bankNo = extras.getString("bankNo");
            // An empty or null bankNo means the caller sent a refund response instead, and the
            // card number is then read from its bank code. Either way bankNo needs at least four
            // characters, because the card line shows its last four: 6222021234 gives "银联卡(****
            // 1234)".
            if(TextUtils.isEmpty(bankNo)){
                Gson gson = new Gson();
                RefundStatusResp resp = gson.fromJson(extras.getString("result"), RefundStatusResp.class);
                //三个状态，90交易成功,92交易异常,99交易失败
                String tranStatus = resp.getTranStatus();
                bankNo = resp.getBankCode();
                ((TextView) findViewById(R.id.tv_balance)).setText(String.format("¥ %s 元", resp.getTransferAmount()));

                // The transaction time arrives as a compact yyyyMMddHHmmss string and is
                // reformatted with separators. The same value fills both the apply and processing
                // times.
                String dateToString1 = DateUtil.dateToString(DateUtil.stringtoDate(resp.getTxnTime(), "yyyyMMddHHmmss"), "yyyy-MM-dd HH:mm:ss");
                ((TextView) findViewById(R.id.deal_timeTv)).setText(dateToString1);
                ((TextView) findViewById(R.id.apply_timeTv)).setText(dateToString1);
                // Each finished status lights the processing bar and both circles, so the three
                // branches differ only in their title. All three take the finish time from the
                // host transaction time, not from the request time.
                if (TextUtils.equals(tranStatus, "90")) {
                    //交易成功
                    ((ImageView) findViewById(R.id.deal_progressIv)).setBackgroundResource(R.color.progress_hover);
                    ((ImageView) findViewById(R.id.finish_circleIv)).setBackgroundResource(R.drawable.circle_hover);
                    ((ImageView) findViewById(R.id.deal_circleIv)).setBackgroundResource(R.drawable.circle_hover);
                    ((TextView) findViewById(R.id.finish_titleTv)).setText("退款成功");
                    String dateToString = DateUtil.dateToString(DateUtil.stringtoDate(resp.getHostTrxTime(), "yyyyMMddHHmmss"), "yyyy-MM-dd HH:mm:ss");
                    ((TextView) findViewById(R.id.finish_timeTv)).setText(dateToString);
                } else if (TextUtils.equals(tranStatus, "92")) {
                    //交易异常
                    ((ImageView) findViewById(R.id.deal_progressIv)).setBackgroundResource(R.color.progress_hover);
                    ((ImageView) findViewById(R.id.finish_circleIv)).setBackgroundResource(R.drawable.circle_hover);
                    ((ImageView) findViewById(R.id.deal_circleIv)).setBackgroundResource(R.drawable.circle_hover);
                    ((TextView) findViewById(R.id.finish_titleTv)).setText("退款异常");
                    String dateToString = DateUtil.dateToString(DateUtil.stringtoDate(resp.getHostTrxTime(), "yyyyMMddHHmmss"), "yyyy-MM-dd HH:mm:ss");
                    ((TextView) findViewById(R.id.finish_timeTv)).setText(dateToString);
                } else if (TextUtils.equals(tranStatus, "50")) {
                    //处理中
                } else if (TextUtils.equals(tranStatus, "99")) {
                    //交易失败,请联系人工客服
                    ((ImageView) findViewById(R.id.deal_progressIv)).setBackgroundResource(R.color.progress_hover);
                    ((ImageView) findViewById(R.id.finish_circleIv)).setBackgroundResource(R.drawable.circle_hover);
                    ((ImageView) findViewById(R.id.deal_circleIv)).setBackgroundResource(R.drawable.circle_hover);
                    ((TextView) findViewById(R.id.finish_titleTv)).setText("退款失败,请联系人工客服");
                    String dateToString = DateUtil.dateToString(DateUtil.stringtoDate(resp.getHostTrxTime(), "yyyyMMddHHmmss"), "yyyy-MM-dd HH:mm:ss");
                    ((TextView) findViewById(R.id.finish_timeTv)).setText(dateToString);
                }
            }else{
                ((TextView) findViewById(R.id.tv_balance)).setText(getBalance());
            }
            ((TextView) findViewById(R.id.bankNoTv)).setText(String.format("银联卡(**** %s)", bankNo.substring(bankNo.length() - 4)));
        }
    }

    /**
     * The clicked view is not used. The method calls finishAll first and then opens SplashActivity
     * with a null extras argument.
     */
    public void back(View view){
        finishAll();
        navigateTo(SplashActivity.class, null);
    }
}
