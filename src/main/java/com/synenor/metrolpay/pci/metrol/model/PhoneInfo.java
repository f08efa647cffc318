package com.synenor.metrolpay.pci.metrol.model;

/**
 * 设备标识与机型
 */
public class PhoneInfo {
    public String DEVICEID;
    public String CC_MODEL;
}
