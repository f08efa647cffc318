/*
 * Confirmation screen shown after feedback is sent; its back action calls finishAll and then opens
 * SplashActivity with no extras.
 */
package com.synenor.metrolpay.pci.metrol.activity;

import android.os.Bundle;
import android.view.View;

import com.synenor.metrolpay.R;
import com.tordano.metrol.activity.SplashActivity;

/**
 * 意见反馈结果
 */
public class FeedbackResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_result);
    }

    public void back(View view) {
        finishAll();
        navigateTo(SplashActivity.class, null);
    }
}
