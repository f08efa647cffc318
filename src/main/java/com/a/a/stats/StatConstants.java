package com.a.a.stats;

/**
 * Holds a shared TAG constant, declared as null.
 */
public final class StatConstants {
    public static final String TAG = null ;
}
