package com.synenor.metrolpay.pci.metrol.model;

/**
 * 绑定的银行卡
 */
public class BankInfo {
    private String bankName;
    private String bankNo;
    private String bankType;

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankNo() {
        return bankNo;
    }

    public void setBankNo(String bankNo) {
        this.bankNo = bankNo;
    }

    public void setBankType(String bankType) {
        this.bankType = bankType;
    }
}
