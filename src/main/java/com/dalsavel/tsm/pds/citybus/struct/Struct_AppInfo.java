/*
 * Holds a reply with service phone number and app version strings.
 */
package com.dalsavel.tsm.pds.citybus.struct;

public class Struct_AppInfo {

    public String reqCode;
    public String respStatus;
    public String respMsg;
    public String servicePhone;
    public String appVersion;
}
