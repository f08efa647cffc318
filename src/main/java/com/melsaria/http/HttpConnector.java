/*
 * Accepts HTTP request objects, drops invalid ones, merges duplicates, and queues the rest for
 * worker threads grouped by request type 1, 2 or 3. sendRequest lazily creates the single instance
 * and calls dispatchFrame. dispatchFrame, holding that type's dispatcher monitor, enqueues the
 * frame and then wakes an idle worker or starts a new one, with at most three busy workers per
 * type. Workers pull frames through their dispatcher's takeRequest, which moves a frame from
 * waitingFrames to runningFrames, and report back with completeRequest. LOCK guards both lists,
 * while each dispatcher object's own monitor is used for wait and notify.
 */
package com.melsaria.http;

import com.melsaria.a.a.callback.DownloadListener;
import com.melsaria.common.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 接收http请求类，通过这个类把请求的数据预处理，分配给工作线程处理
 */
public class HttpConnector {

    /**
     * Static monitor guarding instance creation and the reads and changes of waitingFrames and
     * runningFrames; it is separate from the dispatcher monitors that workers park on.
     */
    private static Object LOCK = new Object();
    private static HttpConnector instance;
    private DownloadListener requestHelper;
    //类型为1的请求队列分发器
    private RequestQueue typeOneDispatcher = new RequestQueue() {

        // Scans waitingFrames in order and moves the first type-1 frame into runningFrames,
        // returning null when none is waiting. Returning right after the removal keeps the loop
        // from going on over the changed Vector. Because type-1 frames are inserted at the head,
        // the most recently queued one is taken first.
        @Override
        public HttpRequest takeRequest() {
            synchronized (LOCK) {
                if (waitingFrames.size() > 0) {
                    for (HttpRequest httpFrame : waitingFrames) {
                        if (httpFrame.getType() == 1) {
                            waitingFrames.remove(httpFrame);
                            runningFrames.add(httpFrame);
                            return httpFrame;
                        }
                    }
                }
                return null;
            }
        }

        // Removing the finished frame from runningFrames means a later equal request is no longer
        // merged into it as a child and is queued on its own; the running count is logged before
        // and after.
        @Override
        public void completeRequest(HttpRequest httpFrame) {
            synchronized (LOCK) {
                Logger.info("HttpConnector", "httpFrame  " + httpFrame.getClass().getSimpleName() + "  threadName:" + Thread.currentThread().getName() + " finishHttpRequest 当前正在处理的任务总共有" + runningFrames.size());
                runningFrames.remove(httpFrame);
                Logger.info("HttpConnector", "httpFrame  " + httpFrame.getClass().getSimpleName() + "  threadName:" + Thread.currentThread().getName() + " finishHttpRequest 处理完此任务还剩下" + runningFrames.size());
            }
        }

        // Parks the calling worker on this dispatcher's monitor until wakeOrSpawnThread notifies
        // it; an interrupt is only printed and the method returns as if woken.
        @Override
        public void registerIdle(HttpWorkerThread thread) {
            synchronized (typeOneDispatcher) {
                try {
                    Logger.info("HttpConnector", "httpFrame  threadName:" + Thread.currentThread().getName() + " 正在等待中...");
                    typeOneDispatcher.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    //类型为2的请求队列分发器
    private RequestQueue typeTwoDispatcher = new RequestQueue() {
        // Same selection as the type-1 dispatcher but for type 2; type-2 frames are appended, so
        // the oldest waiting one is taken first.
        @Override
        public HttpRequest takeRequest() {
            synchronized (LOCK) {
                if (waitingFrames.size() > 0) {
                    for (HttpRequest httpFrame : waitingFrames) {
                        if (httpFrame.getType() == 2) {
                            waitingFrames.remove(httpFrame);
                            runningFrames.add(httpFrame);
                            return httpFrame;
                        }
                    }
                }
                return null;
            }
        }

        // Only drops the frame from runningFrames, without the logging done for type 1.
        @Override
        public void completeRequest(HttpRequest httpFrame) {
            synchronized (LOCK) {
                runningFrames.remove(httpFrame);
            }
        }

        // The check for a waiting type-2 frame and the wait both run while holding this
        // dispatcher's monitor, and dispatchFrame enqueues and notifies under the same monitor, so
        // a frame queued between the check and the wait cannot go unnoticed. If one is already
        // waiting, the worker returns at once to take it.
        @Override
        public void registerIdle(HttpWorkerThread thread) {
            synchronized (typeTwoDispatcher) {
                try {
                    if (hasWaitingFrame(2)) {
                        return;
                    }
                    Logger.info("HttpConnector", "httpFrame  threadName:" + Thread.currentThread().getName() + " 正在等待中...");
                    typeTwoDispatcher.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    //类型为3的请求队列分发器
    private RequestQueue typeThreeDispatcher = new RequestQueue() {
        // Type-3 counterpart of takeRequest; type-3 frames go through the default tail insertion,
        // so the oldest is taken first.
        @Override
        public HttpRequest takeRequest() {
            synchronized (LOCK) {
                if (waitingFrames.size() > 0) {
                    for (HttpRequest httpFrame : waitingFrames) {
                        if (httpFrame.getType() == 3) {
                            waitingFrames.remove(httpFrame);
                            runningFrames.add(httpFrame);
                            return httpFrame;
                        }
                    }
                }
                return null;
            }
        }

        @Override
        public void completeRequest(HttpRequest httpFrame) {
            synchronized (LOCK) {
                runningFrames.remove(httpFrame);
            }
        }

        // Same check-then-wait pattern as the type-2 dispatcher, on this dispatcher's own monitor.
        @Override
        public void registerIdle(HttpWorkerThread thread) {
            synchronized (typeThreeDispatcher) {
                try {
                    if (hasWaitingFrame(3)) {
                        return;
                    }
                    Logger.info("HttpConnector", "httpFrame  threadName:" + Thread.currentThread().getName() + " 正在等待中...");
                    typeThreeDispatcher.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    //等待执行请求
    private Vector<HttpRequest> waitingFrames = new Vector<HttpRequest>();
    //正在执行
    private Vector<HttpRequest> runningFrames = new Vector<>();
    //请求处理线程
    private ArrayList<HttpWorkerThread> workerThreads = new ArrayList<>();

    /**
     * 请求HTTP
     *
     * @param frame 请求HTTP的数据
     */
    public static void sendRequest(HttpRequest frame) {
        Logger.info("HttpConnector", "httpFrame  " + (frame == null ? "null" : frame.getClass().getSimpleName()) + " sendHttpRequest  " + "新建一个任务 ");
        // A null frame is only logged and ignored. An invalid one is answered at once through
        // HttpWorkerThread.dispatchFinish, with a response from createResponse(5, frame), and is
        // never queued. A HttpWrapperException while building that response is rethrown as a
        // RuntimeException.
        if (frame == null || !frame.isValid()) {
            try {
                if (frame != null) {
                    HttpWorkerThread.dispatchFinish(frame, frame.createResponse(5, frame));
                }
            } catch (HttpWrapperException e) {
                e.printStackTrace();
                throw new RuntimeException("程序崩溃");
            }
            return;
        }
        // Creates the single instance under LOCK so that concurrent first calls share one
        // connector.
        synchronized (LOCK) {
            if (instance == null) {
                instance = new HttpConnector();
            }
        }
        instance.dispatchFrame(frame);

    }

    /**
     * 处理任务队列 , 唤醒或者创建线程
     *
     * @param frame 要分发的请求
     */
    private void dispatchFrame(HttpRequest frame) {
        // Holding the type's dispatcher monitor across the enqueue and the wake-up pairs with the
        // check in registerIdle, so a worker cannot start waiting between the two. A frame merged
        // into an existing request makes enqueueFrame return false and wakes no thread. Types
        // other than 1, 2 and 3 are logged and dropped.
        if (frame.getType() == 1) {
            synchronized (typeOneDispatcher) {
                if (instance.enqueueFrame(frame)) {
                    instance.wakeOrSpawnThread(frame.getType());
                }
            }
        } else if (frame.getType() == 2) {
            synchronized (typeTwoDispatcher) {
                if (instance.enqueueFrame(frame)) {
                    instance.wakeOrSpawnThread(frame.getType());
                }
            }
        } else if (frame.getType() == 3) {
            synchronized (typeThreeDispatcher) {
                if (instance.enqueueFrame(frame)) {
                    instance.wakeOrSpawnThread(frame.getType());
                }
            }
        } else {
            Logger.error("HttpConnector", "httpframe  " + frame.getClass().getSimpleName() + " 无法识别的getRequestType：" + frame.getType());
        }

    }

    /**
     * Chooses the insertion rule per type: type 1 goes to the head of waitingFrames, type 4
     * replaces every waiting type-4 frame, and all others go to the tail. Returns true only when
     * the frame itself was added to waitingFrames.
     */
    private boolean enqueueFrame(HttpRequest frame) {
        synchronized (LOCK) {
            boolean flag;
            switch (frame.getType()) {
                case 1:
                    flag = addFrame(false, frame);
                    break;
                case 2:
                    flag = addFrame(true, frame);
                    break;
                case 4:
                    //先把队列中相同类型的frame删掉，再把此frame加入到队列中
                    int size = waitingFrames.size();
                    // After a removal both i and size are decremented, so the element shifted into
                    // slot i is checked next. For example, waiting [A(4), B(2), C(4)] plus a new
                    // D(4) becomes [B, D].
                    for (int i = 0; i < size; i++) {
                        HttpRequest request = waitingFrames.get(i);
                        if (request.getType() == frame.getType()) {
                            waitingFrames.remove(request);
                            i--;
                            size--;
                        }
                    }
                    waitingFrames.add(frame);
                    flag = true;
                    break;
                default:
                    flag = addFrame(true, frame);
                    break;
            }
            return flag;
        }
    }

    /**
     * 向队列中添加请求
     *
     * @param addArrayTail true加到队尾，false加到队首
     * @param frame        要添加的请求
     * @return 是否加入了等待队列
     */
    private boolean addFrame(boolean addArrayTail, HttpRequest frame) {
        boolean isAddFrame = false;
        //获取队列中相同的请求的集合
        List<HttpRequest> httpRequests = collectSameRequests(frame);

        // If any equal request's shouldAttachChild(frame) returns true, the new frame is dropped
        // outright and is neither queued nor attached.
        if (hasRepeatFrame(httpRequests, frame)) {
            //请求队列中存在一模一样的请求
            Logger.debug("HttpConnector", "httpFrame  " + frame.getClass().getSimpleName() + " isRepeatRequest  " + "存在重复请求  " + frame.getClass().getSimpleName());
            isAddFrame = false;
        } else if (httpRequests != null && httpRequests.size() > 0) {
            // Otherwise, when equal requests exist in either list, the new frame becomes a child
            // of each of them instead of being queued, so it rides on a request already pending or
            // in flight.
            Logger.debug("HttpConnector", "httpFrame  " + frame.getClass().getSimpleName() + " 出现相同请求  进行累加监听");
            //队列中有相同的请求，进行累加
            for (int i = 0; i < httpRequests.size(); i++) {
                HttpRequest httpRequest = httpRequests.get(i);
                httpRequest.addChild(frame);
            }
            // More than one match is only logged as an error; by this point the frame has already
            // been attached to every match.
            if (httpRequests.size() > 1) {
                Logger.error("HttpConnector", "httpFrame  " + frame.getClass().getSimpleName() + " 程序出现BUG,为什么出现两个相同请求存在队列中?");
            }
            isAddFrame = false;
        } else {
            //添加成功
            Logger.info("HttpConnector", "httpFrame  " + frame.getClass().getSimpleName() + " 成功添加请求：" + frame.getClass().getSimpleName());
            // Head insertion (type 1) makes the newest frame the next one taken, while tail
            // insertion keeps arrival order.
            if (addArrayTail) {
                waitingFrames.add(frame);
            } else {
                waitingFrames.add(0, frame);
            }
            isAddFrame = true;
        }

        return isAddFrame;
    }

    /**
     * 表示是否是重复的请求，完全一样的请求
     *
     * @param requests 相同的请求列表
     * @param frame    新请求
     * @return 是否存在重复请求
     */
    private boolean hasRepeatFrame(List<HttpRequest> requests, HttpRequest frame) {
        // Stops at the first request whose shouldAttachChild accepts the new frame. A null list,
        // or null entries, count as no repeat; null entries are also logged.
        boolean isNewRequest = false;

        if (requests != null) {
            for (int i = 0; i < requests.size(); i++) {
                HttpRequest httpRequest = requests.get(i);

                if (httpRequest != null) {
                    if (httpRequest.shouldAttachChild(frame)) {
                        //请求队列中存在一模一样的请求
                        isNewRequest = true;
                        break;
                    }
                } else {
                    Logger.error("HttpConnector", "httpFrame  " + frame.getClass().getSimpleName() + " isRepeatRequest  " + "请求队列中存在为空的请求");
                }

            }
        }

        return isNewRequest;
    }

    /**
     * 查找某个队列中与此任务相同的任务并返回列表，没有时返回null
     *
     * @param frame           要比较的请求
     * @param httpRequestList 要查找的队列
     * @return 相同的请求列表
     */
    private List<HttpRequest> findSameRequests(HttpRequest frame, Vector<HttpRequest> httpRequestList) {
        // Matches by equals, so HttpRequest's equals decides what counts as the same request.
        // Returns null rather than an empty list when nothing matches, and skips and logs null
        // entries.
        List<HttpRequest> sameRequestList = null;
        for (int i = 0; i < httpRequestList.size(); i++) {
            HttpRequest httpRequest = httpRequestList.get(i);
            if (httpRequest != null) {
                if (httpRequest.equals(frame)) {
                    if (sameRequestList == null) {
                        sameRequestList = new ArrayList<HttpRequest>();
                    }
                    sameRequestList.add(httpRequest);
                }
            } else {
                Logger.error("HttpConnector", "httpFrame  " + frame.getClass().getSimpleName() + " getSameRequestListFromList  " + "请求队列中存在为空的请求");
            }

        }

        return sameRequestList;
    }

    /**
     * 从等待任务队列和运行任务队列中获取相同的任务列表
     *
     * @param frame 要比较的请求
     */
    private List<HttpRequest> collectSameRequests(HttpRequest frame) {
        //获取任务队列中与此请求相同的任务列表
        List<HttpRequest> present_waitingFrames = findSameRequests(frame, waitingFrames);
        //获取正在执行的任务列表中与此请求相同的任务列表
        List<HttpRequest> present_runningFrames = findSameRequests(frame, runningFrames);

        // Waiting matches are listed before running ones. The result is never null, only possibly
        // empty.
        List<HttpRequest> allHttpRequestList = new ArrayList<>();
        if (present_waitingFrames != null && present_waitingFrames.size() > 0) {
            allHttpRequestList.addAll(present_waitingFrames);
        }
        if (present_runningFrames != null && present_runningFrames.size() > 0) {
            allHttpRequestList.addAll(present_runningFrames);
        }

        if (allHttpRequestList.size() > 1) {
            Logger.debug("HttpConnector", "httpFrame  " + frame.getClass().getSimpleName() + " getAllSameRequestList  " + "相同的任务出现了" + allHttpRequestList.size() + "个" + "    其中正在处理的任务" + present_runningFrames.size() + "个    等待处理的任务" + present_waitingFrames.size() + "个");
        }

        return allHttpRequestList;
    }

    /**
     * 唤醒或者创建线程并分配任务
     *
     * @param requestType 请求类型
     */
    private synchronized void wakeOrSpawnThread(int requestType) {
        // Synchronized on the instance, so two dispatches cannot both decide to start a worker at
        // the same moment. For type 1, the dispatcher is notified when the first matching worker
        // reports isIdle, checked under the dispatcher monitor. count tallies matching workers
        // that are busy, and a new worker starts only while fewer than three are busy. Example:
        // two busy type-1 workers give count 2, so a third starts; with three busy none starts,
        // and the frame stays in waitingFrames.
        if (requestType == 1) {

            int size = workerThreads.size(), count = 0;
            for (int i = 0; i < size; i++) {
                HttpWorkerThread workerThread = workerThreads.get(i);
                RequestQueue dispatcher = workerThread.getQueue();
                if (dispatcher == typeOneDispatcher) {
                    dispatcher = typeOneDispatcher;
                    synchronized (dispatcher) {
                        if (workerThread.isIdle()) {
                            typeOneDispatcher.notify();
                            Logger.info("HttpConnector", "httpFrame Thread : " + workerThread.getName() + " 已经唤醒...");
                            return;
                        }
                    }
                    count++;
                }
            }
            if (count < 3) {
                //在三个值的范围内，可以新建一个线程
                HttpWorkerThread workerThread = new HttpWorkerThread(typeOneDispatcher);
                workerThread.start();
                workerThreads.add(workerThread);
            }
        } else if (requestType == 2) {

            int size = workerThreads.size(), count = 0;
            for (int i = 0; i < size; i++) {
                HttpWorkerThread workerThread = workerThreads.get(i);
                RequestQueue dispatcher = workerThread.getQueue();
                if (dispatcher == typeTwoDispatcher) {
                    // Types 2 and 3 treat a worker as idle when its thread state is WAITING, which
                    // is how a worker parked in registerIdle appears. notify wakes one waiter on
                    // the monitor, not necessarily this worker.
                    if (workerThread.getState() == Thread.State.WAITING) {
                        //有一个线程是可用的，并且和我分配的队列是同一个类型，那么唤醒这个可用的线程处理我的任务就好了
                        synchronized (typeTwoDispatcher) {
                            typeTwoDispatcher.notify();
                        }
                        Logger.info("HttpConnector", "httpFrame Thread : " + workerThread.getName() + " 已经唤醒...");
                        return;
                    }
                    count++;
                }
            }
            // Same cap of three busy workers per type as for type 1.
            if (count < 3) {
                HttpWorkerThread workerThread = new HttpWorkerThread(typeTwoDispatcher);
                workerThread.start();
                workerThreads.add(workerThread);
            }
        } else if (requestType == 3) {

            int size = workerThreads.size(), count = 0;
            for (int i = 0; i < size; i++) {
                HttpWorkerThread workerThread = workerThreads.get(i);
                RequestQueue dispatcher = workerThread.getQueue();
                if (dispatcher == typeThreeDispatcher) {
                    if (workerThread.getState() == Thread.State.WAITING) {
                        //有一个线程是可用的，并且和我分配的队列是同一个类型，那么唤醒这个可用的线程处理我的任务就好了
                        synchronized (typeThreeDispatcher) {
                            typeThreeDispatcher.notify();
                        }
                        Logger.info("HttpConnector", "httpFrame Thread : " + workerThread.getName() + " 已经唤醒...");
                        return;
                    }
                    count++;
                }
            }
            if (count < 3) {
                HttpWorkerThread workerThread = new HttpWorkerThread(typeThreeDispatcher);
                workerThread.start();
                workerThreads.add(workerThread);
            }
        }
    }

    /**
     * Called by registerIdle under the dispatcher monitor so that a worker skips waiting when a
     * frame of its type is already queued; waitingFrames is read under LOCK.
     */
    private boolean hasWaitingFrame(int type) {
        synchronized (LOCK) {
            for (HttpRequest httpFrame : waitingFrames) {
                if (httpFrame.getType() == type) {
                    return true;
                }
            }
            return false;
        }
    }

    private HttpConnector() {
    }

    /**
     * Creates the instance if needed, like sendRequest, then returns its requestHelper field.
     */
    public static DownloadListener getRequestHelper() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new HttpConnector();
            }
        }
        return instance.requestHelper;
    }
}
