/*
 * Three charset names, all UTF-8, so text read from files, sent over HTTP and sent over sockets is
 * encoded the same way.
 */
package com.android.citylink.syncnetwork.utilstool;

/**
 *
 * 	@描述	文件读写、网络请求、Socket 通信使用的字符集
 *
 */
public class ConstGlobal {
	
	public final static String sFileCharset = "utf-8";
	public final static String sHttpCharset = "utf-8";
	public final static String sSocketCharset = "utf-8";
}
