package com.synenor.metrolpay.pci.metrol.RequestModel;

/**
 * 校验短信验证码 pay_action_000016
 */
public class VerifyRequest extends JsonRequestModel {
    public String mobileNo;
    public String checkCode;
}
