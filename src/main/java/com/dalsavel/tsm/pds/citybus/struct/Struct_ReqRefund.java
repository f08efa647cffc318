/*
 * Plain holder for a response's message and status strings.
 */
package com.dalsavel.tsm.pds.citybus.struct;

public class Struct_ReqRefund {

    public String respMsg;
    public String respStatus;
}
