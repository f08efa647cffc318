/*
 * Stand-in of the Umeng share SDK (served by no registry; a share service is not rebuilt): the
 * members the citybus screens call. The SDK's debug switch.
 */
package com.umeng.socialize;

public class Config {
    public static boolean DEBUG = false;
}
