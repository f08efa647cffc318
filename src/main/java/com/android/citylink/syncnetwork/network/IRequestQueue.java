/*
 * Accepts requests and cancels them, all at once or by URL.
 */
package com.android.citylink.syncnetwork.network;

public interface IRequestQueue {
	void addRequest(SyncNetRequest<?> mSyncNetRequest);
	void cancelAllRequest();
	void cancelRequest(String mUrl,int mSpareCode);
}
