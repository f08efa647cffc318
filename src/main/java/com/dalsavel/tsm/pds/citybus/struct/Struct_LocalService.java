/*
 * Holds a request code, reply status, message and serial as public strings.
 */
package com.dalsavel.tsm.pds.citybus.struct;

public class Struct_LocalService {

    public String reqCode;
	public String respStatus;
	public String respMsg;
	public String serial;
}
