/*
 * Checks the form of input strings: phone numbers by an exact length of 11, certificate numbers by
 * a length of 18 to 20, and amounts by ASCII digits only.
 */
package com.synenor.metrolpay.pci.metrol.Utils;

public class ParamUtil {

    public static boolean checkPhonenum(String phonenum) {
        if (phonenum.length() == 11) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean checkCertNo(String certno) {
        if (certno.length() < 18 || certno.length() > 20) {
            return false;
        } else {
            return true;

        }
    }

    public static boolean isNumber(String amount) {
        // matches needs the whole string to fit the pattern, so an empty string or "1.5" gives
        // false.
        return amount.matches("[0-9]+");
    }
}
