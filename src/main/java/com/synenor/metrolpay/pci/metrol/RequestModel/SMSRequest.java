package com.synenor.metrolpay.pci.metrol.RequestModel;

/**
 * 发送短信验证码 pay_action_000015
 */
public class SMSRequest extends JsonRequestModel {
    public String mobileNo;
    public String actionFlag;
    public String accountNo;
    public String bankName;
}
