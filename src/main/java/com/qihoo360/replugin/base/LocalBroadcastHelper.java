/*
 * Sends a local broadcast synchronously on the main thread, waiting up to 10000 ms for
 * ThreadUtils.syncToMainThread. Any failure, checked or not, is rethrown wrapped in a
 * RuntimeException. If the wait times out, the method returns normally.
 */
package com.qihoo360.replugin.base;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.concurrent.Callable;

public class LocalBroadcastHelper {

    public static void sendBroadcastSyncUi(final Context context, final Intent intent) {
        try {
            ThreadUtils.syncToMainThread(new Callable<Void>() {
                @Override
                public final Void call() {
                    LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
                    return null;
                }
            }, 10000);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }
}
