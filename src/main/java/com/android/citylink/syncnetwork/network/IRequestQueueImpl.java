/*
 * Queues SyncNetRequests in one priority queue that is handed to a fixed set of SyncNetworkThread
 * workers. The workers also share a soft-reference response cache, one main-thread Handler and one
 * INetWorkImpl. Messages carrying an ElementStruct reach the Handler, which calls the listener's
 * ResponseNetResultUI on the UI thread. The workers start in the constructor, so requests can be
 * added right away.
 */
package com.android.citylink.syncnetwork.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.citylink.syncnetwork.utilstool.NetLog;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public final class IRequestQueueImpl implements IRequestQueue {

	/** 生成序列号 */
	private AtomicInteger mSequenceGenerator = new AtomicInteger();

	/** 请求优先级队列 */
	private final PriorityBlockingQueue<SyncNetRequest<?>> mNetwrokQueue = new PriorityBlockingQueue<SyncNetRequest<?>>();

	/** 缓存响应 */
	private final Map<String, SoftReference<SyncNetResponse>> mCacheResponse = Collections
			.synchronizedMap(new HashMap<String, SoftReference<SyncNetResponse>>());

	/** 分发线程 */
	private final SyncNetworkThread[] mNetworkDispatchers;

	/** 网络传输 */
	private final INetWork mNetWork;

	private final Handler mUIHandler;

	public IRequestQueueImpl(Context ct, int nThreadPoolSize) {
		// The pool size fixes the worker count: 0 creates no workers, and a negative value throws
		// when the array is built.
		mNetworkDispatchers = new SyncNetworkThread[nThreadPoolSize];
		mNetWork = new INetWorkImpl();
		mUIHandler = new Handler(ct.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				SyncNetworkThread.ElementStruct ele = (SyncNetworkThread.ElementStruct) msg.obj;
				// A message whose listener is null is dropped without a callback.
				if (ele.listener != null) {
					ele.listener.ResponseNetResultUI(ele.response);
				}
			}
		};
		start();
	}

	private void start() {
		// In the constructor the array is still all null, so this stop does nothing.
		stop();

		for (int i = 0; i < mNetworkDispatchers.length; i++) {
			SyncNetworkThread networkDispatcher = new SyncNetworkThread(
					mNetwrokQueue, mCacheResponse, mUIHandler, mNetWork);
			mNetworkDispatchers[i] = networkDispatcher;
			networkDispatcher.start();
		}
	}

	private void stop() {
		for (int i = 0; i < mNetworkDispatchers.length; i++) {
			if (mNetworkDispatchers[i] != null) {
				mNetworkDispatchers[i].quit();
			}
		}
	}

	@Override
	public void addRequest(SyncNetRequest<?> mSyncNetRequest) {
		// Sequence numbers start at 1 and are set before the request enters the queue, so the
		// number is in place when the queue compares the request.
		mSyncNetRequest.setSequence(getSequenceNumber());
		synchronized (mNetwrokQueue) {
			mNetwrokQueue.add(mSyncNetRequest);
		}
	}

	public int getSequenceNumber() {
		return mSequenceGenerator.incrementAndGet();
	}

	@Override
	public void cancelAllRequest() {
			synchronized (mNetwrokQueue) {
				for (SyncNetRequest<?> oRequest : mNetwrokQueue) {
					// Every request still in the queue loses its listener and is marked cancelled;
					// requests no longer in the queue are not reached.
					oRequest.mCallbackListener = null;
					oRequest.cancel();
				}
			}
			NetLog.logI("cancel-all-request");
	}

	@Override
	public void cancelRequest(String mUrl,int mSpareCode) {
		synchronized (mNetwrokQueue) {
			for (SyncNetRequest<?> oRequest : mNetwrokQueue) {
				// Only the request id is compared with mUrl, and only the first match is
				// cancelled.
				if(oRequest.getRequestId().equals(mUrl)){
					oRequest.mCallbackListener = null;
					oRequest.cancel();
					break;
				}
			}
			NetLog.logI("cancel-"+mUrl+"-request");
		}
	}

}
