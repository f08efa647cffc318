/*
 * Uploads queued statistics packages: sendNextPackage drains the local store one package at a
 * time, sendData completes each payload's header and tries every registered protocol in turn, and
 * a package is removed once it is sent. init must run first, since it fills the shared protocol
 * list and stores the application context the other methods read. State kept between calls lives
 * in the persistent cache: a per-key send count, the day of the last success, and the id and
 * message of the last failed protocol, which the next attempt attaches to its header and a success
 * clears.
 */
package com.talrabex.network;

import android.content.Context;

import com.a.a.stats.StatAgent;
import com.a.a.stats.StatAgentConfig;
import com.talmetec.agent.stats.control.ControlConfig;
import com.a.a.b.persistence.AppInfoUtils;
import com.a.a.b.persistence.CodecUtil;
import com.a.a.b.persistence.EventMarker;
import com.a.a.b.persistence.GlobalConfig;
import com.a.a.b.persistence.HeaderBuilder;
import com.a.a.b.persistence.JsonUtil;
import com.a.a.b.persistence.PersistentCache;
import com.a.a.b.persistence.PrefKey;
import com.talmetec.sdk.stats.storage.DataCenter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DataSender
{
    /**
     * Protocols in the order init built them; sendData refuses to send while this list is empty,
     * and the same shared instance can appear more than once.
     */
    private static List protocols;
    /**
     * Application context captured by init, or by fillHeader if it is still null; sendNextPackage
     * reads it for every store access.
     */
    private static Context appContext;
    /**
     * Starts true and is cleared by HttpProtocol after its first successful post, which switches
     * later posts from GlobalConfig.updateUrl to GlobalConfig.plogUrl.
     */
    public static boolean enabled;
    
    static {
        DataSender.protocols = new ArrayList();
        DataSender.enabled = true;
    }
    
    /**
     * Reads the stored send count for an app key; if reading throws, the error is logged and 1 is
     * returned so the header still gets a value.
     */
    private static long getTryCount(final Context context, final String appKey) {
        long count;
        try {
            count = GlobalConfig.getCount(context, appKey);
        }
        catch (Exception ex) {
            CodecUtil.logError("Network", "", ex);
            count = 1L;
        }
        return count;
    }
    
    /**
     * Read, add one, save; synchronized so concurrent callers in this class cannot both read the
     * same count and lose an increment.
     */
    private static synchronized void incrementTryCount(final Context context, final String appKey) {
        final long count = GlobalConfig.getCount(context, appKey) + 1L;
        CodecUtil.logDebug("Network", count + "--------------ttimes\u52a0\u4e861");
        GlobalConfig.saveCount(context, count, appKey);
    }
    
    public static void init(final Context context) {
        // Concatenation turns the configured value into text whose characters are read one by one
        // as protocol digits.
        String protocolString = "" + GlobalConfig.getReportProtocol(context);
        // Up to ten positions are tried; for example "1" yields only HttpProtocol, since position
        // 1 throws inside createProtocol and positions 2 to 9 fail the length check, while "11"
        // adds the same instance twice.
        for (int i = 0; i < 10; ++i) {
            final NetworkProtocol protocol = createProtocol(protocolString, i);
            if (protocol != null) {
                DataSender.protocols.add(protocol);
            }
        }
        CodecUtil.logDebug("Network", "\u5171\u6709" + DataSender.protocols.size() + "\u4e2a\u534f\u8bae");
        // Keeps the application context, not the caller's, in the shared field.
        DataSender.appContext = context.getApplicationContext();
    }
    
    // Each digit of the protocol string selects a protocol implementation.
    private static NetworkProtocol createProtocol(final String protocolString, final int index) {
        NetworkProtocol instance = null;
        // A position equal to the length passes this check but throws in substring; that
        // exception, like one for a non-digit, is swallowed and gives null.
        if (protocolString != null && protocolString.length() >= index) {
            try {
                final int protocolNumber = Integer.parseInt(protocolString.substring(index, index + 1));
                // Only digit 1 is mapped; any other digit returns null and init skips it.
                switch (protocolNumber) {
                    case 1: {
                        // The digit becomes the id HttpProtocol reports, and one instance is
                        // shared by every position that names it.
                        HttpProtocol.protocolId = protocolNumber;
                        if (HttpProtocol.instance == null) {
                            HttpProtocol.instance = new HttpProtocol();
                        }
                        instance = HttpProtocol.instance;
                        break;
                    }
                }
            }
            catch (Exception ex) {}
        }
        return instance;
    }
    
    /**
     * Makes sure the payload has a header and fills in send-related fields, mutating and returning
     * the same object; a failure stops the filling, may report the stack trace, and still returns
     * the payload.
     */
    private static JSONObject fillHeader(final Context context, final JSONObject jsonObject) {
        JSONObject appHeader = null;
        if (context != null && jsonObject != null) {
            try {
                String appKey = CodecUtil.getAppKey(context);
                final boolean has = jsonObject.has("exception");
                JSONObject existingHeader;
                if (jsonObject.has("header")) {
                    existingHeader = jsonObject.getJSONObject("header");
                }
                else {
                    existingHeader = null;
                }
                // An app key already in the header wins over the one derived from the context.
                if (existingHeader != null && existingHeader.has("k")) {
                    appKey = existingHeader.getString("k");
                }
                final String s = appKey;
                // A new header is built when none exists and marked with noH=1; an existing one is
                // only refreshed when the payload carries an exception entry.
                if (existingHeader == null) {
                    appHeader = HeaderBuilder.createHeader(context, s, has);
                    JsonUtil.put(appHeader, "noH", (Object) "1");
                    if (appHeader != null) {
                        jsonObject.put("header", appHeader);
                    }
                }
                else {
                    if (has) {
                        HeaderBuilder.updateHeader(context, s, existingHeader);
                    }
                }
                // From here appHeader is whichever header the payload now holds.
                if (appHeader == null) {
                    appHeader = existingHeader;
                }
                if (DataSender.appContext == null) {
                    DataSender.appContext = context.getApplicationContext();
                }
                try {
                    final String string = appHeader.getString("k");
                    // tt carries the persisted send count for the header's key, which
                    // incrementTryCount raises after each success.
                    appHeader.put("tt", getTryCount(DataSender.appContext, string));
                }
                catch (Exception ex) {
                    if (CodecUtil.isFlagSet(GlobalConfig.getFeedback(), 2)) {
                        StatAgent.reportEventAsync(DataSender.appContext, CodecUtil.getStackTraceString(ex), "dcsdk");
                    }
                    CodecUtil.logError("Network", "", ex);
                }
                if (CodecUtil.isFlagSet(GlobalConfig.getFeedback(), 0)) {
                    // LIP is the address HttpProtocol cached after its last successful post.
                    JsonUtil.put(appHeader, "LIP", (Object) PersistentCache.getString(DataSender.appContext, "LastIP"));
                }
                // When limit item 12 is configured, the current terminate record is appended to
                // the terminate array unless a record with the same session, compared
                // case-insensitively, is already there.
                final boolean limited = GlobalConfig.getLimitItems(DataSender.appContext).contains(12);
                if (limited) {
                    final JSONObject currentTerminate = AppInfoUtils.getCurrentTerminate(DataSender.appContext);
                    if (currentTerminate != null) {
                        final JSONArray terminates = JsonUtil.getArray(jsonObject, "terminate");
                        int found = 0;
                        for (int i = 0; i < terminates.length(); ++i) {
                            if (terminates.getJSONObject(i).getString("session").equalsIgnoreCase(currentTerminate.getString("session"))) {
                                found = 1;
                                break;
                            }
                        }
                        if (found == 0) {
                            terminates.put((Object)currentTerminate);
                        }
                        // sn is rewritten only if the header already has it, and is set to the
                        // array length after the append; for example two stored records plus the
                        // new one give 3.
                        if (appHeader.has("sn")) {
                            appHeader.put("sn", terminates.length());
                        }
                    }
                    else {
                        CodecUtil.logDebug("QHStatAgent", "currentTerminate is null");
                    }
                }
            }
            catch (Exception ex2) {
                if (CodecUtil.isFlagSet(GlobalConfig.getFeedback(), 2)) {
                    StatAgent.reportEventAsync(DataSender.appContext, CodecUtil.getStackTraceString(ex2), "dcsdk");
                }
            }
        }
        return jsonObject;
    }
    
    /**
     * Sends one payload through the protocols in list order and returns true at the first success;
     * returns false when no protocol is registered, when all fail, or on any caught exception or
     * listed error. Being synchronized, only one upload runs at a time.
     */
    private static synchronized boolean sendData(final Context context, final JSONObject jsonObject) {
        if (DataSender.protocols.size() == 0) {
            CodecUtil.logWarn("Network", "\u7f51\u7edc\u63a5\u53e3\u5c1a\u672a\u521d\u59cb\u5316\uff01");
            return false;
        }
        try {
            // A control-config refresh failure is logged but does not stop the send.
            ControlConfig.updateControl(DataSender.appContext);
        }
        catch (Exception ex) {
            CodecUtil.logError("Network", "", ex);
        }
        try {
            final JSONObject fillHeader = fillHeader(context, jsonObject);
            boolean sent = false;
            for (final Object item : DataSender.protocols) {
                final NetworkProtocol networkProtocol = (NetworkProtocol) item;
                if (networkProtocol != null) {
                    CodecUtil.logDebug("Network", "NetworkId:" + networkProtocol.getId());
                    boolean success = false;
                    try {
                        // A stored id above zero means the previous attempt failed; its id and
                        // error text go into the header as pp and er.
                        final long lastFailedId = PersistentCache.getLong(context, "Network_PP", 0L);
                        if (lastFailedId > 0L) {
                            JsonUtil.putChild(fillHeader, "header", "pp", lastFailedId);
                            String replace;
                            final String s = replace = PersistentCache.getString(context, "Network_ER");
                            if (s != null) {
                                // Swap JSON delimiters for full-width characters so the error text stays a plain value
                                replace = s.replace(":", "\uff1a").replace("\"", "\u201c").replace(",", "\uff0c").replace("[", "\u3010").replace("]", "\u3011");
                            }
                            JsonUtil.putChild(fillHeader, "header", "er", replace);
                        }
                        final String string = fillHeader.toString();
                        CodecUtil.logDebug("sendData", string);
                        // The whole JSON text is encoded into a single form field named content,
                        // alongside p=sdk.
                        final String content = "p=sdk&content=" + CodecUtil.encode(string);
                        CodecUtil.logDebug("sendData", content);
                        final SendResult send = networkProtocol.send(context, content);
                        CodecUtil.logDebug("Network", send.success + "-----------");
                        success = send.success;
                        // The failing protocol's id and message are persisted so the next attempt
                        // can attach them.
                        if (!success) {
                            PersistentCache.putLong(context, "Network_PP", (long) networkProtocol.getId());
                            PersistentCache.putString(context, "Network_ER", send.message);
                        }
                    }
                    catch (Exception ex) {
                        // A failing protocol falls through to the next one
                    }
                    if (success) {
                        try {
                            final Context current = DataSender.appContext;
                            final String key = PrefKey.LastSendDate.name();
                            // Field 6 of Calendar is DAY_OF_YEAR, so only the day number, 1 to
                            // 366, is stored, not the year.
                            final long day = Calendar.getInstance().get(6);
                            CodecUtil.logDebug("TimeCache", "setCurrentDate:" + key + "," + day);
                            PersistentCache.putLong(current, key, day);
                            // The key is read back from the filled header, so it matches the key
                            // whose count was sent as tt.
                            final String appKey = JsonUtil.getString(fillHeader.getJSONObject("header"), "k", "");
                            CodecUtil.logDebug("Network", "\u89e3\u6790\u5904\u6765\u7684header\u91cc\u7684appkey----------" + appKey);
                            incrementTryCount(context, appKey);
                            // Clearing both keys stops the next payload from carrying this failure
                            // record.
                            PersistentCache.remove(context, "Network_PP");
                            PersistentCache.remove(context, "Network_ER");
                            EventMarker.put(context, "LastVersion", (Object) GlobalConfig.getAppVersion());
                            return true;
                        }
                        catch (Exception ex) {
                            // Once the send succeeded, a failure in this bookkeeping is only
                            // logged and the method still reports success.
                            try {
                                CodecUtil.logDebug("Network", ex.toString());
                                return true;
                            }
                            catch (Exception ex2) {}
                        }
                        sent = true;
                    }
                }
            }
            return sent;
        }
        catch (Exception ex) {
            CodecUtil.logError("Network", "", ex);
            return false;
        }
        catch (OutOfMemoryError outOfMemoryError) {
            CodecUtil.logError("Network", "", outOfMemoryError);
            return false;
        }
        catch (InternalError internalError) {
            CodecUtil.logError("Network", "", internalError);
            return false;
        }
        catch (StackOverflowError stackOverflowError) {
            CodecUtil.logError("Network", "", stackOverflowError);
            return false;
        }
    }
    
    /**
     * Drains the local package store: empty or unparsable packages are dropped, sent packages are
     * removed, and the loop stops at an empty read or at the first package that could not be sent,
     * which stays stored for a later call.
     */
    public static void sendNextPackage() {
        CodecUtil.logDebug("Network", "get next Package");
        while (true) {
            final Context current = DataSender.appContext;
            // The store is created lazily from the saved application context, normally set by
            // init.
            if (DataCenter.instance == null) {
                DataCenter.init(current);
            }
            final byte[] bytes = DataCenter.instance.readPackage(current);
            // A zero-length read means the store is empty.
            if (bytes.length <= 0) {
                break;
            }
            JSONObject jsonObject;
            try {
                final String text = CodecUtil.bytesToString(bytes);
                if (text.equals("{}")) {
                    DataCenter.removePackage(DataSender.appContext);
                    continue;
                }
                jsonObject = new JSONObject(text);
                CodecUtil.logDebug("QHStatAgent", "FileData: " + jsonObject.toString());
            }
            catch (Exception ex) {
                CodecUtil.logDebug("QHStatAgent", CodecUtil.dumpBytes(bytes));
                CodecUtil.logError("Network", "", ex);
                DataCenter.removePackage(DataSender.appContext);
                if (CodecUtil.isFlagSet(GlobalConfig.getFeedback(), 2)) {
                    StatAgent.reportEventAsync(DataSender.appContext, CodecUtil.getStackTraceString(ex), "dcsdk");
                    continue;
                }
                continue;
            }
            try {
                final boolean sendData = sendData(DataSender.appContext, jsonObject);
                // A failed send asks the agent for immediate reporting; a success turns that off.
                StatAgent.setImmediateReport(!sendData);
                // With report type 2 configured, the package is removed even if sending failed, so
                // it is not retried.
                if (sendData || StatAgentConfig.hasReportType(2)) {
                    DataCenter.removePackage(DataSender.appContext);
                    continue;
                }
            }
            catch (Exception ex2) {
                CodecUtil.logError("Network", "Got exception while trying to submit event data: " + jsonObject.toString(), ex2);
                StatAgent.setImmediateReport(true);
            }
            break;
        }
    }
}
