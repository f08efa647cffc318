package com.dalsavel.tsm.pds.citybus.frame;

import android.os.Looper;
import android.os.Process;

public class SyncFrameThread extends Thread {

	private static SyncFrameThread mSyncThread = null;

	Looper mLooper;
	int mTid = -1;
	int mPriority;

	private SyncFrameThread(String name) {
		super(name);
		mPriority = Process.THREAD_PRIORITY_DEFAULT;
	}

	/**
	 * Constructs a SyncFrameThread.
	 * 
	 * @param name
	 * @param priority
	 *            The priority to run the thread at. The value supplied must be
	 *            from {@link Process} and not from java.lang.Thread.
	 */
	public SyncFrameThread(String name, int priority) {
		super(name);
		mPriority = priority;
	}

	public static SyncFrameThread getInstance() {

		// Double-checked locking creates a single shared thread at default priority.
		if (mSyncThread == null) {
			synchronized (SyncFrameThread.class) {
				if (mSyncThread == null) {
					mSyncThread = new SyncFrameThread("presenter_syncthread");
				}
			}
		}

		return mSyncThread;
	}

	/**
	 * Call back method that can be explicitly overridden if needed to execute
	 * some setup before Looper loops.
	 */
	protected void onLooperPrepared() {
	}

	@Override
	public void run() {
		// The id is valid only while the loop runs and is reset to -1 once loop() returns.
		mTid = Process.myTid();
		Looper.prepare();
		synchronized (this) {
			mLooper = Looper.myLooper();
			// Wakes callers blocked in getLooper. The priority is set only after the looper is
			// published.
			notifyAll();
		}
		Process.setThreadPriority(mPriority);
		onLooperPrepared();
		Looper.loop();
		mTid = -1;
	}

	/**
	 * This method returns the Looper associated with this thread. If this
	 * thread not been started or for any reason is isAlive() returns false,
	 * this method will return null. If this thread has been started, this
	 * method will block until the looper has been initialized.
	 * 
	 * @return The looper.
	 */
	public Looper getLooper() {
		if (!isAlive()) {
			return null;
		}

		// If the thread has been started, wait until the looper has been
		// created.
		synchronized (this) {
			// isAlive is rechecked on every wake, so waiters stop if the thread dies before its
			// looper exists. Interrupts are ignored and the wait continues.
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
	 * Ask the currently running looper to quit. If the thread has not been
	 * started or has finished (that is if {@link #getLooper} returns null),
	 * then false is returned. Otherwise the looper is asked to quit and true is
	 * returned.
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
	 * Ask the currently running looper to quit but only after all messages that
	 * were posted to the associated handler have been delivered. If the thread
	 * has not been started or has finished (that is if {@link #getLooper}
	 * returns null), then false is returned. Otherwise the looper is asked to
	 * quit and true is returned.
	 */
	public boolean quitSafely() {
		Looper looper = getLooper();
		if (looper != null) {
			// Messages already due are delivered before the loop ends. quit() discards them
			// instead.
			looper.quitSafely();
			return true;
		}
		return false;
	}

	/**
	 * Returns the identifier of this thread. See Process.myTid().
	 */
	public int getThreadId() {
		return mTid;
	}
}
