package com.synenor.metrolpay.pci.metrol.RequestModel;

/**
 * 银行卡充值到云账户 pay_action_000008
 */
public class VoucherRequest extends JsonRequestModel {
    public String customerId;
    public String accountNo;
    public String payAccountNo;
    public String transferAmount;
    public String actionFlag;
    public String payChannel;
}
