/*
 * Reacts to network and screen events by queuing a SendDataTask on the agent's executor whenever
 * the network is reported available; screen-off does nothing. StartupTask registers it with the
 * network state monitor, and each task reads its context.
 */
package com.a.a.stats;

import android.content.Context;

import com.a.a.b.persistence.CodecUtil;
import com.a.a.b.persistence.StateListener;

final class NetworkListener implements StateListener {

    final Context context;

    NetworkListener(Context context) {
        this.context = context;
    }

    /**
     * Each call queues a new task, so a burst of events schedules one task per event.
     */
    private void reportIfNeeded() {
        SendDataTask localSendDataTask = new SendDataTask(this);
        StatAgent.executor.execute(localSendDataTask);
    }

    @Override
    public final void onConnectivityChanged(boolean networkIsAvailable,
            int networkClass) {
        CodecUtil.log("QHStatAgent", "onConnectivityChanged:networkIsAvailable=" + networkIsAvailable + ",networkClass=" + networkClass);

        if (networkIsAvailable) {
            reportIfNeeded();
        }
    }

    @Override
    public final void onScreenOff() {
    }

    @Override
    public final void onScreenOn(boolean networkIsAvailable, int networkClass) {
        CodecUtil.log("QHStatAgent", "onScreenOn:networkIsAvailable=" + networkIsAvailable + ",networkClass=" + networkClass);
        if (networkIsAvailable) {
            reportIfNeeded();
        }
    }

}
