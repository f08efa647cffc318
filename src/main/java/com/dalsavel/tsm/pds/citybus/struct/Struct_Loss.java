/*
 * Plain holder for a response's status and message strings, with no behaviour.
 */
package com.dalsavel.tsm.pds.citybus.struct;

public class Struct_Loss {

    public String respMsg;
    public String respStatus;
}
