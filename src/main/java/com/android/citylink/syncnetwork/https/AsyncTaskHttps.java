/*
 * Sends one POST to a URL rewritten by ServerSetting.apply and returns the response body as a
 * UTF-8 string, or null when no attempt succeeds. sendHttpsPack goes through sendAndRecv, which
 * checks https servers against the platform's default trust. sendHttpsTrustPack goes through
 * sendAndRecvByTrustHttps, which uses the asset certificate held in keyStore as its trust store.
 * Both loops share mSendRecvRetry, read bodies through readResponse, and write the HTTP status or
 * code 6 into the optional NetErrorCode.
 */
package com.android.citylink.syncnetwork.https;

import android.content.Context;

import com.android.citylink.syncnetwork.network.SyncNetRequest;
import com.android.citylink.syncnetwork.utilstool.NetErrorCode;
import com.android.citylink.syncnetwork.utilstool.NetLog;
import com.dalsavel.tsm.pds.citybus.ServerSetting;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class AsyncTaskHttps {
	/**
	 * Counts extra attempts after the first: with the default 1 a failing call is tried twice, and
	 * 0 means a single attempt.
	 */
	private int mSendRecvRetry = 1;
	private boolean mRunning = false;
	private NetErrorCode mNetErrorCode = null;
	/**
	 * Null until initHttpsKeyStore succeeds; only the Context constructor or checkHttpsKeyStore
	 * fill it.
	 */
	private KeyStore keyStore = null;

	public AsyncTaskHttps(Context ct, String assetcertname) {
		checkHttpsKeyStore(ct, assetcertname);
	}
	public AsyncTaskHttps(NetErrorCode netErrorCode) {
		mNetErrorCode = netErrorCode;
	}

	/**
	 * Only the retry count is stored; the connect and read timeouts always come from
	 * SyncNetRequest constants.
	 */
	public void setHttpsTimeOut(int iTimeOut, int iRetry) {
		mSendRecvRetry = iRetry;
	}

	public void checkHttpsKeyStore(Context ct, String assetcertname) {
		// Loads at most once per instance, so once a key store exists, a later call with another
		// asset name changes nothing.
		if (keyStore == null) {
			initHttpsKeyStore(ct, assetcertname);
		}
	}

	public String sendHttpsPack(SyncNetRequest<?> mSyncNetRequest,
			List<NameValuePair> mNameValuePairs, String mJsonParm) {
		return sendAndRecv(ServerSetting.apply(mSyncNetRequest.getmUrl()), mJsonParm, mNameValuePairs);
	}

	public String sendHttpsTrustPack(SyncNetRequest<?> mSyncNetRequest,
			List<NameValuePair> mNameValuePairs, String mJsonParm) {
		return sendAndRecvByTrustHttps(ServerSetting.apply(mSyncNetRequest.getmUrl()), mNameValuePairs, mJsonParm);
	}

	private HttpParams createHttpParams() {
		/*
		 * 这一部分的代码可以用于设置Sokcet行为 理论上这些参数就是下发给Sokcet的 这里设置的是
		 * 链接超时和等待响应超时
		 */
		final HttpParams httpParams = new BasicHttpParams(); // new一个对象
		HttpConnectionParams.setConnectionTimeout(httpParams, SyncNetRequest.CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SyncNetRequest.TIME_OUT);
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);

		return httpParams;
	}

	private ClientConnectionManager createClientConnectionManager(final HttpParams httpParams)throws Exception {
		// The default factory checks servers against the platform's trusted authorities, not
		// against keyStore.
		SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", sf, 443));
		// The caller shuts this manager down after each attempt, so connections are not reused
		// across attempts.
		ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, registry);
		return ccm;
	}

	private void initHttpsKeyStore(Context ct, String assetcertname) {
		try {
			// Reads one X.509 certificate from the app assets; the finally block closes the stream
			// even when parsing fails.
			InputStream ins = ct.getResources().getAssets().open(assetcertname);
			Certificate cer;
			try {
				CertificateFactory cerFactory = CertificateFactory.getInstance("X.509");
				cer = cerFactory.generateCertificate(ins);
			} finally {
				ins.close();
			}
			
			// Creates an empty PKCS12 store from the BC provider and adds the certificate as a
			// trusted entry under the alias "trust". Any failure is only printed and leaves
			// keyStore null.
			keyStore = KeyStore.getInstance("PKCS12", "BC");
			keyStore.load(null, null);
			keyStore.setCertificateEntry("trust", cer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String readResponse(HttpResponse httpResponse) throws Exception {
		String sRecv = null;
		if (httpResponse != null) {
			HttpEntity he = httpResponse.getEntity();
			if (he != null) {
				int iContentLength = (int) he.getContentLength();
				// Content-Length is -1 when unknown. In that case the buffer starts at 64 KB and
				// doubles each time it fills: 64 KB, then 128 KB, then 256 KB.
				int iBuffer = iContentLength > 0 ? iContentLength : 64 * 1024;
				InputStream is = he.getContent();
				byte[] szBuffer = new byte[iBuffer];
				int iOff = 0;
				while (true) {
					if (iOff == iBuffer) {
						iBuffer *= 2;
						szBuffer = Arrays.copyOf(szBuffer, iBuffer);
					}
					int iRecv = is.read(szBuffer, iOff, iBuffer - iOff);
					if (iRecv > 0) {
						iOff += iRecv;
					}

					// Stops when read returns no more data or the declared length is reached. For
					// example, with a length of 100 the buffer is exactly 100 bytes and the loop
					// ends when iOff reaches 100.
					if ((iRecv <= 0) || ((iOff >= iContentLength) && (iContentLength != -1))) {
						break;
					}
				}
				is.close();
				// Text is returned only for a complete body. A body shorter than its declared
				// length, an empty body, or a declared length of 0 all give null, which the send
				// loops treat as a failed attempt.
				if ((iOff > 0) && ((iOff == iContentLength) || (iContentLength == -1))) {
					sRecv = new String(szBuffer, 0, iOff, HTTP.UTF_8);
				}
			}
		}
		return sRecv;
	}

	private String sendAndRecv(String sUrl, String sSend,
			List<NameValuePair> nameValues) {
		mRunning = true;
		int iRetry = mSendRecvRetry;
		String sRecv = null;
		HttpParams httpParams = createHttpParams();
		while (true) {
			HttpClient hc = null;
			try {
				HttpPost httpRequest = new HttpPost(sUrl);
				// Form pairs take precedence over the raw body. The raw body is sent only when
				// non-empty and is encoded with the platform default charset; with neither, the
				// POST carries no entity.
				if(nameValues != null){
					for(NameValuePair nameval : nameValues){
						NetLog.logI("netwrok params-"+nameval.getValue()+"="+nameval.getName());
					}
					httpRequest.setEntity(new UrlEncodedFormEntity(nameValues, HTTP.UTF_8));
				}else if(sSend !=null && sSend.length() > 0){
					NetLog.logI("netwrok params-"+sSend);
					httpRequest.setEntity(new ByteArrayEntity(sSend.getBytes()));
				}else{
					NetLog.logI("netwrok params https - request params is null");
				}
				
				// Only URLs starting with "https" get the explicit scheme registry; other URLs use
				// a client with default schemes.
				if (sUrl.startsWith("https")) {
					ClientConnectionManager ccm = createClientConnectionManager(httpParams);
					hc = new DefaultHttpClient(ccm, httpParams);
				} else {
					hc = new DefaultHttpClient(httpParams);
				}

				HttpResponse httpResponse = hc.execute(httpRequest);
				if (httpResponse != null) {
					// readResponse never checks the status, so a body from an error status is
					// returned like any other; the caller must look at NetErrorCode.
					if (mNetErrorCode != null) {
						mNetErrorCode.setmError(httpResponse.getStatusLine().getStatusCode());
					}
					sRecv = readResponse(httpResponse);
					if (sRecv != null) {
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (mNetErrorCode != null) {
					// Any exception during the attempt stores code 6, overwriting a status already
					// set in the same attempt.
					mNetErrorCode.setmError(6);
				}
			} finally {
				if (hc != null) {
					hc.getConnectionManager().shutdown();
				}
			}
			
			// Uses a post-decrement. With mSendRecvRetry 1 the check first sees 1 and continues
			// (leaving 0), then sees 0 and stops, giving two attempts; a success breaks out
			// earlier.
			if (iRetry-- <= 0) {
				break;
			}
		}
		mRunning = false;
		return sRecv;
	}

	private String sendAndRecvByTrustHttps(String sUrl,List<NameValuePair> nameValues, String sbody) {
		String sRecv = null;
		    mRunning = true;
		    int iRetry = mSendRecvRetry;
		    final BasicHttpParams httpParams = new BasicHttpParams();
	        HttpConnectionParams.setConnectionTimeout(httpParams, SyncNetRequest.CONNECTION_TIMEOUT);
	        HttpConnectionParams.setSoTimeout(httpParams, SyncNetRequest.TIME_OUT);
	        // 设置我们的HttpClient支持HTTP和HTTPS两种模式
	        while (true) {
	            HttpClient mHttpClient = null;
	            try {
	            	// The socket factory takes keyStore as its trust store, so the server
	            	// certificate is checked against the single asset certificate.
	            	SSLSocketFactory socketFactory = new SSLSocketFactory(keyStore);
	                Scheme sch = new Scheme("https", socketFactory, 443);
	                mHttpClient = new DefaultHttpClient(httpParams);
	                // Registering under the name "https" replaces the client's default https
	                // scheme, while plain http keeps its default.
	                mHttpClient.getConnectionManager().getSchemeRegistry().register(sch);
	                HttpPost request = new HttpPost(sUrl);
	                
	                if(nameValues != null){
						for(NameValuePair nameval : nameValues){
							NetLog.logI("netwrok params-"+nameval.getValue()+"="+nameval.getName());
						}
						request.setEntity(new UrlEncodedFormEntity(nameValues, HTTP.UTF_8));
					}else if(sbody !=null && sbody.length() > 0){
						request.setEntity(new ByteArrayEntity(sbody.getBytes()));
					}else{
						NetLog.logI("netwrok params https - request params is null");
					}

	                HttpResponse response = mHttpClient.execute(request);
	                // The body is read before the status is stored; as in sendAndRecv, any
	                // complete body is returned whatever the status.
	                sRecv = readResponse(response);
	                if (mNetErrorCode != null) {
	                    mNetErrorCode.setmError(response.getStatusLine().getStatusCode());
	                }
	                if (sRecv != null) {
	                    break;
	                }
	            } catch (Exception e) {
	            	e.printStackTrace();
	                if (mNetErrorCode != null) {
	                    mNetErrorCode.setmError(6);
	                }
	            } finally {
	                if (mHttpClient != null) {
	                    mHttpClient.getConnectionManager().shutdown();
	                }
	            }
	            
	            if (iRetry-- <= 0) {
	            	break;
	            }
	        }
	        mRunning = false;
	        return sRecv;
	}
}
