/*
 * Request whose body is a list of name-value pairs, either set beforehand with setmList or built
 * on demand by the callback listener, which also unpacks the server reply. Both callback calls
 * hold the lock on INetCallBack.class, shared with SendPackString, so packing and unpacking across
 * these requests run one at a time.
 */
package com.android.citylink.syncnetwork.utilstool;

import com.android.citylink.syncnetwork.network.INetCallBack;
import com.android.citylink.syncnetwork.network.SyncNetRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class SendPackPair extends SyncNetRequest<List<NameValuePair>> {

	private ArrayList<NameValuePair> mValuePairList = null;

	public SendPackPair(String url, INetCallBack listener, String requestId,
			int spareCode) {
		super(url, listener, requestId, spareCode);
	}

	@Override
	public List<NameValuePair> syncPerformPack() {

		// A preset list wins and the listener is never asked.
		if (mValuePairList != null) {
			return mValuePairList;
		}

		// 同步拼包操作
		synchronized (INetCallBack.class) {
			if (mCallbackListener != null) {
				// The listener must return a List or the cast throws; with no listener the body is
				// null.
				return (List<NameValuePair>) mCallbackListener
						.syncNetPerformPack(getRequestId(), getSpareCode());
			}

			return null;
		}
	}

	@Override
	public Object syncPerformUnPack(String result, String requestId,
			int spareCode) {
		// 同步解包操作
		synchronized (INetCallBack.class) {
			return mCallbackListener != null ? mCallbackListener
					.syncNetPerformUnpack(result, requestId, spareCode) : null;
		}
	}

	/**
	 * Setting null here sends packing back to the listener.
	 */
	public void setmList(ArrayList<NameValuePair> mList) {
		this.mValuePairList = mList;
	}

}
