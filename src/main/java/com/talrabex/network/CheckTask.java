/*
 * Background job that runs the network check for one server URL and, when that check yields an
 * event, saves the event to the local store.
 */
package com.talrabex.network;

import android.content.Context;

import com.talmetec.sdk.stats.ReportLevel;
import com.talmetec.sdk.stats.storage.DataCenter;

import org.json.JSONObject;

final class CheckTask implements Runnable
{
    final Context context;
    final String url;
    
    CheckTask(final Context context, final String url) {
        this.context = context;
        this.url = url;
    }
    
    @Override
    public final void run() {
        final JSONObject buildCheckResult = NetworkChecker.buildCheckResult(this.context, this.url);
        if (buildCheckResult != null) {
            // A null result means building the event failed, so nothing is stored.
            DataCenter.save(this.context, buildCheckResult, false, ReportLevel.L5);
        }
    }
}
