/*
 * Receives connectivity, screen-on and screen-off broadcasts and forwards each one to every
 * listener held by NetworkStateMonitor. For each action it logs, reads the current network type
 * and connection state through CodecUtil, and then walks the shared listener set while holding
 * NetworkStateMonitor.lock. New registrations therefore wait until a dispatch finishes. Failures
 * in a lookup or in a listener are logged within each branch. Anything else, including the caught
 * errors, is printed and swallowed.
 */
package com.a.a.b.persistence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.Collection;

final class StateReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			CodecUtil.log("BM", action);
			// A broadcast with a null action throws NullPointerException here, and the outer catch
			// prints it.
			if (action.equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
				CodecUtil.log( "BM", "网络状态已经改变");

				try {
					int networkType = CodecUtil.getNetworkType(context);
					boolean connected = CodecUtil.isConnected(context);
					synchronized (NetworkStateMonitor.lock) {
						// This branch runs only for CONNECTIVITY_ACTION, so inside the loop only
						// onConnectivityChanged is ever reached.
						for (StateListener l : (Collection<StateListener>) NetworkStateMonitor.listeners) {
							if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
								l.onConnectivityChanged(connected, networkType);
							else if (action.equals(Intent.ACTION_SCREEN_ON)) {
								l.onScreenOn(connected, networkType);
							} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
								l.onScreenOff();
							}
						}
					}
				} catch (Exception e) {
					// The try wraps the whole loop, so an exception from one listener skips every
					// listener after it in this dispatch.
					CodecUtil.log( "BM", "", e);
				}
			} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
				CodecUtil.log( "BM", "屏幕已解锁");
				try {
					int networkType = CodecUtil.getNetworkType(context);
					boolean connected = CodecUtil.isConnected(context);
					synchronized (NetworkStateMonitor.lock) {
						// Only onScreenOn is reached here, because the action is already known to
						// be ACTION_SCREEN_ON.
						for (StateListener l : (Collection<StateListener>) NetworkStateMonitor.listeners) {
							if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
								l.onConnectivityChanged(connected, networkType);
							else if (action.equals(Intent.ACTION_SCREEN_ON)) {
								l.onScreenOn(connected, networkType);
							} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
								l.onScreenOff();
							}
						}
					}
				} catch (Exception e) {
					CodecUtil.log( "BM", "", e);
				}

			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				CodecUtil.log( "BM", "已锁屏");
				try {
					int networkType = CodecUtil.getNetworkType(context);
					boolean connected = CodecUtil.isConnected(context);
					synchronized (NetworkStateMonitor.lock) {
						// Only onScreenOff is reached, so the network values read just above are
						// not passed on to listeners.
						for (StateListener l : (Collection<StateListener>) NetworkStateMonitor.listeners) {
							if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
								l.onConnectivityChanged(connected, networkType);
							else if (action.equals(Intent.ACTION_SCREEN_ON)) {
								l.onScreenOn(connected, networkType);
							} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
								l.onScreenOff();
							}
						}
					}
				} catch (Exception e) {
					CodecUtil.log( "BM", "", e);
				}
			}

		}catch(Exception e) {
			e.printStackTrace();
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
		}catch (StackOverflowError e) {
			e.printStackTrace();
		}catch (InternalError e) {
			e.printStackTrace();
		}

	}
}
