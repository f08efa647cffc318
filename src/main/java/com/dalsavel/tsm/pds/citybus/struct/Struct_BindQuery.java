/*
 * Public-field holder for a reply's status, message, count and card records.
 */
package com.dalsavel.tsm.pds.citybus.struct;

import com.dalsavel.tsm.pds.citybus.ui.CardRecord;

import java.util.ArrayList;

public class Struct_BindQuery {
    public String respStatus;    //响应代码
    public String respMsg;  //响应内容
    public String totalNum;  //总数量
    /**
     * Stays null until a caller assigns it.
     */
    public ArrayList<CardRecord> cardRecordlist;
}
