/*
 * Worker thread that pulls requests from a shared RequestQueue and runs each one through
 * HttpExecutor, plus static helpers that deliver start, progress and finish callbacks. The start
 * and finish helpers first notify the global DownloadListener if one is registered. Each helper
 * then notifies the request's own listener, followed by every child request's listener with the
 * same data. A listener runs through the request's Handler when one is set. Otherwise it runs on
 * the calling thread, where its exceptions are wrapped in HttpWrapperException, or on a new thread
 * for finish callbacks made from the main thread.
 */
package com.melsaria.http;

import android.os.Handler;
import android.os.Looper;

import com.melsaria.common.log.Logger;
import com.melsaria.a.a.callback.DownloadListener;
import com.melsaria.a.a.callback.DownloadProgressListener;
import com.melsaria.a.a.callback.DownloadResultListener;
import com.melsaria.a.a.callback.DownloadStartListener;

import java.util.List;

/**
 * ☆☆☆   负责将线程      处理网络请求
 * <p> 任务线程做的事 调度线程   读队列里面的元素  进行网络请求!</p>
 * 
 */
public class HttpWorkerThread extends Thread {
	
	private RequestQueue queue;
	/**
	 * Set under the queue lock and cleared after completeRequest, so it is null between requests.
	 */
	private HttpRequest currentRequest;	//当前执行的
	/**
	 * Written only by run; true after the queue had nothing to hand out.
	 */
	private boolean idle = false;
	
	public HttpWorkerThread(RequestQueue queue) {
		super();
		this.queue = queue;
	}
	
	@Override
	public void run() {
		Logger.debug("HttpThread", "httpFrame  threadName:"
				+ Thread.currentThread().getName() + "  开始运行!! ");
		while(true){
			// Taking a request and updating idle happen together under the queue's lock.
			synchronized (queue) {
				currentRequest = queue.takeRequest();
				if (currentRequest == null) {
					idle = true;
					queue.registerIdle(this);
					// The loop asks again immediately; any waiting is up to takeRequest or
					// registerIdle.
					continue;	//null  继续下次循环
				} else {
					idle = false;
				}
			}
			//执行任务
			HttpExecutor.execute(currentRequest);

			// execute runs outside the lock, so other workers can take requests while this one is
			// on the network. Completion is reported here even when execute returned null.
			queue.completeRequest(currentRequest);
			currentRequest = null;
		}
	}
	
