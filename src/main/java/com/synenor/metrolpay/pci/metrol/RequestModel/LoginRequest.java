package com.synenor.metrolpay.pci.metrol.RequestModel;

/**
 * 登录 pay_action_000003
 */
public class LoginRequest extends JsonRequestModel {
    public String userId;
    public String password;
}
