/*
 * Defines the string keys for bracelet Bluetooth events: init success, scan, scan timeout, device
 * list, connect, connected and disconnect. The disconnect key's text is spelled
 * "bracelet_deceive_disconnect", unlike the others, so code should match it through the constant
 * rather than a retyped string. The presenter takes no action on UI messages or network responses.
 * sendMsgPresenter always returns null.
 */
package com.dalsavel.tsm.pds.citybus.presenter;

import android.content.Context;
import android.os.Message;

import com.android.citylink.syncnetwork.network.SyncNetResponse;
import com.dalsavel.tsm.pds.citybus.frame.BasePresenter;
import com.dalsavel.tsm.pds.citybus.frame.IView;

public class BleBraceletPresenter extends BasePresenter {
    public static final String BRACELET_DEVICES_INFO = "bracelet_devices_info";

    /**
     * 初始化成功
     */
    public static final String BRACELET_DEVICES_INIT_SUCCESS = "bracelet_devices_init_success";

    /**
     * 扫描
     */
    public static final String BRACELET_DEVICES_SCAN = "bracelet_devices_scan";
    /**
     * 扫描超时
     */
    public static final String BRACELET_DEVICES_SCAN_OUTTIME = "bracelet_devices_scan_outtime";

    /**
     * 列出扫描结果的蓝牙设备
     */
    public static final String BRACELET_DEVICES_LIST = "bracelet_devices_list";
    /**
     * 连接手环
     */
    public static final String BRACELET_DEVICES_CONNECT = "bracelet_devices_connect";
    /**
     * 已连接手环
     */
    public static final String BRACELET_DEVICES_CONNECTED = "bracelet_devices_connected";

    /**
     * 断开设备
     */
    public static final String BRACELET_DEVICES_DISCONNECT = "bracelet_deceive_disconnect";

    public BleBraceletPresenter(Context activity, IView view) {
        super(activity, view);
    }

    @Override
    public void syncHandlerUIMsg(Message msg) {
    }

    @Override
    public void onPresenterDestroy() {

    }

    @Override
    public void responseResultUI(SyncNetResponse response) {
    }

    @Override
    public Object sendMsgPresenter(Message msg) {

        // The code is read before the empty switch, so a message missing "ui to presenter" still
        // throws NullPointerException here.
        String reqCode = msg.getData().getString("ui to presenter");
        switch (reqCode) {

        }
        return null;

    }

    private void startScan() {
    }

}
