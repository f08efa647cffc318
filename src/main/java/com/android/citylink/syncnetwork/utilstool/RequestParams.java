/*
 * Collects name-value pairs for a request in the order they are added, keeping duplicate names as
 * separate entries.
 */
package com.android.citylink.syncnetwork.utilstool;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestParams {
	private ArrayList<NameValuePair> mList = null;

	public RequestParams() {
		super();
		mList = new ArrayList<NameValuePair>();
	}

	public void clear() {
		mList.clear();
	}

	public void AddPropertyInfo(String name, String value) {
		mList.add(new BasicNameValuePair(name, value));
	}

	/**
	 * Returns the live list, so a later add or clear also changes what the caller already holds.
	 */
	public ArrayList<NameValuePair> getPropertyInfoParams() {
		return mList;
	}
}
