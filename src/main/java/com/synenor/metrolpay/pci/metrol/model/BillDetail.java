package com.synenor.metrolpay.pci.metrol.model;

import java.io.Serializable;

/**
 * 一条账单：云卡交易记录（SDK 服务端 result_list）或云码交易（pay_action_000007）
 */
public class BillDetail implements Serializable {
    private static final long serialVersionUID = 1L;
    private String TRANS_AMOUNT;
    private String TRADE_DATETIME;
    private String TRADE_TYPE;
    private String TRADE_NO;
    private String CARD_ID;
    private String STATE;
    private String TRANSFER_MSG;
    private String rideTime;
    private String rechargeFlag;

    public String getTRANS_AMOUNT() {
        return TRANS_AMOUNT;
    }

    public void setTRANS_AMOUNT(String TRANS_AMOUNT) {
        this.TRANS_AMOUNT = TRANS_AMOUNT;
    }

    public String getTRADE_DATETIME() {
        return TRADE_DATETIME;
    }

    public void setTRADE_DATETIME(String TRADE_DATETIME) {
        this.TRADE_DATETIME = TRADE_DATETIME;
    }

    public String getTRADE_TYPE() {
        return TRADE_TYPE;
    }

    public void setTRADE_TYPE(String TRADE_TYPE) {
        this.TRADE_TYPE = TRADE_TYPE;
    }

    public String getTRADE_NO() {
        return TRADE_NO;
    }

    public void setTRADE_NO(String TRADE_NO) {
        this.TRADE_NO = TRADE_NO;
    }

    public void setCARD_ID(String CARD_ID) {
        this.CARD_ID = CARD_ID;
    }

    public String getSTATE() {
        return STATE;
    }

    public void setSTATE(String STATE) {
        this.STATE = STATE;
    }

    public String getTRANSFER_MSG() {
        return TRANSFER_MSG;
    }

    public void setTRANSFER_MSG(String TRANSFER_MSG) {
        this.TRANSFER_MSG = TRANSFER_MSG;
    }

    public String getRideTime() {
        return rideTime;
    }

    public void setRideTime(String rideTime) {
        this.rideTime = rideTime;
    }

    public void setRechargeFlag(String rechargeFlag) {
        this.rechargeFlag = rechargeFlag;
    }
}
