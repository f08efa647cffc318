/*
 * Callback a listener implements to turn a request's raw reply, code info and id into any result
 * object.
 */
package com.android.citylink.syncnetwork.utilstool;

public interface SyncUnpack {
	/**
	 * 服务器返回信息解包通知回调接口
	 * 
	 * @param sResult
	 *            服务器返回数据
	 */
	public Object syncNetPerformUnpack(String sResult, String strCodeInfo,
			int id);
}
