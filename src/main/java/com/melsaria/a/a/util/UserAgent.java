/*
 * Holds process-wide identity fields and joins them as
 * appVersion(platform;systemVersion;deviceId). Fields that are not set appear as the text null.
 */
package com.melsaria.a.a.util;

public class UserAgent {
	public static String appVersion;				//版本名
	public static String systemVersion;				//系统版本
	public static String platform;					//平台：Android
	public static String deviceId;					//设备号

	static {
		appVersion = null;
		systemVersion = null;
		platform = "android";
		deviceId = null;
	}

	public UserAgent() {
	}

	public static String getUserAgent() {
		return appVersion + "(" + platform + ";" + systemVersion + ";" + deviceId + ")";
	}
}
