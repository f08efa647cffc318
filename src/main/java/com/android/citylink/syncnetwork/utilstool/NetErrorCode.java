/*
 * Holds one mutable int error code, starting at 0, a value no ErrorStatus constant uses, alongside
 * the constants 1 to 6 that a request can store to say which kind of failure happened.
 */
package com.android.citylink.syncnetwork.utilstool;

public class NetErrorCode {

	private int mError = 0;

	/** 该类是存放网络错误信息情况 */

	public int getmError() {
		return mError;
	}

	public void setmError(int mError) {
		this.mError = mError;
	}

	public interface ErrorStatus {

		/** 网络错误SocketTimeoutException */
		public static final int SOCKET_TIMEOUT = 1;

		/** 网络错误ConnectionTimeOutException */
		public static final int CONNECT_TIMEOUT = 2;

		/** 网络错误UnknowHostExceptoin */
		public static final int UNKNOWN_HOST = 3;

		public static final int CLIENTPROTOCOL = 4;

		/** 网络错误IOexception */
		public static final int IOEXCEPTION = 5;

		/** 其他网络错误exception */
		public static final int EXCEPTION = 6;
	}
}
