/*
 * Shows a dialog in the custom_progress style with a caller-supplied message beside an image that
 * spins using a loaded rotation animation. The text and context are kept from construction until
 * onCreate builds the view.
 */
package com.dalsavel.tsm.pds.citybus.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavel.tsm.pds.citybus.R;

public class ProgressDialog extends Dialog {

	private String mData = "";
	private Context mContext = null;

	public ProgressDialog(Context context, String data) {
		super(context, R.style.custom_progress);
		this.mContext = context;
		this.mData = data;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cld_dailog_progress);
		ImageView mView = (ImageView) findViewById(R.id.progress_iv);
		TextView mTextView = (TextView) findViewById(R.id.progress_tv);
		// Views can be looked up only after setContentView has inflated the layout; called
		// earlier, findViewById would return null.
		mTextView.setText(mData);
		Animation rotate = AnimationUtils.loadAnimation(mContext,
                R.anim.cld_loading_rotating);
        mView.startAnimation(rotate);
	}
}
