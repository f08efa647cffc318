/*
 * Checked wrapper for exceptions thrown by listener callbacks, letting executor code tell them
 * apart from network errors.
 */
package com.melsaria.http;

/**
 *
 *
 *用来捕捉用户一些非正常的使用引发的异常
 *比如用户在回调监听使用代码逻辑出错  枚举空指针等引发崩溃
 */
public class HttpWrapperException extends Exception{
	private Exception cause;

	public HttpWrapperException(Exception e) {
		this.cause = e;
	}

	@Override
	public String toString() {
		 cause.printStackTrace();
		return "您的程序崩溃了!请注意检查代码  onHttpFinish";
	}

	@Override
	public void printStackTrace() {
		cause.printStackTrace();
	}
}
