/*
 * Plain holder of a reply status string and a message string.
 */
package com.dalsavel.tsm.pds.citybus.struct;

public class Struct_ForgetPWDSendSms {
    public String respStatus;
    public String respMsg;
}
