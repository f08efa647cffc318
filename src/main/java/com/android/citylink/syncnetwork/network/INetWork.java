/*
 * Runs one request and returns a SyncNetResponse, taking either form pairs or a JSON string as the
 * body.
 */
package com.android.citylink.syncnetwork.network;

import java.util.List;

import org.apache.http.NameValuePair;

public interface INetWork {
	SyncNetResponse performRequest(SyncNetRequest<?> mSyncNetRequest,
			 List<NameValuePair> mNameValuePairs);//请求数据 返回 http通信数据

	SyncNetResponse performRequest(SyncNetRequest<?> mSyncNetRequest, String mJsonParm);
}
