package com.synenor.metrolpay.pci.metrol.RequestModel;

/**
 * 解绑 pay_action_000025
 */
public class DeleteCardReq extends JsonRequestModel {
    public String accountNo;
    public String customerId;
    public String channelType;
}
