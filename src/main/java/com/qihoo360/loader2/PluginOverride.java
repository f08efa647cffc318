/*
 * Reads per-plugin compatibility data into two static maps and answers whether a plugin build may
 * run on the current host. loadOverrides fills overrides with rewrite rules from a file opened
 * through the configured callbacks, then fills limits from the plugins-limit.json asset, and check
 * reads both maps. Until loadOverrides runs, both maps are empty and check compares the caller's
 * numbers with no rewriting and no limit. A repeated load appends the same rules again to each
 * plugin's list, while limits are replaced per name.
 */
package com.qihoo360.loader2;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.RePluginInternal;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginOverride {

    /**
     * 限制插件最低兼容的版本
     */
    static final class OverrideLimit {
        /**
         * Both default to -1 and are compared in check against the plugin's Version (low) and
         * VersionCode (high).
         */
        int low = -1;
        int high = -1;
    }

    /**
     * 插件兼容重写规则
     *
     */
    private static final class OverrideRule {
        /**
         * plugin and host choose which rule applies; translatedPlugin and translatedHost supply
         * the numbers check uses instead of the real ones, and either may be null, which keeps the
         * real pair for that side.
         */
        OverrideRange plugin;
        OverrideRange host;
        OverrideRange translatedPlugin;
        OverrideRange translatedHost;

        OverrideRule() {}

        @Override
        public final String toString() {
            return super.toString();
        }
    }

    private static final class OverrideRange {
        int low = -1;
        int high = -1;
        int version = -1;
        String versionBuild = null;

        /**
         * A missing key leaves -1 for the ints, while optString yields an empty string for a
         * missing version_build, which check treats as matching any host build.
         */
        static final OverrideRange parse(JSONObject obj) {
            if (obj == null) {
                return null;
            }

            OverrideRange r = new OverrideRange();
            r.low = obj.optInt("low", -1);
            r.high = obj.optInt("high", -1);
            r.version = obj.optInt("ver", -1);
            r.versionBuild = obj.optString("version_build");

            return r;
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    }

    /**
     * 插件的兼容重写规则
     */
    static final HashMap<String, ArrayList<OverrideRule>> overrides = new HashMap<>();

    /**
     * 插件的最低兼容版本限制
     */
    static final HashMap<String, OverrideLimit> limits = new HashMap<>();

    /**
     * Always returns true; any parse or read failure is swallowed, and rules already added before
     * the failure stay in the map.
     */
    static final boolean loadOverrides(Context context) {
        // 先载入外置的规则文件
        InputStream is = RePlugin.getConfig().getCallbacks().openLatestFile(context, "plugins-override.json");
        if (is != null) {
            try {
                String js = org.a.a.a.e.a(is, org.a.a.a.a_2.f);
                JSONArray ja = new JSONArray(js);
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    if (jo == null) {
                        continue;
                    }
                    // getString throws when name is absent, and the catch below then drops this
                    // entry and every later one.
                    String pn = jo.getString("name");
                    if (TextUtils.isEmpty(pn)) {
                        continue;
                    }
                    OverrideRule or = null;
                    if (jo != null) {
                        or = new OverrideRule();
                        or.plugin = OverrideRange.parse(jo.optJSONObject("plugin"));
                        or.host = OverrideRange.parse(jo.optJSONObject("host"));
                        or.translatedPlugin = OverrideRange.parse(jo.optJSONObject("translated_plugin"));
                        or.translatedHost = OverrideRange.parse(jo.optJSONObject("translated_host"));
                    }
                    if (or != null) {
                        // Several rules per plugin name are kept in file order, which decides
                        // which one wins in check.
                        ArrayList<OverrideRule> orl = overrides.get(pn);
                        if (orl == null) {
                            orl = new ArrayList<>();
                            overrides.put(pn, orl);
                        }
                        orl.add(or);
                    }
                }
            } catch (Throwable e) {
            }
        }
        org.a.a.a.e.a(is);

        // 再载入内置的规则
        is = null;
        try {
            is = context.getAssets().open("plugins-limit.json");
            // A failure inside loadLimits propagates here and is ignored, keeping the limits
            // stored before it.
            loadLimits(is);
        } catch (FileNotFoundException e) {		// ignored
        } catch (Throwable e) {
        }
        org.a.a.a.e.a(is);
        return true;
    }


    private static final void loadLimits(InputStream is) throws IOException, JSONException {
        String js = org.a.a.a.e.a(is, org.a.a.a.a_2.f);
        JSONArray ja = new JSONArray(js);
        for (int i = 0; i < ja.length(); i++) {
            JSONObject jo = ja.getJSONObject(i);
            if (jo == null) {
                continue;
            }
            String pn = jo.getString("name");
            if (TextUtils.isEmpty(pn)) {
                continue;
            }
            OverrideLimit ol = new OverrideLimit();
            ol.low = jo.optInt("low", -1);
            ol.high = jo.optInt("high", -1);
            // A later entry with the same name replaces the earlier limit.
            limits.put(pn, ol);
        }
    }

    /**
     * 检测插件/宿主的本地版本是否兼容
     *
     * @param pluginName      插件名
     * @param pluginVersion   插件的Version
     * @param pluginVerCode   插件的VersionCode
     * @param pluginVerBuild  插件构建版的版本号
     * @param hostVerCode     宿主的VersionCode
     * @param hostVerBuild    宿主构建版本号
     * @return 0=兼容 -1=不兼容
     */
    public static final int check(String pluginName, int pluginVersion, int pluginVerCode, int pluginVerBuild, int hostVerCode, int hostVerBuild) {
        // The four working values start as the caller's numbers and may be replaced by a matched
        // rule's translated ranges.
        int ppv = pluginVersion;
        int pbv = pluginVerCode;
        int hpv = hostVerCode;
        int hbv = hostVerBuild;

        // 先判断通用规则
        ArrayList<OverrideRule> orl = overrides.get(pluginName);
        OverrideRange finalAppPlugin = null;
        OverrideRange finalAppHost = null;
        if (orl != null) {
            // 先看是不是包含宿主的版本规则
            for (OverrideRule or : orl) {
                // First pass: a rule naming both plugin and host matches when plugin.high equals
                // pluginVerCode, plugin.version is -1 or equals pluginVerBuild, host.high equals
                // hostVerBuild, and host.versionBuild is empty or equals the running host's build
                // string; the first such rule wins.
                if (or.plugin != null && or.plugin.high == pluginVerCode && (or.plugin.version == -1 || or.plugin.version == pluginVerBuild)
                        && or.host != null && or.host.high == hostVerBuild && (TextUtils.isEmpty(or.host.versionBuild) || TextUtils.equals(or.host.versionBuild, RePluginInternal.getHostVersionBuild()))) {
                    finalAppPlugin = or.translatedPlugin;
                    finalAppHost = or.translatedHost;
                    break;
                }
            }

            // 再看有无不包含宿主版本规则
            if (finalAppPlugin == null && finalAppHost == null) {
                for (OverrideRule r : orl) {
                    // Second pass, tried only if the first found nothing: plugin-only rules with
                    // no host part.
                    if (r.plugin != null && r.plugin.high == pluginVerCode && (r.plugin.version == -1 || r.plugin.version == pluginVerBuild) && r.host == null) {
                        finalAppPlugin = r.translatedPlugin;
                        finalAppHost = r.translatedHost;
                        break;
                    }
                }
            }

            // 最后再看有无仅宿主版本规则
            if (finalAppPlugin == null && finalAppHost == null) {
                for (OverrideRule r : orl) {
                    // Last pass: host-only rules, matched as in the first pass's host test.
                    if (r.plugin == null && r.host != null && r.host.high == hostVerBuild && (TextUtils.isEmpty(r.host.versionBuild) || TextUtils.equals(r.host.versionBuild, RePluginInternal.getHostVersionBuild()))) {
                        finalAppPlugin = r.translatedPlugin;
                        finalAppHost = r.translatedHost;
                        break;
                    }
                }
            }
        }
        // A translated range's low replaces the Version-type value and its high the
        // VersionCode-type value; for example, low 5 and high 7 give ppv 5 and pbv 7.
        if (finalAppPlugin != null) {
            ppv = finalAppPlugin.low;
            pbv = finalAppPlugin.high;
        }
        if (finalAppHost != null) {
            hpv = finalAppHost.low;
            hbv = finalAppHost.high;
        }

        // 插件版本需位于宿主的兼容区间内
        if (ppv < hpv || ppv > hbv || pbv < hpv) {
            return -1;
        }

        // 是否低于该插件的最低兼容版本
        OverrideLimit ol = limits.get(pluginName);
        if (ol != null) {
            // Uses the possibly rewritten values; with a limit whose low is 6, ppv 5 fails and -1
            // is returned.
            if (ppv < ol.low || pbv < ol.high) {
                return -1;
            }
        }
        return 0;
    }

}
