/*
 * Public-field holder for a charge-record reply: status, message, count and a list.
 */
package com.dalsavel.tsm.pds.citybus.struct;

import com.dalsavel.tsm.pds.citybus.ui.ChargeRecoed;

import java.util.ArrayList;

public class Struct_ChargeRecord {
    public String respStatus;    //响应码
    public String respMsg;  //响应内容
    /**
     * Kept as text; nothing here parses it.
     */
    public String totalNum;  //总数量
    public ArrayList<ChargeRecoed> chargelist;
}
