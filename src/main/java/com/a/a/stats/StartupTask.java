/*
 * Queued by StatAgent.init. It first copies the entries of three older preference files into one
 * store, marking each migrated file with a "Y" tag so that later runs skip it. It then initialises
 * DataSender, registers a NetworkListener, loads the global config and refreshes the control
 * settings. Exceptions, OutOfMemoryError and StackOverflowError are all swallowed, and only a
 * failed control update is logged.
 */
package com.a.a.stats;

import android.content.Context;
import android.content.SharedPreferences;

import com.talmetec.agent.stats.control.ControlConfig;
import com.talrabex.network.DataSender;
import com.a.a.b.persistence.CodecUtil;
import com.a.a.b.persistence.EventMarker;
import com.a.a.b.persistence.GlobalConfig;
import com.a.a.b.persistence.NetworkStateMonitor;

import java.util.Map;
import java.util.Set;

final class StartupTask implements Runnable {

    final Context context;

    StartupTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            Context context = this.context;
            String[] spNames = new String[3];
            spNames[0] = "QH_SDK_UserData";
            spNames[1] = "QH_SDK_ReportPolicy";
            spNames[2] = "QH_SDK_TIMES";


            // The marker key is this prefix plus the source file name, for example
            // KEY_SP_UPDATE_TAGQH_SDK_TIMES.
            String key = "KEY_SP_UPDATE_TAG";
            for (String name : spNames) {
                String spName = key + name;
                String tag = EventMarker.getStringPref(context, spName,
                        null);
                SharedPreferences appSp = EventMarker.getPrefs(context,
                        name, false);
                // Every source file is copied into the store returned for a null name and true.
                // Each file commits separately, so a key that exists in two sources ends up with
                // the value from the later file.
                SharedPreferences.Editor editor = EventMarker.getPrefs(context,
                        null, true).edit();
                // A null tag means this file has not been migrated yet. Values are copied but not
                // removed from the source.
                if (tag == null) {
                    Map<String, ?> all = appSp.getAll();
                    for (Map.Entry<String, ?> entry : all.entrySet()) {
                        Object value = entry.getValue();
                        String spKey = entry.getKey();
                        if (value instanceof String) {
                            editor.putString(spKey, (String) value);
                        } else if (value instanceof Set) {
                            // string sets are not migrated
                        } else if (value instanceof Integer) {
                            editor.putInt(spKey, (Integer) value);
                        } else if (value instanceof Long) {
                            editor.putLong(spKey, (Long) value);
                        } else if (value instanceof Float) {
                            editor.putFloat(spKey, (Float) value);
                        } else if (value instanceof Boolean) {
                            editor.putBoolean(spKey, (Boolean) value);
                        }
                        // The marker is written inside the loop, so an empty source file gets no
                        // marker and is scanned again on every startup.
                        editor.putString(spName, "Y");

                    }
                    // commit() writes synchronously and returns false on failure. A failure is
                    // logged and, when feedback level 3 is enabled, also sent through the capped
                    // "dcsdk" error path.
                    if (!editor.commit()) {
                        if (CodecUtil.isLevelEnabled(
                                GlobalConfig.getFeedback(), 3)) {
                            StatAgent.reportEventAsync(context,
                                    "升级SharedPreferences失败", "dcsdk");
                        }
                        CodecUtil.warn("SPUtils",
                                "升级SharedPreferences失败");
                    }
                }
            }
            DataSender.init(this.context);
            CodecUtil.log("QHStatAgent", "startListener");
            NetworkListener networkListener = new NetworkListener(
                    this.context);
            NetworkStateMonitor.registerListener(
                    this.context.getApplicationContext(), networkListener);
            GlobalConfig.loadConfig(this.context);
            // A failure here is logged, unlike failures in the earlier steps, and it does not undo
            // them.
            try {
                ControlConfig.updateControl(this.context);
            } catch (Exception e) {
                CodecUtil.logException("QHStatAgent", "", e);
            }
        } catch (OutOfMemoryError e) {
        } catch (StackOverflowError e) {
        } catch (Exception e) {
        }
    }
}
