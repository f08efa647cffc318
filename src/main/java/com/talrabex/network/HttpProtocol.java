/*
 * Posts an encoded payload to the statistics server over HTTP and reports whether the server
 * answered with a 2xx status. A failed post starts one asynchronous network check, and further
 * checks are held back until a post succeeds. A successful post also caches the server's resolved
 * address and switches DataSender to its second URL.
 */
package com.talrabex.network;

import android.content.Context;
import android.os.Build;

import com.a.a.b.persistence.CodecUtil;
import com.a.a.b.persistence.GlobalConfig;
import com.a.a.b.persistence.PersistentCache;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

public final class HttpProtocol implements NetworkProtocol
{
    /**
     * Set from the protocol digit in DataSender.createProtocol and returned by getId; being
     * static, it is shared by the single instance.
     */
    static int protocolId;
    static HttpProtocol instance;
    /**
     * True while a network check may still be started for a failure.
     */
    private boolean retryEnabled;
    
    HttpProtocol() {
        super();
        this.retryEnabled = true;
        // On API levels below 8, HTTP keep-alive is turned off for the whole process through a
        // system property.
        if (Build.VERSION.SDK_INT < 8) {
            System.setProperty("http.keepAlive", "false");
        }
    }
    
    @Override
    public final SendResult send(final Context context, final String body) throws IOException {
        final SendResult sendResult = new SendResult();
        final String serverUrl = DataSender.enabled ? GlobalConfig.updateUrl : GlobalConfig.plogUrl;
        HttpURLConnection connection = null;
        try {
            final HttpURLConnection httpURLConnection = connection = CodecUtil.openConnection(serverUrl, "POST", body, "UTF-8");
            final int responseCode = httpURLConnection.getResponseCode();
            CodecUtil.logDebug("Network", "post:" + responseCode);
            boolean success = false;
            // Only 200 to 299 counts as success; for example 304 or 500 gives false, with the code
            // kept as the message.
            if (responseCode >= 200) {
                success = false;
                if (responseCode < 300) {
                    success = true;
                }
            }
            sendResult.success = success;
            sendResult.message = String.valueOf(responseCode);
            if (!sendResult.success) {
                // Run the network check only once until the next successful upload
                if (this.retryEnabled) {
                    NetworkChecker.runCheckAsync(context, serverUrl);
                    this.retryEnabled = false;
                }
            }
            else {
                DataSender.enabled = false;
                // The host is resolved on port 80 only to learn its address; no connection is
                // opened here.
                final InetSocketAddress inetSocketAddress = new InetSocketAddress(new URL(serverUrl).getHost(), 80);
                if (inetSocketAddress.getAddress() != null) {
                    PersistentCache.putString(context, "LastIP", inetSocketAddress.getAddress().getHostAddress());
                }
                this.retryEnabled = true;
            }
        }
        catch (AssertionError assertionError) {
            // An AssertionError with a cause whose message mentions getsockname failed is turned
            // into an IOException the caller can handle; any other one is rethrown.
            if (assertionError.getCause() != null && assertionError.getMessage() != null && assertionError.getMessage().contains("getsockname failed")) {
                throw new IOException(assertionError.getMessage());
            }
            throw assertionError;
        }
        catch (Exception ex) {
            // Other exceptions leave success false and store their message, which DataSender saves
            // as the error text.
            sendResult.message = ex.getMessage();
            CodecUtil.logError("QHStatAgent", "\u4e0a\u4f20\u6570\u636e\u51fa\u9519: " + body, ex);
            if (this.retryEnabled) {
                NetworkChecker.runCheckAsync(context, serverUrl);
                this.retryEnabled = false;
            }
        }
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return sendResult;
    }
    
    @Override
    public final int getId() {
        return HttpProtocol.protocolId;
    }
}
