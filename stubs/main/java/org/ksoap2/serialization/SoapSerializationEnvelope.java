/*
 * Stand-in of ksoap2's SoapSerializationEnvelope (ksoap2-android is served by no registry): writes
 * the request envelope of bodyOut and reads the reply's body into bodyIn, values as plain text.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET services: the parameters are written in the method's namespace. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** The first value of the reply's body element: text as a String, else a SoapObject. */
    public Object getResponse() throws IOException {
        if (!(bodyIn instanceof SoapObject)) {
            return null;
        }
        SoapObject body = (SoapObject) bodyIn;
        if ("Fault".equals(body.getName())) {
            int i = body.names.indexOf("faultstring");
            throw new IOException("SOAP fault: " + (i < 0 ? body : body.values.get(i)));
        }
        return body.values.isEmpty() ? null : body.values.get(0);
    }

    public void write(XmlSerializer xml) throws IOException {
        SoapObject request = (SoapObject) bodyOut;
        String ns = request.getNamespace();
        xml.startDocument("UTF-8", null);
        xml.setPrefix("soap", ENV);
        xml.startTag(ENV, "Envelope");
        xml.startTag(ENV, "Body");
        xml.setPrefix(dotNet ? "" : "n0", ns);
        xml.startTag(ns, request.getName());
        for (int i = 0; i < request.names.size(); i++) {
            String pns = dotNet ? ns : "";
            xml.startTag(pns, request.names.get(i));
            xml.text(String.valueOf(request.values.get(i)));
            xml.endTag(pns, request.names.get(i));
        }
        xml.endTag(ns, request.getName());
        xml.endTag(ENV, "Body");
        xml.endTag(ENV, "Envelope");
        xml.endDocument();
    }

    /** Reads a namespace-aware parser positioned before the reply's Envelope. */
    public void parse(XmlPullParser xml) throws IOException, XmlPullParserException {
        bodyIn = null;
        while (xml.next() != XmlPullParser.END_DOCUMENT) {
            if (xml.getEventType() == XmlPullParser.START_TAG && ENV.equals(xml.getNamespace())
                    && "Body".equals(xml.getName())) {
                if (xml.nextTag() == XmlPullParser.START_TAG) {
                    bodyIn = readElement(xml);
                }
                return;
            }
        }
    }

    /** An element with child elements as a SoapObject, else its text; the parser ends on its end tag. */
    private Object readElement(XmlPullParser xml) throws IOException, XmlPullParserException {
        SoapObject element = new SoapObject(xml.getNamespace(), xml.getName());
        StringBuilder text = new StringBuilder();
        boolean children = false;
        for (int event = xml.next(); event != XmlPullParser.END_TAG; event = xml.next()) {
            if (event == XmlPullParser.START_TAG) {
                element.addProperty(xml.getName(), readElement(xml));
                children = true;
            } else if (event == XmlPullParser.TEXT) {
                text.append(xml.getText());
            }
        }
        return children ? element : text.toString();
    }
}
