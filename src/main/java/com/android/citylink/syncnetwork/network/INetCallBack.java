/*
 * Callback for receiving a finished SyncNetResponse, plus hooks declared for packing a request and
 * unpacking its reply.
 */
package com.android.citylink.syncnetwork.network;

public interface INetCallBack {
	void ResponseNetResultUI(SyncNetResponse mSyncNetResponse);
	Object syncNetPerformPack(String uri,int spareCode);//获取系统httprequest请求体
	Object syncNetPerformUnpack(String uri,String resultPack,int spareCode);//接收请求放回结果数据，通常是json 或者 xml 数据
}
