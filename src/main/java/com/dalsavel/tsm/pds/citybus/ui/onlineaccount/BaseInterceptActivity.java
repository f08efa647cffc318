/*
 * Base screen that captures NFC tags while it is in front and runs a repeating card-listen timer
 * for subclasses. When NFC is present and enabled, onCreate builds a pending intent that reopens
 * this same activity. onResume routes scanned tags to that intent and onPause stops the routing.
 * Each delivered intent is kept in mTagIntent until onStop clears it. syncHandlerThread makes a
 * background looper post a tick every mListenTime milliseconds to the main-thread mHandler, which
 * hands it to onHandlerMessage.
 */
package com.dalsavel.tsm.pds.citybus.ui.onlineaccount;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.ui.CldBaseActivity;
import com.dalsavel.tsm.pds.citybus.ui.SyncListenCard;

public abstract class BaseInterceptActivity extends CldBaseActivity implements View.OnClickListener {
	public TextView mTitle = null;

	public ImageView mIvSwitch = null;

	public ImageButton mBack = null;

	private NfcAdapter mNfcAdapter;

	private PendingIntent mPendingIntent;

	private Intent mTagIntent = null;

	/**
	 * 给子类提供监听卡线程的时间
	 */
	public final int mListenTime = 2000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (CheckNFC()) {
			// SINGLE_TOP makes a scanned tag reach the running instance through onNewIntent
			// instead of stacking a new copy of the activity.
			mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
					this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
			mTagIntent = getIntent();
			onNewIntent(mTagIntent);
		}
	}

	@Override
	public void setContentView(@LayoutRes int layoutResID) {
		super.setContentView(layoutResID);
	}

	/**
	 * 初始化标题栏
	 */
	protected void initTitleView() {
		// Call only after setContentView with a layout that holds these three ids. A missing back
		// or switch view leaves a null, and the listener calls below then throw. Clicks go to this
		// activity's onClick.
		mBack = (ImageButton) findViewById(R.id.imbtn_back);
		mIvSwitch = (ImageView) findViewById(R.id.iv_switch);
		mTitle = (TextView) findViewById(R.id.title);
		mBack.setOnClickListener(this);
		mIvSwitch.setOnClickListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		mTagIntent = intent;
	}

	protected void onSubNewIntent(Intent intent) {
	}

	private Handler mSyncListenCard = null;

	protected void syncHandlerThread() {
		if (!SyncListenCard.getInstance().isAlive()) {
			SyncListenCard.getInstance().start();
		}
		mSyncListenCard = new Handler(SyncListenCard.getInstance().getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Message msgLis = Message.obtain();
				mHandler.sendMessage(msgLis);
				// Clearing queued ticks before re-posting keeps at most one tick pending, so ticks
				// stay 2000 ms apart.
				mSyncListenCard.removeMessages(0);
				mSyncListenCard.sendEmptyMessageDelayed(0, mListenTime);
			}
		};
		mSyncListenCard.sendEmptyMessageDelayed(0, mListenTime);
	}

	protected void quitSyncHandlerThread() {
		if (mSyncListenCard != null) {
			SyncListenCard.getInstance().quitSafely();
		}
	}

	/**
	 * 接受信息处理
	 *
	 * @param msg
	 */
	@Override
	public abstract void receiveMsgPresenter(Message msg);

	/**
	 * Built without a looper, so it binds to the thread that creates the activity, and
	 * onHandlerMessage runs on the main thread.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			onHandlerMessage(msg);
		}
	};

	public void onHandlerMessage(Message msg) {
	}

	private boolean CheckNFC() {
		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
		return !(mNfcAdapter == null || !mNfcAdapter.isEnabled());
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mNfcAdapter != null && mNfcAdapter.isEnabled() && mPendingIntent != null) {
			// Null filters and tech lists send every tag type to this activity while it is
			// resumed.
			mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mNfcAdapter != null && mNfcAdapter.isEnabled()) {
			// Foreground dispatch may stay on only while the activity is resumed, so it is turned
			// off here.
			mNfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		mTagIntent = null;
	}
}
