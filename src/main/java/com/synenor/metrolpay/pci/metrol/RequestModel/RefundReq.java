package com.synenor.metrolpay.pci.metrol.RequestModel;

/**
 * 申请退还云卡余额（元）
 */
public class RefundReq extends JsonRequestModel {
    public String actionFlag;
    public String customerId;
    public String accountNo;
    public String refundOrderId;
    public String refundTxnAmt;

    public RefundReq() {
        tranCode = "pay_action_refund";
    }
}
