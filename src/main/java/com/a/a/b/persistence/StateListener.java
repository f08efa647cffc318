package com.a.a.b.persistence;

import java.util.EventListener;

/**
 * Callbacks run on the main thread while NetworkStateMonitor.lock is held, so they should return
 * quickly.
 */
public interface StateListener extends EventListener {

	/**
	 * Fired when Connectivity status changes.
	 * 
	 * @param isConnected
	 *            true if connected, false if not connected.
	 */
	public abstract void onConnectivityChanged(boolean isConnected, int networkType);

	/**
	 * Fired when Screen power on.
	 * 
	 * @param isConnected
	 *            true if connected, false if not connected.
	 */
	public abstract void onScreenOn(boolean isConnected, int networkType);

	/**
	 * Fired when Screen power off.
	 * 
	 */
	public abstract void onScreenOff();

}
