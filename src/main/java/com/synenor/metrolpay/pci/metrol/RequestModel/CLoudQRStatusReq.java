package com.synenor.metrolpay.pci.metrol.RequestModel;

/**
 * 云码交易查询 pay_action_000007
 */
public class CLoudQRStatusReq extends JsonRequestModel {
    public String customerId;
    public String orderChannel;
    public String accountNo;
    public String bsnCode;
    public String pageFlag;
    public String turnPageBeginPos;
    public String turnPageShowNum;
    public String transferStt;
    public String rechargeFlag;
}
