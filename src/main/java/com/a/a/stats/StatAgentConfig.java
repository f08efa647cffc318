/*
 * Static holder of agent flags and keys that other classes read. Only disableReport, lock and
 * setUserId assign fields here, so the other fields keep their initial values, for example
 * reportType 4 and sendEnabled true.
 */
package com.a.a.stats;

import android.content.Context;

import com.a.a.b.persistence.CodecUtil;
import com.a.a.b.persistence.GlobalConfig;
import com.a.a.b.persistence.PersistentCache;

public final class StatAgentConfig {

	/**
	 * 会话状态
	 */
	private static long sessionState = 0;
	/**
	 * SDK总开关标志
	 */
	private static boolean sendEnabled = true;
	/**
	 * 上报服务开关标志
	 */
	private static int reportType = 4;
	/**
	 * 是否开启debug标志
	 */
	private static boolean debugMode = false;
	/**
	 * 测试模式
	 */
	private static boolean testMode = false;

	private static boolean monitorEnabled = false;

	private static String userId = null;
	/**
	 * 初始化标志
	 */
	private static boolean initialized = false;
	/**
	 * appkey
	 */
	private static String appKey = null;
	/**
	 * secret
	 */
	private static String secretKey = null;
	/**
	 * 渠道号
	 */
	private static String channel = "";

	private static boolean locked = false;

	private static boolean newVersion = false;

	private static boolean anonymous = false;

	private static String extraInfo = "";

	/** 策略值 */
	private static int policy = 0;

	/**
	 * sessionState starts at 0, so this returns false until it becomes 1.
	 */
	public static boolean isSessionActive() {
		return sessionState == 1;
	}

	/**
	 * Sets up GlobalConfig, installs the access token as CodecUtil's key and clears
	 * PersistentCache, in that order. It does not change the initialized flag.
	 */
	public static void init(final Context context, final String accessToken) {
		GlobalConfig.init(context);
		CodecUtil.setKey(accessToken);
		PersistentCache.clear();
	}

	public static boolean isSendEnabled() {
		return sendEnabled;
	}

	/**
	 * 关闭上报服务
	 */
	public static void disableReport() {
		reportType = 0;
	}

	/**
	 * reportType is a bit mask. With the initial value 4, hasReportType(4) is true and
	 * hasReportType(1) and hasReportType(5) are false, since 4 & 5 = 4. After disableReport sets
	 * it to 0, only hasReportType(0) is true.
	 */
	public static boolean hasReportType(final int pType) {
		return (reportType & pType) == pType;
	}

	/**
	 * 是否设置为debugMode模式
	 */
	public static boolean isDebugMode() {
		return debugMode;
	}

	public static boolean isTestMode() {
		return testMode;
	}

	public static String getAppKey() {
		return appKey;
	}

	public static String getSecretKey() {
		return secretKey;
	}

	public static boolean isMonitorEnabled() {
		return monitorEnabled;
	}

	public static String getUserId() {
		return userId;
	}

	/**
	 * 是否初始化
	 */
	public static boolean isInitialized() {
		return initialized;
	}

	/**
	 * 获取渠道号
	 */
	@Deprecated
	public static String getChannel() {
		return channel;
	}

	public static boolean isLocked() {
		return locked;
	}

	/**
	 * One-way switch: nothing in this class resets locked to false.
	 */
	public static void lock() {
		locked = true;
	}

	public static boolean isNewVersion() {
		return newVersion;
	}

	public static void setUserId(String userId) {
		StatAgentConfig.userId = userId;
	}

	public static boolean isAnonymous() {
		return anonymous;
	}

	public static int getPolicy() {
		return policy;
	}
}
