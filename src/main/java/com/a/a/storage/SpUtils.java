/*
 * Writes and reads single values in Android SharedPreferences. putValue stores a value in a fixed
 * preference file according to its runtime type and commits synchronously. getStringValue reads a
 * string from the file named by its first argument. Exceptions are printed and swallowed.
 */
package com.a.a.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

final class SpUtils {

    public static void putValue(Context context, String key, Object value) {
        try {
            SharedPreferences.Editor spEditor = getPrefs(context,
                    "QH_DeviceSDK").edit();
            // A null value goes through putString(key, null), which Android treats as removing the
            // key. A type not listed here is saved as its toString().
            if (value == null) {
                spEditor.putString(key, null);
            } else if (value instanceof String) {
                spEditor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                spEditor.putInt(key, ((Integer) value).intValue());
            } else if (value instanceof Boolean) {
                spEditor.putBoolean(key, ((Boolean) value).booleanValue());
            } else if (value instanceof Float) {
                spEditor.putFloat(key, ((Float) value).floatValue());
            } else if (value instanceof Long) {
                spEditor.putLong(key, ((Long) value).longValue());
            } else {
                spEditor.putString(key, value.toString());
            }
            spEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("InlinedApi")
    private static SharedPreferences getPrefs(Context context, String name) {
        // Mode 4 is Context.MODE_MULTI_PROCESS, which exists from API 11, so the file is rechecked
        // for other processes' changes when it is loaded. Older devices use MODE_PRIVATE (0).
        return Build.VERSION.SDK_INT >= 11 ? context.getApplicationContext()
                .getSharedPreferences(name, 4) : context
                .getApplicationContext().getSharedPreferences(name, 0);
    }

    /**
     * defaultValue is passed as the preference file name. The lookup default is null, so a missing
     * key or any exception returns null.
     */
    public static String getStringValue(String defaultValue, Context context,
            String key) {
        String ret = null;
        try {

            ret = getPrefs(context, defaultValue).getString(key, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

}
