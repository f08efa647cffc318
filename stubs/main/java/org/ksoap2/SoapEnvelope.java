/*
 * Stand-in of ksoap2's SoapEnvelope (ksoap2-android is served by no registry): the SOAP 1.1
 * envelope with the members the network library uses.
 */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public String encodingStyle;
    /** The request's body element (a SoapObject). */
    public Object bodyOut;
    /** The reply's body element, set by parse. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
