/*
 * Plain holder for response message, status and token strings.
 */
package com.dalsavel.tsm.pds.citybus.struct;

public class Struct_RegisterAccount {
    public String respMsg;
    public String respStatus;
    public String token;
}
