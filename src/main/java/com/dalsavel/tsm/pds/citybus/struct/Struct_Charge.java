/*
 * Holds a reply's status, message, serial, session id and APDU list; the strings default to empty
 * and the list to null.
 */
package com.dalsavel.tsm.pds.citybus.struct;

import java.util.ArrayList;

public class Struct_Charge {
    public String reqCode = "";

    public String respStatus = "";

    public String respMsg = "";
    public ArrayList<String> apduList = null;

    public String serial = "";

    public String sessionId = "";

}
