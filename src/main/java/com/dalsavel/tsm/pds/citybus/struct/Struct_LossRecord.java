/*
 * Plain holder for response message, status, request code and token strings.
 */
package com.dalsavel.tsm.pds.citybus.struct;

public class Struct_LossRecord {
    public String respMsg;
    public String reqCode;
    public String respStatus;
    public String token;
}
