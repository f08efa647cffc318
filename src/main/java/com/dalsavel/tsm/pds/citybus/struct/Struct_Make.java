/*
 * Plain holder for a response's message and status strings, with no behaviour.
 */
package com.dalsavel.tsm.pds.citybus.struct;

public class Struct_Make {
    public String respMsg;
    public String respStatus;
}
