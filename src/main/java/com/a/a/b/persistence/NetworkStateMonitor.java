/*
 * Keeps a static set of StateListener objects and, on the first successful call, registers one
 * shared receiver for connectivity, screen-on and screen-off broadcasts on the application
 * context. StateReceiver reads the same set while holding the same lock when it dispatches events.
 */
package com.a.a.b.persistence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.Collection;
import java.util.HashSet;

@SuppressWarnings("all")
public final class NetworkStateMonitor {
	/**
	 * Guards listeners; registration here and dispatch in StateReceiver both synchronize on it.
	 */
	static final Object lock = new Object();
	static Collection listeners;
	private static boolean receiverRegistered = false;
	private static BroadcastReceiver receiver = new StateReceiver();

	public static void registerListener(Context context, StateListener listener) {
		synchronized (NetworkStateMonitor.lock) {
			if (NetworkStateMonitor.listeners == null) {
				// A HashSet keeps only one entry when the same listener is added twice.
				NetworkStateMonitor.listeners = new HashSet();
			}
			NetworkStateMonitor.listeners.add(listener);
		}
		CodecUtil.log("BM",
				"StartRegisterReceiver:" + receiverRegistered + ",listeners.size:" + listeners.size());

		if (!receiverRegistered) {
			try {
				IntentFilter filter = new IntentFilter();
				filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				filter.addAction(Intent.ACTION_SCREEN_ON);
				filter.addAction(Intent.ACTION_SCREEN_OFF);
				((Context)context.getApplicationContext()).registerReceiver(receiver, filter);
				// The flag is set only after registerReceiver returns, so a failed registration is
				// tried again on the next call.
				receiverRegistered = true;
			}catch (OutOfMemoryError e) {

			}catch(StackOverflowError e) {

			}catch(Exception e) {
				e.printStackTrace();
			}
		}

		CodecUtil.log("BM",
				"EndRegisterReceiver:" + receiverRegistered + ",listeners.size:" + listeners.size());
	}
}
