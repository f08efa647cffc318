/*
 * Copies each key of a control document's "t" object with its long value into a map that
 * ControlConfig applies as per-key intervals.
 */
package com.talmetec.agent.stats.control;

import com.a.a.b.persistence.CodecUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class TimerConfig {

    HashMap<String,Long> timers;

    public static TimerConfig fromJson(JSONObject json) {
        TimerConfig timerConfig=new TimerConfig();
        timerConfig.timers = new HashMap<String, Long>();
        for (Iterator<String> keys = json.keys(); keys
                .hasNext();) {
            String str = (String) keys.next();
            try {
                // A value that can't be read as a long is logged and skipped; the other keys are
                // still read.
                long l = json.getLong(str);
                timerConfig.timers.put(str, l);
            } catch (JSONException e) {
                CodecUtil.logError("Control", "", e);
            }
        }
        return  timerConfig;
    }
}
