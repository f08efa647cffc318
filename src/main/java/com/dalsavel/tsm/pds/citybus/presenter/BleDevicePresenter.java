/*
 * Holds string keys for Bluetooth card-device states and listening events, plus a few settings
 * fields. Unlike the other presenters, it does not extend BasePresenter, and its only behavior is
 * storing an Activity through setActivity. The "connected" key's text is "blue_devices_readcard",
 * so matching must go through the constant.
 */
package com.dalsavel.tsm.pds.citybus.presenter;

import android.app.Activity;

public class BleDevicePresenter {

	//	指令监听
	public static final int BLUE_DECEIVES_CAR_LISTEN = 0x42; //蓝牙设备监听请求
	//接收状态控制命令
	/**
	 * 初始化成功
	 */
	public static final String BLUE_DECEIVE_INIT_SUCESS = "blue_devices_init_sucess";
	/**
	 * 扫描
	 */
	public static final String BLUE_DECEIVE_SCAN = "blue_devices_scan";
	/**
	 * 扫描超时
	 */
	public static final String BLUE_DECEIVES_SCAN_OUTTIME = "blue_devices_scan_outtime";
	/**
	 * 列出扫描结果的蓝牙设备
	 */
	public static final String BLUE_DECEIVES_LIST = "blue_devices_list";
	/**
	 * 连接蓝牙设备
	 */
	public static final String BLUE_DECEIVE_CONNECT = "blue_devices_connect";
	/**
	 * 已连接蓝牙设备
	 */
	public static final String BLUE_DECEIVES_CONNECTED = "blue_devices_readcard";
	/**
	 * 断开蓝牙设备
	 */
	public static final String BLUE_DECEIVE_DISCONNECT = "blue_devices_disconnect";
	/**
	 * 连接失败
	 */
	public static final String BLUE_DECEIVE_FAILED = "blue_devices_failed";
	
	//	设备监听
	/**
	 * 开始监听
	 */
	public static final String BLUE_DECEIVE_START_LISTEN = "blue_devices_start_listen";
	/**
	 * 结束监听
	 */
	public static final String BLUE_DECEIVE_STOP_LISTEN = "blue_devices_stop_listen";
	
	/**
	 * 离开卡片
	 */
	public static final String BLUE_DECEIVE_LEAVE_CARD = "blue_devices_leave_card";
	
	private boolean mCarFlag = true;
	/**
	 * Stays null until setActivity is called.
	 */
	private Activity mActivity = null;
	private int mListenTime = 3000;

	/**
	 * Replaces any earlier activity; passing null clears it.
	 */
	public void setActivity(Activity activity) {
		mActivity = activity;
	}

}
