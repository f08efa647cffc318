/*
 * Holds a reply's status, message and serial string; no behaviour.
 */
package com.dalsavel.tsm.pds.citybus.struct;

public class Struck_CardMake {
    public String respStatus;
    public String respMsg;
    public String serial;
}
