package com.android.citylink.syncnetwork.soap;

import android.util.Xml;

import com.dalsavel.tsm.pds.citybus.ServerSetting;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * SOAP 1.1 over http(s) with HttpClient: posts the envelope and reads the reply into it.
 */
public class HttpTransportSE {

	private final String mUrl;
	private final int mTimeout;

	public HttpTransportSE(String url, int timeout) {
		mUrl = ServerSetting.apply(url);
		mTimeout = timeout;
	}

	public void callHttpClient(String soapAction, SoapSerializationEnvelope envelope)
			throws IOException, XmlPullParserException {
		StringWriter writer = new StringWriter();
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(writer);
		envelope.write(serializer);

		HttpPost httpRequest = new HttpPost(mUrl);
		httpRequest.setHeader("SOAPAction", "\"" + soapAction + "\"");
		StringEntity entity = new StringEntity(writer.toString(), HTTP.UTF_8);
		entity.setContentType("text/xml; charset=utf-8");
		httpRequest.setEntity(entity);

		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, mTimeout);
		HttpConnectionParams.setSoTimeout(httpParams, mTimeout);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpResponse httpResponse = httpClient.execute(httpRequest);

		InputStream is = httpResponse.getEntity().getContent();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(is, null);
			envelope.parse(parser);
		} finally {
			is.close();
			httpClient.getConnectionManager().shutdown();
		}
	}
}
