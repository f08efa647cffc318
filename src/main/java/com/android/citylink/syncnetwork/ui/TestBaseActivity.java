/*
 * A base activity that gets the shared manager in onCreate and exposes one callback. The callback
 * passes payload building to the subclass. On unpack it first removes the request id from the
 * manager's in-flight list, which lets that id be sent again, and then parses through
 * TestSyncUnpackImpl. UI results are forwarded to the subclass's ResponseResultUI.
 */
package com.android.citylink.syncnetwork.ui;

import android.app.Activity;
import android.os.Bundle;

import com.android.citylink.syncnetwork.network.INetCallBack;
import com.android.citylink.syncnetwork.network.ISyncNetManager;
import com.android.citylink.syncnetwork.network.ISyncNetManagerImpl;
import com.android.citylink.syncnetwork.network.SyncNetResponse;
import com.android.citylink.syncnetwork.utilstool.NetLog;

public abstract class TestBaseActivity extends Activity{

	public ISyncNetManager mSyncNetManager = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NetLog.isInput = true;
		mSyncNetManager = ISyncNetManagerImpl.getInstance(getApplicationContext());
	}
	
	/**
	 * This field is set when the activity is constructed, before onCreate, so subclasses can pass
	 * it to requests in their own onCreate.
	 */
	INetCallBack mNetCallBack = new INetCallBack(){

		@Override
		public Object syncNetPerformPack(String requestid, int sparecode) {
			return syncPerformPack(requestid, sparecode);
		}

		@Override
		public Object syncNetPerformUnpack(String result, String requestid,
				int sparecode) {
			mSyncNetManager.removeRequestPack(requestid);
			return TestSyncUnpackImpl.getInstance().syncNetPerformUnpack(result, requestid, sparecode);
		}

		@Override
		public void ResponseNetResultUI(SyncNetResponse result) {
			ResponseResultUI(result);
		}
		
	};
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Clearing the field does not reach requests already built, since each request keeps its
		// own reference to the callback.
		mNetCallBack = null;
	}
	
	public abstract Object syncPerformPack(String requestid, int sparecode);
	public abstract void ResponseResultUI(SyncNetResponse result);
}
