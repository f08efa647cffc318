/*
 * A lazily created singleton, built with a double-checked lock, whose unpack always returns null.
 * As a result, every response parsed through TestBaseActivity carries a null parsed object.
 */
package com.android.citylink.syncnetwork.ui;

import com.android.citylink.syncnetwork.utilstool.SyncUnpack;

public class TestSyncUnpackImpl implements SyncUnpack{

	private static TestSyncUnpackImpl mSyncUnpack = null;
	private TestSyncUnpackImpl(){
		
	}
	
	public static SyncUnpack getInstance(){
		if(mSyncUnpack == null)
			synchronized(TestSyncUnpackImpl.class){
				if(mSyncUnpack == null)
					mSyncUnpack = new TestSyncUnpackImpl();	
		}
		return mSyncUnpack;
	}
	
	@Override
	public Object syncNetPerformUnpack(String result, String requestid,
			int sparecode) {
		return null;
	}

}
