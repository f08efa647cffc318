/*
 * Diagnoses why an upload failed: it resolves the server host, probes TCP port 80 there and, when
 * needed, on a fixed reference host, and packs the findings into a network-status event.
 * runCheckAsync queues the work on the event executor through CheckTask, which stores the event
 * that buildCheckResult produces.
 */
package com.talrabex.network;

import android.content.Context;

import com.talmetec.agent.stats.event.EventReporter;
import com.a.a.b.persistence.CodecUtil;
import com.a.a.b.persistence.EventJson;
import com.a.a.b.persistence.GlobalConfig;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public final class NetworkChecker
{
    public static void runCheckAsync(final Context context, final String url) {
        // Checks run only when bit 5 of the feedback flags is set; otherwise failures are not
        // diagnosed.
        if (CodecUtil.isFlagSet(GlobalConfig.getFeedback(), 5)) {
            final CheckTask checkTask = new CheckTask(context, url);
            EventReporter.executor.execute(checkTask);
        }
    }
    
    // Resolves the server host and probes port 80 (and a reference host) to report the network state.
    static JSONObject buildCheckResult(final Context context, final String url) {
        JSONObject eventPayload = null;
        // Read up front so the event records this flag as 1 or 0.
        final boolean eventFlag = CodecUtil.getEventFlag(context);
        String ip = null;
        String port = null;
        String port360 = null;
        String host = null;
        try {
            final URL parsedUrl = new URL(url);
            final String urlHost = parsedUrl.getHost();
            host = urlHost;
            final InetSocketAddress inetSocketAddress = new InetSocketAddress(parsedUrl.getHost(), 80);
            String hostAddress;
            String referenceResult;
            // Resolved host: ip is its address, port is 1 if port 80 accepts a connection, and the
            // reference host is probed only when that connect fails, leaving port360 null
            // otherwise.
            if (inetSocketAddress.getAddress() != null) {
                hostAddress = inetSocketAddress.getAddress().getHostAddress();
                String portResult;
                if (checkPort(parsedUrl.getHost())) {
                    portResult = "1";
                }
                else {
                    portResult = "0";
                }
                port = portResult;
                referenceResult = null;
                if (port.equals("0")) {
                    String reachable;
                    if (checkPort("www.reachability.example")) {
                        reachable = "1";
                    }
                    else {
                        reachable = "0";
                    }
                    referenceResult = reachable;
                }
            }
            else {
                String reachable;
                if (checkPort("www.reachability.example")) {
                    reachable = "1";
                }
                else {
                    reachable = "0";
                }
                hostAddress = null;
                port = null;
                referenceResult = reachable;
            }
            port360 = referenceResult;
            host = urlHost;
            ip = hostAddress;
        }
        catch (Exception ex) {
            ip = "err";
            CodecUtil.logError("NetworkCheck", "", ex);
            String reachable;
            if (checkPort("www.reachability.example")) {
                reachable = "1";
            }
            else {
                reachable = "0";
            }
            port360 = reachable;
        }
        CodecUtil.logDebug("NetworkCheck", "\u68c0\u6d4b\u5b8c\u6210");
        try {
            // Values can be null, for example ip and port for an unresolved host, or port360 when
            // the server port answered.
            final HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("ip", ip);
            hashMap.put("host", host);
            hashMap.put("port", port);
            hashMap.put("port360", port360);
            final Context context2 = context;
            // Event builder failures are logged and give a null result, which CheckTask skips.
            eventPayload = EventJson.buildEventPayload(context2, "__DC_Network_Status__", null, hashMap, eventFlag ? 1 : 0, null, null, System.currentTimeMillis());
        }
        catch (Exception ex2) {
            CodecUtil.logError("NetworkCheck", "", ex2);
        }
        return eventPayload;
    }
    
    /**
     * Tries a TCP connect to port 80 with a 30 second timeout; any exception, including a timeout
     * or unknown host, gives false, and the socket is closed either way.
     */
    private static boolean checkPort(final String host) {
        CodecUtil.logDebug("NetworkCheck", "\u5f00\u59cb\u68c0\u6d4b\u7aef\u53e3:host=" + host + ",port=" + 80);
        final Socket socket = new Socket();
        try {
            socket.setSoTimeout(30000);
            final InetSocketAddress inetSocketAddress = new InetSocketAddress(host, 80);
            final int soTimeout = 30000;
            socket.connect(inetSocketAddress, soTimeout);
            return true;
        }
        catch (Exception ex) {
            CodecUtil.logError("NetworkCheck", "portCheck error", ex);
            return false;
        }
        finally {
            try {
                socket.close();
            }
            catch (Exception ex2) {
                CodecUtil.logError("NetworkCheck", "portCheck error", ex2);
            }
        }
    }
}
