/*
 * Builds three kinds of JSON objects: an error record with a URL-encoded stack trace, a session
 * wrapper holding a device header with type 2, and an event record with optional segmentation and
 * A/B fields. The error and session builders catch and log their failures and return whatever keys
 * were filled in before the failure. buildEventPayload instead lets JSONException reach its
 * caller.
 */
package com.a.a.b.persistence;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import com.a.a.stats.LogLevel;

@SuppressWarnings("all")
public final class EventJson {

    public static JSONObject buildErrorJson(String localerror, String crash,
                                               String activities, long current, String version) {
        JSONObject localjson = new JSONObject();
        try {
            // This put comes first, so an encoding failure leaves the returned object with no keys
            // at all.
            localjson.put("stacktrace", URLEncoder.encode(localerror, "utf-8"));
            localjson.put("time", current);
            localjson.put("level", crash);
            localjson.put("activity", activities);
            JsonUtil.put(localjson, "vn", (Object) version);
        } catch (JSONException e) {
            CodecUtil.log("JSON", "JSON", e);
        } catch (UnsupportedEncodingException e) {
            CodecUtil.log("JSON", "Unsupported", e);
        }
        return localjson;
    }

    public static JSONObject buildSessionHeader(Context context, long latesend) {
        String token = CodecUtil.getDeviceKey(context);
        JSONObject body = HeaderBuilder.buildHeader(context, token, false);
        JSONObject json = new JSONObject();
        try {
            // The "fs" timestamp goes into the device header body itself, not into the outer
            // object that wraps it.
            JsonUtil.put(body, "fs", Long.valueOf(latesend));
            json.put("header", body);
            json.put("type", 2);
        } catch (JSONException e) {
            CodecUtil.log( "JSON", "", e);
        }
        return json;
    }

    public static JSONObject buildEventPayload(Context context, String key, String id,
                                                  HashMap segmentation, int count, String ablogic, LogLevel ablv, long recent)
            throws JSONException {
        JSONObject json = new JSONObject();
        json.put("time", recent);
        json.put("key", key);
        json.put("label", id);
        json.put("acc", count);
        // Segmentation entries are copied one by one into a nested object under "seg"; a null map
        // leaves "seg" out entirely.
        if (segmentation != null) {
            JSONObject segmentations = new JSONObject();
            Set<String> keys = segmentation.keySet();
            for (String k : keys) {
                segmentations.put(k, segmentation.get(k));
            }
            json.put("seg", segmentations);
        }

        JsonUtil.put(json, "session", (Object) AppInfoUtils.getSessionId(context));
        // Both A/B fields are written only together, and only when ablogic is non-null and
        // non-empty.
        if (!TextUtils.isEmpty(ablogic)) {
            JsonUtil.put(json, "abt", (Object) ablogic);
            JsonUtil.put(json, "ab", ablv);
        }
        return json;
    }
}
