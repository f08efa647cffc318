/*
 * Holds a reply status and message as two public strings.
 */
package com.dalsavel.tsm.pds.citybus.struct;

public class Struct_ChangeLoginPW {

    public String respStatus;
    public String respMsg;
}
