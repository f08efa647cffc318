package com.synenor.metrolpay.pci.metrol.RequestModel;

/**
 * 账户是否已注册 pay_action_000001
 */
public class CheckAccountRequest extends JsonRequestModel {
    public String checkType;
    public String checkValue;
}
