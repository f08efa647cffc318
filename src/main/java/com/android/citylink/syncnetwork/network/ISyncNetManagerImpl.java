/*
 * A process-wide singleton that sends requests through a two-thread queue and drops any request
 * whose id is already in flight. A synchronized list records the ids of requests that have been
 * sent; a second request with the same id is only logged, never queued. An id leaves the list
 * through removeRequestPack, cancelRequest or cancelAllRequest, and only then can that id be sent
 * again.
 */
package com.android.citylink.syncnetwork.network;

import android.content.Context;

import com.android.citylink.syncnetwork.utilstool.NetLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ISyncNetManagerImpl implements ISyncNetManager{

	private final int THREAD_POOL_SIZE = 2;
	private final IRequestQueue mSyncRequest;
	private static ISyncNetManager mNetManager = null;
	private final List<SyncNetRequest<?>> mRequestList;
	
	private ISyncNetManagerImpl(Context context){
		mSyncRequest = new IRequestQueueImpl(context, THREAD_POOL_SIZE);
		mRequestList = Collections.synchronizedList(new ArrayList<SyncNetRequest<?>>());
	}
	
	/**
	 * The first caller's context builds the queue, and later contexts are ignored because the
	 * instance already exists.
	 */
	public static ISyncNetManager getInstance(Context context){
		if(mNetManager == null)
			synchronized(ISyncNetManager.class){
				if(mNetManager == null)
					mNetManager = new ISyncNetManagerImpl(context);
		}
		return mNetManager;
	}
	
	@Override
	public void RequestSendpack(SyncNetRequest<?> request) {
		if(checkRequestUniqueness(request)){
			mSyncRequest.addRequest(request);
		}
		else {
			NetLog.logI("RequestQueue-exist-request");
		}
	}

	/**
	 * The scan and the add run under one lock, so two threads with the same id cannot both see it
	 * as absent and both add it.
	 */
	private boolean checkRequestUniqueness(SyncNetRequest<?> request){
		synchronized(mRequestList){
			for(SyncNetRequest<?> tempRequest : mRequestList){
				if(tempRequest.getRequestId().equals(request.getRequestId())){
					return false;
				}
			}
			mRequestList.add(request);
			return true;
		}
	}
	
	@Override
	public void removeRequestPack(String reuqestid) {
		synchronized(mRequestList){
			for(SyncNetRequest<?> tempRequest : mRequestList){
				if(tempRequest.getRequestId().equals(reuqestid)){
					// The break is needed because changing the list while the for-each loop
					// continues would throw ConcurrentModificationException.
					mRequestList.remove(tempRequest);
					break;
				}
			}
		}
	}
	
	@Override
	public void cancelAllRequest(){
		mSyncRequest.cancelAllRequest();
		// The queue is cancelled before the list is cleared, so ids cleared here can be sent again
		// at once.
		mRequestList.clear();
	}
	
	@Override
	public void cancelRequest(String requestid) {
		mSyncRequest.cancelRequest(requestid, 0);
		removeRequestPack(requestid);
	}

}
