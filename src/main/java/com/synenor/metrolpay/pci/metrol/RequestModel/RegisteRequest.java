package com.synenor.metrolpay.pci.metrol.RequestModel;

/**
 * 注册 pay_action_000002
 */
public class RegisteRequest extends JsonRequestModel {
    public String mobileNo;
    public String userId;
    public String userName;
    public String appCode;
    public String appName;
    public String areaCode;
    public String password;
}
