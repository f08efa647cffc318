/*
 * Shows a business detail screen with a fixed title. It hides the switch image and wires the back
 * button, which finishes the activity. No presenter is used and incoming messages are ignored.
 */
package com.dalsavel.tsm.pds.citybus.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavel.tsm.pds.citybus.R;

/**
 * 业务详情页面
 *
 */
public class DriversActivity extends CldBaseActivity implements View.OnClickListener{

	private ImageButton mImbtnBack;
	private TextView mTitle;
	private ImageView mSwitch;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver);
		initUI();
	}

	private void initUI() {
		mImbtnBack = (ImageButton) findViewById(R.id.imbtn_back);
		mTitle = (TextView) findViewById(R.id.title);
		mSwitch = (ImageView) findViewById(R.id.iv_switch);
	
		// The switch image is not used on this screen, so GONE removes it from the layout.
		mSwitch.setVisibility(View.GONE);
		mImbtnBack.setOnClickListener(this);
		
		mTitle.setText("业务详情");
	}


	@Override
	public void receiveMsgPresenter(Message message) {
	}

	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
         case R.id.imbtn_back:
             finish();
             break;
         default:
             break;
     }
	}


}
