/*
 * Broadcasts plugin-install and activity-start results to all processes through
 * IPC.sendLocalBroadcast2All. It also runs a one-time check that calls a static init method found
 * by reflection. If that call fails, the app's package name is compared against three prefixes;
 * when it starts with none of them, an error is logged and the process exits.
 */
package com.qihoo360.replugin.extension;

import android.content.Context;
import android.content.Intent;

import com.qihoo360.replugin.RePluginConfig;
import com.qihoo360.replugin.RePluginInternal;
import com.qihoo360.replugin.base.IPC;
import com.qihoo360.replugin.helper.LogRelease;
import com.qihoo360.replugin.model.PluginInfo;

import java.lang.reflect.Method;

import org.a.a.b.a_2;
import org.a.a.b.b_2;
import org.a.a.b.c.d;

public class RePluginExHelper {

    /**
     * Set before the reflective work, so a failed attempt is not retried by later checkRepluginEx
     * calls in this process.
     */
    private static boolean initialized = false;

    public static void onInstallPluginFailed(String pluginPath, InstallPluginResult result) {
        Intent intent = new Intent("com.qihoo360.replugin.ACTION_INSTALL_PLUGIN");
        intent.putExtra("plugin_path", pluginPath);
        // The enum's default toString gives its constant name, for example "COPY_APK_FAIL", so
        // receivers compare strings.
        intent.putExtra("install_plugin_result", result.toString());
        IPC.sendLocalBroadcast2All(null, intent);
    }

    public static void onInstallPluginSucceed(PluginInfo pi) {
        // Shares the install action with the failure broadcast but carries the plugin's name and
        // version instead of its path.
        Intent intent = new Intent("com.qihoo360.replugin.ACTION_INSTALL_PLUGIN");
        intent.putExtra("plugin_name", pi.getName());
        intent.putExtra("plugin_ver", pi.getVersion());
        intent.putExtra("install_plugin_result", InstallPluginResult.SUCCEED.toString());
        IPC.sendLocalBroadcast2All(null, intent);
    }

    public static void onStartActivityCompleted(String pluginName, String activityName, boolean result) {
        Intent intent = new Intent("com.qihoo360.replugin.ACTION_START_ACTIVITY");
        intent.putExtra("plugin_name", pluginName);
        intent.putExtra("plugin_activity", activityName);
        intent.putExtra("start_activity_result", result);
        IPC.sendLocalBroadcast2All(null, intent);
    }

    public static void checkRepluginEx(RePluginConfig config) {
        if (!initialized) {
            initialized = true;

            Context context = RePluginInternal.getAppContext();

            try {
                // 通过反射调用静态方法 init()
                Class<?> clazz = b_2.a("");
                Object[] args = a_2.a(new Object[]{});
                Class<?>[] parameterTypes = b_2.a(args);
                Object[] invokeArgs = a_2.a(args);
                Method method = d.a(clazz, "init", a_2.a(parameterTypes));
                // A null lookup becomes an exception, so it reaches the same catch block as a
                // failed invoke.
                if (method == null) {
                    throw new NoSuchMethodException("No such accessible method: init() on class: " + clazz.getName());
                }
                // The receiver is null because init is static.
                method.invoke(null, d.a(method, invokeArgs));
            } catch (Exception e) {
                // Any Exception from lookup or invoke ends here; exit status 1 ends the whole
                // process, not just this call.
                if (!context.getPackageName().startsWith("")
                        && !context.getPackageName().startsWith("")
                        && !context.getPackageName().startsWith("com.yulong")) {
                    LogRelease.e("",
                            "Please use 'com.qihoo360.replugin:replugin-publish:xxx', not 'com.qihoo360.replugin:replugin-core-publish:xxx'");
                    System.exit(1);
                }
            }
        }
    }

}
