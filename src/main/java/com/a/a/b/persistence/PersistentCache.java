/*
 * Memoises long and string values from EventMarker in two static maps, keyed by an optional marker
 * prefix joined to the key. Puts write to both the map and storage. Gets return the map entry when
 * present; otherwise they read storage and cache the result only when it differs from the default.
 * clear drops only the in-memory maps. Header tags are kept under numbered keys.
 */
package com.a.a.b.persistence;

import android.content.Context;

import java.util.HashMap;

public final class PersistentCache {
    private static HashMap longCache = new HashMap();
    private static HashMap stringCache = new HashMap();

    private static String joinKey(String prefix, String key) {
        // With a null prefix the key is used unchanged; otherwise, for example, marker "A" and key
        // "B" give "AB".
        if (prefix != null) {
            StringBuilder sb = new StringBuilder(String.valueOf(prefix));
            return sb.append(key).toString();
        }
        return key;
    }

    public static void putLong(Context context, String key, long value) {
        String k = joinKey(null, key);

        // Long keys never carry a marker, so they share one namespace with unprefixed string keys.
        longCache.put(k, value);
        EventMarker.put(context.getApplicationContext(), null, key, Long.valueOf(value));
    }

    public static long getLong(Context context, String key, long default_value) {
        long value;
        String k = joinKey(null, key);
        if (longCache.containsKey(k)) {
            value = ((Long) longCache.get(k)).longValue();
        } else {
            value = EventMarker.getLong(context.getApplicationContext(), key, Long.valueOf(default_value), false).longValue();
            // A stored value equal to the default is not cached, so it is read from storage on
            // each call.
            if (value != default_value) {
                longCache.put(k, value);
            }
        }
        return value;
    }

    public static void putString(String marker, Context context,
            String key, String value) {

        String k = joinKey(marker, key);
        stringCache.put(k, value);
        EventMarker.put(context.getApplicationContext(), marker, key, value);
    }

    public static void putString(Context context, String key, String value) {
        putString(null, context, key, value);
    }

    public static String getString(Context context, String key) {

        return readString(null, context, key, null);
    }

    public static String getString(String marker, Context context, String key,
            String default_value) {

        return readString(marker, context, key, default_value);
    }

    private static String readString(String marker, Context context, String key,
            String default_value) {

        String value;
        String k = joinKey(marker, key);
        if (stringCache.containsKey(k)) {
            value = (String) stringCache.get(k);
        } else {
            value = EventMarker.getString(marker, context.getApplicationContext(), key,
                    default_value, false);
            // Compared by reference: the value is cached unless the returned object is the default
            // itself, so a null default leaves missing keys uncached.
            if (value != default_value) {
                stringCache.put(k, value);
            }
        }

        return value;
    }

    public static void remove(Context context, String key) {
        String k = joinKey(null, key);
        // Removes only the unprefixed key; string entries stored under a marker stay cached.
        longCache.remove(k);
        stringCache.remove(k);
        EventMarker.remove(context.getApplicationContext(), key);
    }

    public static void clear() {
        // Storage is left as is; the next get reloads from it.
        longCache.clear();
        stringCache.clear();
    }

    private static String headerTagKey(int index) {
        // The stored number is index + 1, so index 0 maps to "header_ext_tag1".
        return (new StringBuilder("header_ext_tag")).append(index + 1).toString();
    }

    public static void setHeaderTag(Context context, String tag, int index) {
        // index is treated as 1-based: setHeaderTag(ctx, t, 3) writes "header_ext_tag3", which
        // appears at tags[2].
        putString(context, headerTagKey(index - 1), tag);
    }

    public static String[] getHeaderTags(Context context) {
        String tags[] = new String[10];

        for (int i = 0; i < 10; i++) {
            // Reads storage directly rather than the string cache, covering keys "header_ext_tag1"
            // to "header_ext_tag10"; missing slots stay null.
            String tmp_tag = EventMarker.readString(context, headerTagKey(i), null);
            if (tmp_tag != null) {
                tags[i] = tmp_tag;
            }
        }
        return tags;
    }
}
