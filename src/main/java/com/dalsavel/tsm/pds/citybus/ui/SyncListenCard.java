package com.dalsavel.tsm.pds.citybus.ui;

import android.os.Looper;
import android.os.Process;

/**
 * Thread with its own Looper, in the style of HandlerThread. getInstance only creates it; the
 * caller must call start() before getLooper returns a looper.
 */
public class SyncListenCard extends Thread {

    Looper mLooper;
    int mTid = -1;
    int mPriority;
    private static volatile SyncListenCard mSyncThread = null;

    private SyncListenCard(String name) {
        super(name);
        mPriority = Process.THREAD_PRIORITY_DEFAULT;
    }

    public SyncListenCard(String name, int priority) {
        super(name);
        mPriority = priority;
    }

    /**
     * Double-checked lazy creation. mSyncThread is volatile, so other threads see it fully
     * built.
     */
    public static SyncListenCard getInstance() {
        if (mSyncThread == null){
            synchronized (SyncListenCard.class){
                if (mSyncThread == null){
                    mSyncThread = new SyncListenCard("presenter_syncthread");
                }
            }
        }
        return mSyncThread;
    }

    protected void onLooperPrepared() {
    }

    @Override
    public void run() {
        // mTid stays -1 until run starts and goes back to -1 once the loop ends.
        mTid = Process.myTid();
        Looper.prepare();
        // Publishes the looper under the monitor and wakes any thread blocked in getLooper.
        synchronized (this) {
            mLooper = Looper.myLooper();
            notifyAll();
        }
        // The priority is applied after the looper is published, so callers can post work before
        // it takes effect.
        Process.setThreadPriority(mPriority);
        onLooperPrepared();
        Looper.loop();
        mTid = -1;
    }

    /**
     * This method returns the Looper associated with this thread. If this
     * thread not been started or for any reason is stopped then null is
     * returned.
     *
     * @return The looper.
     */
    public Looper getLooper() {
        // Returns null if the thread is not yet started or has ended, so quit and quitSafely then
        // return false.
        if (!isAlive()) {
            return null;
        }
        synchronized (this) {
            // Interrupts are swallowed and the wait repeats; the loop exits only when the looper
            // is set or the thread dies.
            while (isAlive() && mLooper == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
        }
        return mLooper;
    }


    /**
     * Quits the looper.
     *
     * Causes the {@link Looper#loop} method to terminate without processing any
     * more messages in the message queue.
     */
    public boolean quit() {
        Looper looper = getLooper();
        if (looper != null) {
            looper.quit();
            return true;
        }
        return false;
    }


    /**
     * Quits the looper safely.
     *
     * Causes the {@link Looper#loop} method to terminate as soon as all remaining messages
     * in the message queue that are already due to be delivered have been handled.
     * Pending delayed messages with due times later will be discarded.
     */
    public boolean quitSafely() {
        Looper looper = getLooper();
        if (looper != null) {
            looper.quitSafely();
            return true;
        }
        return false;
    }

    /**
     * @return the thread ID of this thread
     */
    public int getThreadId() {
        return mTid;
    }

}
