package com.synenor.metrolpay.pci.metrol.RequestModel;

/**
 * 修改默认支付账户 pay_action_000011
 */
public class ModifyUserReq extends JsonRequestModel {
    public String actionType;
    public String tranWay;
    public String tranAccount;
    public String customerId;
}
