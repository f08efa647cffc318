/*
 * Holds one top-up record as seven public String fields with getters and setters. It implements
 * Parcelable so that instances can travel inside a Bundle or an Intent. writeToParcel and the
 * Parcel constructor use the same field order, and CREATOR is the static factory Android uses to
 * rebuild instances from a Parcel.
 */
package com.dalsavel.tsm.pds.citybus.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class ChargeRecoed implements Parcelable {
    public String cardType;//卡种
    public String chargeBalance;
    public String chargeCardNum;
    public String tradeTime;
    public String serialNum;
    public String chargeResult;
    public String payOrder;



    /**
     * This leaves every field null. Parcel.writeString accepts null and readString returns it, so
     * null fields survive a round trip.
     */
    public ChargeRecoed() {
    }

    public ChargeRecoed(String cardType, String chargeBalance, String chargeCardNum, String tradeTime, String serialNum, String chargeResult, String payOrder) {
        this.cardType = cardType;
        this.chargeBalance = chargeBalance;
        this.chargeCardNum = chargeCardNum;
        this.tradeTime = tradeTime;
        this.serialNum = serialNum;
        this.chargeResult = chargeResult;
        this.payOrder = payOrder;
    }

    public String getPayOrder() {
        return payOrder;
    }

    public void setPayOrder(String payOrder) {
        this.payOrder = payOrder;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getChargeBalance() {
        return chargeBalance;
    }

    public void setChargeBalance(String chargeBalance) {
        this.chargeBalance = chargeBalance;
    }

    public String getChargeCardNum() {
        return chargeCardNum;
    }

    public void setChargeCardNum(String chargeCardNum) {
        this.chargeCardNum = chargeCardNum;
    }

    public String getTradeTime() {
        return tradeTime;
    }

    public void setTradeTime(String tradeTime) {
        this.tradeTime = tradeTime;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public String getChargeResult() {
        return chargeResult;
    }

    public void setChargeResult(String chargeResult) {
        this.chargeResult = chargeResult;
    }

    // Reads fields in the same order writeToParcel writes them
    protected ChargeRecoed(Parcel in) {
        cardType = in.readString();
        chargeBalance = in.readString();
        chargeCardNum = in.readString();
        tradeTime = in.readString();
        serialNum = in.readString();
        chargeResult = in.readString();
        payOrder = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor exactly. A new field has to be written and
        // read at the same position in both, or later fields shift.
        dest.writeString(cardType);
        dest.writeString(chargeBalance);
        dest.writeString(chargeCardNum);
        dest.writeString(tradeTime);
        dest.writeString(serialNum);
        dest.writeString(chargeResult);
        dest.writeString(payOrder);
    }

    /**
     * Android finds this factory by reflection, so it must stay public, static, final and named
     * CREATOR.
     */
    public static final Creator<ChargeRecoed> CREATOR = new Creator<ChargeRecoed>() {
        @Override
        public ChargeRecoed createFromParcel(Parcel in) {
            return new ChargeRecoed(in);
        }

        @Override
        public ChargeRecoed[] newArray(int size) {
            // This returns an array of the requested length with every slot null.
            return new ChargeRecoed[size];
        }
    };
}
