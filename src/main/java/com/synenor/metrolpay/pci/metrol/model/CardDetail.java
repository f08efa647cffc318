package com.synenor.metrolpay.pci.metrol.model;

/**
 * pay_action_000005 返回的一条绑定账户：accountType null 账户（recType "03"），"10"/"30"/"03" 银行卡，
 * "24" 公交卡（recType "02"）或云码账户（recType "21"）
 */
public class CardDetail {
    private String accountType;
    private String recType;
    private String accountNo;
    private String userName;
    private String totalBalance;
    private String bankName;
    private String mainCardFlag;
    private String bankcardSerialNo;

    public String getAccountType() {
        return accountType;
    }

    public String getRecType() {
        return recType;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public String getUserName() {
        return userName;
    }

    public String getTotalBalance() {
        return totalBalance;
    }

    public String getBankName() {
        return bankName;
    }

    public String getMainCardFlag() {
        return mainCardFlag;
    }

    public String getBankcardSerialNo() {
        return bankcardSerialNo;
    }
}
