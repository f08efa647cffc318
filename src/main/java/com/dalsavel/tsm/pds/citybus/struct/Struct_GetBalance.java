/*
 * Holds a request code, status, message and balance, all as strings.
 */
package com.dalsavel.tsm.pds.citybus.struct;

public class Struct_GetBalance {

    public String reqCode;
    public String respStatus;
    public String respMsg;
    public String balance;
}
