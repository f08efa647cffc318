/*
 * Holds a raw result string together with the id and spare code of its request. The worker later
 * sets the parsed object from the request's unpack step and may cache the whole response, so a
 * cache hit returns that earlier parsed object again.
 */
package com.android.citylink.syncnetwork.network;

public class SyncNetResponse {

	private final String mResult;

	private int mStatusCode;
	private final String mRequestId;
	private final int mSpareCode;
	//responseresult object
	private Object mParserObject;
	public SyncNetResponse(String requestid, int sparecode, String result){
		mSpareCode = sparecode;
		mRequestId = requestid;
		mResult = result;
	}
	
	public String getResponseResult(){
		return mResult;
	}

	public Object getmParserObject() {
		return mParserObject;
	}

	public void setmParserObject(Object mParserObject) {
		this.mParserObject = mParserObject;
	}

	public int getmStatusCode() {
		return mStatusCode;
	}

	public void setmStatusCode(int mStatusCode) {
		this.mStatusCode = mStatusCode;
	}

	public String getmRequestId() {
		return mRequestId;
	}

	public int getmSpareCode() {
		return mSpareCode;
	}

}
