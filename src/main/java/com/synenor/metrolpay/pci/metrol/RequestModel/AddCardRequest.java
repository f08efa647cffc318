package com.synenor.metrolpay.pci.metrol.RequestModel;

/**
 * 绑定银行卡 pay_action_000006
 */
public class AddCardRequest extends JsonRequestModel {
    public String actionType;
    public String bankNo;
    public String customerId;
    public String accountNo;
    public String userName;
    public String phoneNo;
    public String certType;
    public String accountType;
    public String certNo;
    public String bankName;
}
