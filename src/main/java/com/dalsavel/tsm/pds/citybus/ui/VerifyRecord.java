/*
 * Holds one verification record for display: a header, a time and an amount, all kept as
 * preformatted strings, plus an int for how it was verified and an int for the kind of record.
 * Callers build it through a constructor and read it back with the getters.
 */
package com.dalsavel.tsm.pds.citybus.ui;

public class VerifyRecord {
    private String mItem_Header;//记录的头部
    private String mItem_Time;//记录的时间
    private String mItem_Balance;//消费金额或充值金额
    private int type;//以什么方式验证:0:交通联合 1：银联（闪付或输入芯片）
    private int recordType;//记录类型：0支出或充值1，电子钱包充值2，充值冲正3，缴费

    /**
     * Leaves recordType at its default 0, which by the field's comment reads as a spending or
     * top-up record.
     */
    public VerifyRecord(String mItem_Header,String mItem_Time,String mItem_Balance,int type){
        this.mItem_Header = mItem_Header;
        this.mItem_Time = mItem_Time;
        this.mItem_Balance = mItem_Balance;
        this.type = type;
    }

    public VerifyRecord(String mItem_Header,String mItem_Time,String mItem_Balance,int type,int recordType){
        this.mItem_Header = mItem_Header;
        this.mItem_Time = mItem_Time;
        this.mItem_Balance = mItem_Balance;
        this.type = type;
        this.recordType = recordType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public VerifyRecord(String header,String time){
    }

    public String getmItem_Header() {
        return mItem_Header;
    }

    public void setmItem_Header(String mItem_Header) {
        this.mItem_Header = mItem_Header;
    }

    public String getmItem_Time() {
        return mItem_Time;
    }

    public void setmItem_Time(String mItem_Time) {
        this.mItem_Time = mItem_Time;
    }

    public String getmItem_Balance() {
        return mItem_Balance;
    }

    public void setmItem_Balance(String mItem_Balance) {
        this.mItem_Balance = mItem_Balance;
    }

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }
}
