/*
 * Shows the top-up (补登充值) screen. It sets the title, hides the title switch and passes the code
 * "5" to the inherited behaviorRecord. A checkbox turns off editing of the card input field while
 * it is checked. The next-step button opens RechargeActualActivity, and the back button closes the
 * screen.
 */
package com.dalsavel.tsm.pds.citybus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.ui.onlineaccount.BaseInterceptActivity;

/**
 * 补登充值界面
 */
public class ActualActivity extends BaseInterceptActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_actual);
		
		 initUI();
		 // Runs after initUI, so the layout and its listeners already exist when the record call
		 // is made.
		 behaviorRecord("5");
	}

	private void initUI() {
		initTitleView();
		mTitle.setText("补登充值");
		mIvSwitch.setVisibility(View.GONE);
		Button bt_next_step = (Button) findViewById(R.id.bt_next_step);
		final EditText et_cardRecharge = (EditText) findViewById(R.id.et_cardRecharge);
		CheckBox cb_textState = (CheckBox) findViewById(R.id.cb_textState);
		cb_textState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The field's enabled state is always the opposite of the checkbox: checked locks
				// the input and unchecked unlocks it.
				if(isChecked){
					et_cardRecharge.setEnabled(false);
				}else{
					et_cardRecharge.setEnabled(true);
				}
			}
		});
		// Only the next-step button is registered here. Its clicks go to this activity's onClick,
		// which opens RechargeActualActivity.
		bt_next_step.setOnClickListener(this);
	}

	@Override
	public void receiveMsgPresenter(Message msg) {
		

	}
	
	/*控件点击事件回调*/
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		// Back closes this screen without starting any other activity.
		case R.id.imbtn_back:
			finish();
			break;
		case R.id.bt_next_step: //进入实充值界面
			Intent intent=new Intent(this, RechargeActualActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}
	
}
