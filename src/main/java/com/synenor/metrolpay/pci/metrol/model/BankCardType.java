package com.synenor.metrolpay.pci.metrol.model;

/**
 * 银行卡类型：bankWay "0" 储蓄卡，其他信用卡
 */
public class BankCardType {
    private String bankName;
    private String bankWay;
    private String bankNo;

    public String getBankName() {
        return bankName;
    }

    public String getBankWay() {
        return bankWay;
    }

    public String getBankNo() {
        return bankNo;
    }
}
