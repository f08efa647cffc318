/*
 * Runs one SyncNetRequest synchronously on the calling thread and returns a SyncNetResponse with
 * the request id, spare code, body text or null, and a status code. Each performRequest creates a
 * fresh NetErrorCode, passes it through createHttpRequest to the GET, POST, SOAP or HTTPS sender
 * chosen by the request's method, and then copies the code the sender left into the response. The
 * senders store either the HTTP status or a failure code: 1 socket timeout, 2 connect timeout, 3
 * unknown host, 4 protocol error, 5 other I/O error, 6 anything else.
 */
package com.android.citylink.syncnetwork.network;

import com.android.citylink.syncnetwork.https.AsyncTaskHttps;
import com.android.citylink.syncnetwork.soap.HttpTransportSE;
import com.android.citylink.syncnetwork.utilstool.NetErrorCode;
import com.android.citylink.syncnetwork.utilstool.NetLog;
import com.dalsavel.tsm.pds.citybus.ServerSetting;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class INetWorkImpl implements INetWork {

	/**
	 * Holds the status of the latest GET or POST made through this instance. It is shared by all
	 * calls, so with concurrent callers it holds whichever reply came last.
	 */
	private int mHttpStatusCode;

	public SyncNetResponse performRequest(
			SyncNetRequest<?> mSyncNetRequest,
			List<NameValuePair> mNameValuePairs) {
		NetErrorCode errorcode = new NetErrorCode();
		// createHttpRequest runs as a constructor argument, so the error code is final before it
		// is copied in on the next line.
		SyncNetResponse response = new SyncNetResponse(
				mSyncNetRequest.getRequestId(),
				mSyncNetRequest.getSpareCode(), createHttpRequest(
						mSyncNetRequest, mNameValuePairs, null, errorcode));
		response.setmStatusCode(errorcode.getmError());
		return response;
	}

	@Override
	public SyncNetResponse performRequest(SyncNetRequest<?> mSyncNetRequest,
			String mJsonParm) {
		NetErrorCode errorcode = new NetErrorCode();
		// Same as the pair version, but the pairs are null, so the POST and HTTPS senders fall
		// back to the JSON string.
		SyncNetResponse response = new SyncNetResponse(
				mSyncNetRequest.getRequestId(),
				mSyncNetRequest.getSpareCode(), createHttpRequest(
						mSyncNetRequest, null, mJsonParm, errorcode));
		response.setmStatusCode(errorcode.getmError());
		return response;
	}

	private String createHttpRequest(SyncNetRequest<?> mSyncNetRequest,
			List<NameValuePair> mNameValuePairs, String mJsonParm,NetErrorCode netErrorCode) {
		String resultPost = null;
		// Only GET, POST, SOAP and HTTPS are handled; any other method value throws
		// IllegalStateException, and nothing here catches it.
		switch (mSyncNetRequest.getmMethods()) {
		case SyncNetRequest.Method.GET:
			resultPost = HttpClientGetNetConnect(mSyncNetRequest,netErrorCode);
			NetLog.logI("get - " + resultPost);
			break;
		case SyncNetRequest.Method.POST:
			resultPost = HttpClientNetConnect(mSyncNetRequest,
					mNameValuePairs, mJsonParm, netErrorCode);
			NetLog.logI("post - " + resultPost);
			break;
		case SyncNetRequest.Method.SOAP:
			resultPost = excuteSoapWebService(mSyncNetRequest,
					mNameValuePairs,netErrorCode);
			NetLog.logI("soap - " + resultPost);
			break;
		case SyncNetRequest.Method.HTTPS:
			// A new AsyncTaskHttps is built for each request with no key store. HTTPS therefore
			// goes through sendHttpsPack and the platform's default trust, with that class's
			// default of one extra attempt.
			AsyncTaskHttps asynchttps = new AsyncTaskHttps(netErrorCode);
			resultPost = asynchttps.sendHttpsPack(mSyncNetRequest, mNameValuePairs, mJsonParm);
			NetLog.logI("https - " + resultPost);
			break;
		default:
			throw new IllegalStateException("Unknown request method.");
		}
		return resultPost;
	}

	/**
	 * Each call builds a new client with the SyncNetRequest timeouts, HTTP/1.1 and UTF-8. Callers
	 * shut it down in finally, so no connection is kept between requests.
	 */
	private HttpClient getHttpClient() {
		BasicHttpParams tempHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(tempHttpParams, SyncNetRequest.CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(tempHttpParams, SyncNetRequest.TIME_OUT);
		HttpProtocolParams.setVersion(tempHttpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(tempHttpParams, HTTP.UTF_8);
		HttpClient httpClient = new DefaultHttpClient(tempHttpParams);
		return httpClient;
	}

	private String HttpClientNetConnect(SyncNetRequest<?> mSyncNetRequest,
			List<NameValuePair> mNameValuePairs, String mJsonParm,NetErrorCode netErrorCode) {
		HttpPost httpRequest = new HttpPost(ServerSetting.apply(mSyncNetRequest.getmUrl()));
		HttpClient httpClient = getHttpClient();
		try {
			// Pairs take precedence over JSON. Unlike the HTTPS sender, an empty JSON string still
			// becomes an empty UTF-8 entity; only null sends no entity.
			if(mNameValuePairs != null){
				for(NameValuePair nameval : mNameValuePairs){
					NetLog.logI("netwrok params-"+nameval.getValue()+"="+nameval.getName());
				}
				httpRequest.setEntity(new UrlEncodedFormEntity(mNameValuePairs, HTTP.UTF_8));
			}else if(mJsonParm !=null){
				NetLog.logI("netwrok params-"+ mJsonParm);
				httpRequest.setEntity(new StringEntity(mJsonParm, HTTP.UTF_8));
			}else{
				NetLog.logI("netwrok params http - request params is null");
			}
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			mHttpStatusCode = httpResponse.getStatusLine().getStatusCode();
			// The status is stored for every reply, but the body is read only for 200. Any other
			// status returns null and leaves that status in netErrorCode.
			netErrorCode.setmError(mHttpStatusCode);
			if (mHttpStatusCode == HttpStatus.SC_OK) {
				// 获取返回的数
				String result = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
				return result;
			}
		}catch(SocketTimeoutException e){
			netErrorCode.setmError(1);
			e.printStackTrace();
		}catch(ConnectTimeoutException e){
			netErrorCode.setmError(2);
			e.printStackTrace();
		}catch(UnknownHostException e){
			netErrorCode.setmError(3);
			e.printStackTrace();
		}catch(ClientProtocolException e){
			netErrorCode.setmError(4);
			e.printStackTrace();
		}catch(IOException e){
			netErrorCode.setmError(5);
			e.printStackTrace();
		}
		catch (Exception e) {
			netErrorCode.setmError(6);
			e.printStackTrace();
		} finally {
			// Runs after the return inside try and after every catch, so the client is shut down
			// on every path.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	private String HttpClientGetNetConnect(SyncNetRequest<?> mSyncNetRequest,NetErrorCode netErrorCode) {
		HttpGet httpRequest = new HttpGet(ServerSetting.apply(mSyncNetRequest.getmUrl()));
		HttpClient httpClient = getHttpClient();
		try {
			// A GET carries no body; this header is the only one set before execution.
			httpRequest.setHeader("Content-Type", "text/xml/html; charset=utf-8");
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// 取得返回的状
			mHttpStatusCode = httpResponse.getStatusLine().getStatusCode();
			netErrorCode.setmError(mHttpStatusCode);
			if (mHttpStatusCode == HttpStatus.SC_OK) {
				// 获取返回的数
				String result = EntityUtils.toString(httpResponse.getEntity(),HTTP.UTF_8);
				return result;
			}
		}catch(SocketTimeoutException e){
			netErrorCode.setmError(1);
			e.printStackTrace();
		}catch(ConnectTimeoutException e){
			netErrorCode.setmError(2);
			e.printStackTrace();
		}catch(UnknownHostException e){
			netErrorCode.setmError(3);
			e.printStackTrace();
		}catch(ClientProtocolException e){
			netErrorCode.setmError(4);
			e.printStackTrace();
		}catch(IOException e){
			netErrorCode.setmError(5);
			e.printStackTrace();
		}
		catch (Exception e) {
			netErrorCode.setmError(6);
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	public int getmHttpStatusCode() {
		return mHttpStatusCode;
	}

	public void setmHttpStatusCode(int mHttpStatusCode) {
		this.mHttpStatusCode = mHttpStatusCode;
	}

	private String excuteSoapWebService(SyncNetRequest<?> mSyncNetRequest,
			List<NameValuePair> mNameValuePairs, NetErrorCode netErrorCode) {
		String result = null;
		SoapObject request = new SoapObject(mSyncNetRequest.getmNameSpace(),
				mSyncNetRequest.getmSoapMehtod());
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.encodingStyle = HTTP.UTF_8;
	
		// Each pair becomes a property of the SOAP body in list order; with null pairs the call
		// carries no properties.
		if(mNameValuePairs != null){
			for (NameValuePair value : mNameValuePairs) {
				request.addProperty(value.getName(), value.getValue());
				NetLog.logI(value.getName()+":"+value.getValue());
			}
		}else{
			NetLog.logI("netwrok params soap - request params is null");
		}
		envelope.dotNet = mSyncNetRequest.isMdotNet();
		envelope.bodyOut = request;
		envelope.setOutputSoapObject(request);
		// Unlike GET and POST, the URL is used as given, without ServerSetting.apply, and 10000 is
		// passed to the transport as its timeout.
		HttpTransportSE androidTransport = new HttpTransportSE(
				mSyncNetRequest.getmUrl(), 10000);
		
		try {
			// The SOAP action is the namespace and the method name joined with nothing between
			// them.
			androidTransport.callHttpClient(mSyncNetRequest.getmNameSpace()+ mSyncNetRequest.getmSoapMehtod(), envelope);
			// 接收服务器返回的数据
			Object response = envelope.getResponse();
			// A null response leaves result null. On success no code is written, so the response
			// carries whatever value NetErrorCode started with.
			if (response != null) {
				result = response.toString();
			}
		} catch (SocketTimeoutException e) {
			netErrorCode.setmError(1);
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			netErrorCode.setmError(2);
			e.printStackTrace();
		} catch (UnknownHostException e) {
			netErrorCode.setmError(3);
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			netErrorCode.setmError(4);
			e.printStackTrace();
		} catch (IOException e) {
			netErrorCode.setmError(5);
			e.printStackTrace();
		} catch (Exception e) {
			netErrorCode.setmError(6);
			e.printStackTrace();
		}
		return result;
	}

}
