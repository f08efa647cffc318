/*
 * Plain public-field holder for a response's status, message, token, user name, mobile number,
 * balance and image URL strings.
 */
package com.dalsavel.tsm.pds.citybus.struct;

public class Struct_LoginAccount {
    public String respMsg;
    public String mobileNo;
    public String token;
    public String respStatus;
    public String userName;
    public String balance;
    public String imageUrl;
}
