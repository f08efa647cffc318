/*
 * Shows a static placeholder layout with no presenter, ignores incoming messages, and gives the
 * base class a transparent status color resource.
 */
package com.dalsavel.tsm.pds.citybus.ui;

import android.os.Bundle;
import android.os.Message;

import com.dalsavel.tsm.pds.citybus.R;

public class DevelopingActivity extends CldBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developing);
    }

    @Override
    public void receiveMsgPresenter(Message message) {

    }

    @Override
    protected int getStatusColors() {
        return R.color.transparent;
    }

}
