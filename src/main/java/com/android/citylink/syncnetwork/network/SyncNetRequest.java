/*
 * An abstract request that carries everything the worker thread needs: URL, id, spare code,
 * callback, transport method, cache flag, SOAP namespace and method, priority and sequence.
 * Subclasses build the payload in syncPerformPack and turn the raw response into an object in
 * syncPerformUnPack. compareTo sorts requests by priority, highest first, and requests of equal
 * priority by ascending sequence.
 */
package com.android.citylink.syncnetwork.network;

public abstract class SyncNetRequest<T> implements Comparable<SyncNetRequest<T>> {

	private String mSoapMehtod;
	private String mNameSpace;
	private int mMethods = Method.POST;
	private final String mUrl;
	/**
	 * This is a boxed Integer that stays null until setSequence is called, so comparing two
	 * requests of equal priority before both are numbered throws NullPointerException on unboxing.
	 */
	private Integer mSequence;
	public static final int TIME_OUT = 15 * 1000;
	public static final int CONNECTION_TIMEOUT = 5 * 1000;
	public static final String PARAMS_ENCODING = "UTF-8";
	private boolean mCanceled = false;
	private final int mSpareCode;
	private boolean mIsCache = false;//not cache the respond
	private boolean mdotNet = true;
	/**
	 * The id keys both the manager's duplicate check and the worker's response cache.
	 */
	private final String mRequestId;
	private Priority mPriority = Priority.NORMAL;
	public INetCallBack mCallbackListener;
	
	
	public static interface Method{
		public int GET = 0;
		public int POST = 1;
		public int SOAP = 2;
		public int HTTPS = 3;
	}
	
	public enum Priority{
		LOW,
		NORMAL,
		HIGH,
		IMMEDIATE
	}
	
	public SyncNetRequest(String Url,
			INetCallBack callbacklistener,
			String requestid,
			int sparecode){
		mUrl = Url;
		mSpareCode = sparecode;
		mCallbackListener = callbacklistener;
		mRequestId = requestid;
	}
	
	public String getRequestId(){
		return mRequestId;
	}
	
	public int getSpareCode(){
		return mSpareCode;
	}
	
	public void setSequence(int sequence){
		mSequence = sequence;
	}
	
	public Priority getPriority(){
		return mPriority;
	}
	
	public void setProiority(Priority priority){
		mPriority = priority;
	}
	
	/**
	 * With different priorities the result is right.ordinal() minus left.ordinal(). For HIGH
	 * against NORMAL that is 1 - 2 = -1, so HIGH sorts first. With equal priorities, sequence 3
	 * against sequence 7 gives -4, so the earlier sequence comes first.
	 */
	@Override
	public int compareTo(SyncNetRequest<T> another) {

		Priority left = this.getPriority();
		Priority right = another.getPriority();
		
		return left == right ?
				this.mSequence - another.mSequence :
				right.ordinal() - left.ordinal();
	}

	public abstract T syncPerformPack();
	public abstract Object syncPerformUnPack(String responseresult, String requestid, int sparecode); 
	/**
	 * Sets a flag that the worker checks only when it takes the request from the queue, so a
	 * request that is already running still finishes.
	 */
	public void cancel(){
		mCanceled = true;
	}
	
	public boolean isCanceled(){
		return mCanceled;
	}

	public int getmMethods() {
		return mMethods;
	}

	public void setmMethods(int mMethods) {
		this.mMethods = mMethods;
	}

	public String getmUrl() {
		return mUrl;
	}

	public boolean ismIsCache() {
		return mIsCache;
	}

	public void setmIsCache(boolean mIsCache) {
		this.mIsCache = mIsCache;
	}

	public String getmSoapMehtod() {
		return mSoapMehtod;
	}

	public void setmSoapMehtod(String mSoapMehtod) {
		this.mSoapMehtod = mSoapMehtod;
	}

	public String getmNameSpace() {
		return mNameSpace;
	}

	public void setmNameSpace(String mNameSpace) {
		this.mNameSpace = mNameSpace;
	}

	public boolean isMdotNet() {
		return mdotNet;
	}

	public void setMdotNet(boolean mdotNet) {
		this.mdotNet = mdotNet;
	}

}
