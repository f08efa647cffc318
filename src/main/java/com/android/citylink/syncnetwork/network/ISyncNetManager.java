/*
 * Sends requests, and removes or cancels them by URL or all together.
 */
package com.android.citylink.syncnetwork.network;

public interface ISyncNetManager {
	void removeRequestPack(String mUrl);
	void cancelRequest(String mUrl);
	void cancelAllRequest();
	void RequestSendpack(
			SyncNetRequest<?> mSyncNetRequest);
}
