/*
 * A worker loop that takes requests from a shared blocking queue and posts each finished response
 * to a Handler. For a request with the cache flag set, it reuses a response that is still held
 * softly in the shared cache map. Otherwise it builds the payload, sends it through INetWork as a
 * String or a List, sets the parsed object, caches the response under the request id when caching
 * is on, and wraps the response with the listener in an ElementStruct.
 */
package com.android.citylink.syncnetwork.network;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.android.citylink.syncnetwork.utilstool.NetLog;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

public class SyncNetworkThread extends Thread{

	private final BlockingQueue<SyncNetRequest<?>> mQueue;
	private final Handler mHandler;
	private final INetWork mNetWork;
	private volatile boolean mQuit = false;
	
	Map<String,SoftReference<SyncNetResponse>> mCacheResponse = null; 
	public SyncNetworkThread(BlockingQueue<SyncNetRequest<?>> queue, 
							Map<String,SoftReference<SyncNetResponse>> mCacheResponse, 
							Handler handler, 
							INetWork netwrok){
		mQueue = queue;
		this.mCacheResponse = mCacheResponse;
		mHandler = handler;
		mNetWork = netwrok;
	}
	
	/**
	 * The flag is set before the interrupt so that the interrupted take() sees it and the loop
	 * returns.
	 */
	public void quit(){
		mQuit = true;
		interrupt();
	}
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void addTrafficStatsTag(SyncNetRequest<?> request){
		if(Build.VERSION.SDK_INT >= 14){
			
		}
	}
	
	@Override
	public void run(){
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		while(true){
			SyncNetRequest<?> request;
			try{
				request = mQueue.take();
				NetLog.logI("network-queue-take");
			}catch(InterruptedException e){
				if(mQuit){
					NetLog.logI("network-quit-request-thread");
					return;
				}
				// An interrupt without quit is ignored, and the thread goes back to waiting.
				continue;
			}
			
			// A cancelled request is dropped with no message sent, so its listener is never
			// called.
			if(request.isCanceled()){
				NetLog.logI("network-request-cancel");
				continue;
			}
			
			//according key to get the cache response
			SoftReference<SyncNetResponse> softreference = mCacheResponse.get(request.getRequestId());
			SyncNetResponse mCachedResponse = null;
			// A soft reference can be cleared by the garbage collector, so a present key can still
			// give null here, which leads to a fresh request.
			if(softreference != null)
				mCachedResponse = softreference.get();
			
			if(mCachedResponse != null && 
					request.ismIsCache()){
				Message msg = Message.obtain();
				ElementStruct ele = new ElementStruct();
				ele.response = mCachedResponse;
				ele.listener = request.mCallbackListener;
				msg.obj = ele;
				mHandler.sendMessage(msg);
				NetLog.logI("network-cahce-response");
			}else{
				Object tempObject = request.syncPerformPack();
				// A null payload becomes an empty string, so it takes the String path below.
				if(tempObject == null){
					tempObject = "";
				}
				SyncNetResponse mNetResponse = null;
				// A payload that is neither a String nor a List leaves the response null, so
				// nothing is posted.
				if(tempObject instanceof String){
					mNetResponse = mNetWork.performRequest(request, (String)tempObject);
				}else if(tempObject instanceof List<?>){
					mNetResponse = mNetWork.performRequest(request, (List)tempObject);
				}
				// When performRequest returns null, no message reaches the handler and the request
				// gets no callback.
				if(mNetResponse != null){
					NetLog.logI("network-request-complete");
					mNetResponse.setmParserObject(request.syncPerformUnPack(mNetResponse.getResponseResult(), 
							mNetResponse.getmRequestId(), mNetResponse.getmSpareCode()));
					
					if(request.ismIsCache())
						mCacheResponse.put(
								mNetResponse.getmRequestId(),
								new SoftReference<SyncNetResponse>(mNetResponse));
					Message msg = Message.obtain();
					ElementStruct ele = new ElementStruct();
					ele.response = mNetResponse;
					ele.listener = request.mCallbackListener;
					msg.obj = ele;
					
					mHandler.sendMessage(msg);
					NetLog.logI("network-send-message-UIThread");
					
				}
			}
		}
	}
	
	/**
	 * Pairs the listener with its response inside Message.obj, so the handler knows whom to
	 * notify.
	 */
	public class ElementStruct {
		INetCallBack listener;
		SyncNetResponse response;
		
	}	

}
