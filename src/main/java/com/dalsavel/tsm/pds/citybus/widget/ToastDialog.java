/*
 * Shows a two-line message dialog in the custom_progress style that closes itself. onCreate fills
 * both text views and then schedules a dismiss two seconds later.
 */
package com.dalsavel.tsm.pds.citybus.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.dalsavel.tsm.pds.citybus.R;

public class ToastDialog extends Dialog {
	private String mData = "";
	private String mData2 = "";
   
	public ToastDialog(Context context, String data, String data2) {
		super(context, R.style.custom_progress);
		this.mData = data;
		this.mData2 = data2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cld_dailog_toast);
		TextView mTextView = (TextView) findViewById(R.id.toast_tv);
		TextView mTextView2 = (TextView) findViewById(R.id.toast_tv2);
		mTextView.setText(mData);
		mTextView2.setText(mData2);
		
		TimerCancel();
	}

	private void TimerCancel() {
		// The no-argument Handler binds to the looper of the thread running onCreate, normally the
		// main thread, so dismiss runs there after the 2000 ms delay. handleMessage ignores the
		// message code 1.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dismiss();
			}
		};
		handler.sendEmptyMessageDelayed(1, 2000);
	}
}
