/*
 * Plain holder for an ID number, a name, a status code and a status description.
 */
package com.dalsavel.tsm.pds.citybus.struct;

public class Struct_PersonalInfo {

    public String idNo;
    public String statusCode;
    public String statusDescription;
    public String name;
}
