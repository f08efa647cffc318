/*
 * Same pack-and-unpack flow as the list request, but the body is a string: a preset from setmPack,
 * or else one built by the listener under the shared INetCallBack.class lock.
 */
package com.android.citylink.syncnetwork.utilstool;

import com.android.citylink.syncnetwork.network.INetCallBack;
import com.android.citylink.syncnetwork.network.SyncNetRequest;

public class SendPackString extends SyncNetRequest<String> {

	private String mPack = null;

	public SendPackString(String url, INetCallBack listener, String requestId,
			int spareCode) {
		super(url, listener, requestId, spareCode);
	}

	@Override
	public String syncPerformPack() {

		// Any non-null preset, even an empty string, skips the listener.
		if (mPack != null) {
			return mPack;
		}

		synchronized (INetCallBack.class) {
			if (mCallbackListener != null) {
				// The listener must return a String here, or the cast throws.
				return (String) mCallbackListener.syncNetPerformPack(
						getRequestId(), getSpareCode());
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

	public void setmPack(String mPack) {
		this.mPack = mPack;
	}
}