	/**
	 * 是否是闲置的
	 * @return
	 */
	public boolean isIdle() {
		return idle;
	}
	/**
	 * 生成失败的响应并通知回调
	 * 
	 * @param request
	 */
	public static HttpResponse processRequest(HttpRequest request){
		// Code 7 is the same generic failure code HttpExecutor uses when every attempt fails.
		HttpResponse httpResponse = request.createResponse(7, request);
		try {
			dispatchFinish(request, httpResponse);
		} catch (HttpWrapperException e) {
			e.printStackTrace();
			// A listener failure here becomes an unchecked exception, so it leaves the worker's
			// call stack instead of being absorbed.
			throw new RuntimeException("崩溃了");
		}
		request.onComplete(false);
		return  httpResponse;
	}
	protected static void dispatchStart(HttpRequest request) throws HttpWrapperException {
		DownloadListener requestHelper = HttpConnector.getRequestHelper();
		if (requestHelper != null) {
			requestHelper.onRequestStart(request);
		}
		notifyStartListener(request);
		List<HttpRequest> children = request.getChildren();
		// Children receive the same start notification as their parent, after it.
		for (int i = 0; i < children.size(); i++) {
			notifyStartListener(children.get(i));
		}
	}
	protected static void notifyStartListener(final HttpRequest request) throws HttpWrapperException {
		Logger.debug("HttpThread", "httpFrame  " + request.getClass().getSimpleName() + "  threadName:"
				+ Thread.currentThread().getName() + "  开始监听回调  url:" + request.getUrl());
		if (request.getListener() instanceof DownloadStartListener) {
			Handler handler = request.getHandler();
			final DownloadStartListener listener = (DownloadStartListener) request.getListener();
			if (handler != null) {
				// Posted callbacks run later on the handler's thread, so their exceptions are not
				// wrapped here.
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onStart(request);
					}
				});
			} else {
				try {
					listener.onStart(request);
				} catch (Exception e) {
					throw new HttpWrapperException(e);
				}
			}
		}
	}
	/**
	 *
	 * @param request
	 * @param httpResponse
	 * @throws HttpWrapperException
	 */
	public static void dispatchFinish(final HttpRequest request, final HttpResponse httpResponse) throws HttpWrapperException {
		DownloadListener requestHelper = HttpConnector.getRequestHelper();
		if (null!=requestHelper){
			requestHelper.onRequestFinish(request);
		}
		notifyFinishListener(request, httpResponse, false);
		List<HttpRequest> children = request.getChildren();
		for (int i = 0; i < children.size(); i++) {
			// Each child receives the response through retryWith(child) inside the notification,
			// so it sees a response tied to itself.
			notifyFinishListener(children.get(i), httpResponse, true);
		}
	}
	/**
	 * 通知HttpRequest监听回调
	 * @param request  请求
	 * @param httpResponse 响应
	 * @param isChild
	 * @throws HttpWrapperException
	 */
	public static void notifyFinishListener(final HttpRequest request, final HttpResponse httpResponse, final boolean isChild) throws HttpWrapperException {
		Logger.info("HttpThread", "httpFrame  " + request.getClass().getSimpleName() + "  threadName:"
				+ Thread.currentThread().getName() + "  结束监听回调  httpResponse:" + httpResponse.toString());
		if (request.getListener() instanceof DownloadResultListener) {
			Handler handler = request.getHandler();
			final DownloadResultListener listener = request.getListener();
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (isChild) {
							listener.onResult(httpResponse.retryWith(request));
						} else {
							listener.onResult(httpResponse);
						}
					}
				});
			} else {
				try {
					// With no handler and running on the main thread, the callback moves to a new
					// thread. Its exceptions escape that thread rather than being wrapped.
					if (Looper.getMainLooper() == Looper.myLooper()) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								if (isChild) {
									listener.onResult(httpResponse.retryWith(request));
								} else {
									listener.onResult(httpResponse);
								}
							}
						}).start();
					} else {
						if (isChild) {
							listener.onResult(httpResponse.retryWith(request));
						} else {
							listener.onResult(httpResponse);
						}
					}
				} catch (Exception e) {
					throw new HttpWrapperException(e);
				}
			}
		}
	}
	/**
	 *
	 * @param request
	 * @param current  当前
	 * @param total
	 * @throws HttpWrapperException
	 */
	public static void dispatchProgress(HttpRequest request, long current, long total) throws HttpWrapperException {
		// A zero or negative total skips notification entirely, which avoids dividing by zero. For
		// example, 512 of 2048 gives progress 25.0.
		if (total > 0) {
			float progress = current / (float) total * 100.0F;
			notifyProgressListener(request, progress, current, total);
			List<HttpRequest> children = request.getChildren();
			for (int i = 0; i < children.size(); i++) {
				notifyProgressListener(children.get(i), progress, current, total);
			}
		}
	}
	/**
	 * 通知监听器进度信息
	 * @param request  请求
	 * @param progress   进度
	 * @param current 当前量
	 * @param total 总的
	 * @throws HttpWrapperException
	 */
	public static void notifyProgressListener(final HttpRequest request, final float progress, final long current, final long total) throws HttpWrapperException {
		if (request.getListener() instanceof DownloadProgressListener) {
			Handler handler = request.getHandler();
			final DownloadProgressListener listener = (DownloadProgressListener) request.getListener();
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onProgress(request, progress, current, total);
					}
				});
			} else {
				try {
					listener.onProgress(request, progress, current, total);
				} catch (Exception e) {
					throw new HttpWrapperException(e);
				}
			}
		}
	}
	public RequestQueue getQueue() {
		return queue;
	}
}
