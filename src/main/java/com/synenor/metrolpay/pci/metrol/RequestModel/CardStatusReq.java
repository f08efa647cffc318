package com.synenor.metrolpay.pci.metrol.RequestModel;

/**
 * 云卡退卡状态查询
 */
public class CardStatusReq extends JsonRequestModel {
    public String customerId;
    public String accountNo;

    public CardStatusReq() {
        tranCode = "pay_action_card_status";
    }
}
