package com.melsaria.a.a.callback;

import java.net.HttpURLConnection;

/**
 * This interface provides requests a chance to modify a HttpURLConnection.
 */
public interface ConnectionListener {

	/**
	 * Called with the request's connection. <br/>
	 * <br/>
	 * <strong>DO NOT</strong> hold this connection object and use it later.
	 */
	void configureConnection(HttpURLConnection connection);
}
