package com.synenor.metrolpay.pci.metrol.model;

import java.util.ArrayList;

/**
 * 当前用户：客户号、手机号、云账户及余额、公交卡、绑定的银行卡
 */
public class UserInfo {
    private String customerId;
    private String phonenum;
    private String accountNo;
    private String balance;
    private String areaCode = "86";
    private CardDetail gzCard;
    private ArrayList<BankInfo> bindcards = new ArrayList<BankInfo>();

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getPhonenum() {
        return phonenum;
    }

    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public CardDetail getGzCard() {
        return gzCard;
    }

    public void setGzCard(CardDetail gzCard) {
        this.gzCard = gzCard;
    }

    public void setBindcardnos(ArrayList<BankInfo> bindcards) {
        this.bindcards = bindcards;
    }

    public ArrayList<BankInfo> getBindcards() {
        return bindcards;
    }
}
