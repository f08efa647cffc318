package com.synenor.metrolpay.pci.metrol.RequestModel;

/**
 * 退款状态查询 pay_action_000074
 */
public class RefundStatusReq extends JsonRequestModel {
    public String customerId;
    public String tranType;
    public String accountNo;
}
