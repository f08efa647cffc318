/*
 * Public-field holder for a refund reply: message, status, count and refund records.
 */
package com.dalsavel.tsm.pds.citybus.struct;

import com.dalsavel.tsm.pds.citybus.ui.RefundRecord;

import java.util.ArrayList;

public class Struct_TKdata {

    /**
     * Empty constructor leaves every field null until callers set it.
     */
    public Struct_TKdata(){

    }
    public String respMsg;  //响应内容
    public String respStatus;    //响应码
    public String totalNum;     //总数量
    public ArrayList<RefundRecord> tklist;
}
