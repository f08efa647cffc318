/*
 * Builds a JSON error record from a message and its source, stamped with the session id, current
 * time and app version, and hands it to DataCenter as an "exception" event with strategy L5, then
 * flushes it. It runs on the agent's executor and calls StatAgent.init first; once the first init
 * has finished, that call returns at once. Any throwable is caught and only logged.
 */
package com.a.a.stats;

import android.content.Context;

import com.talmetec.sdk.stats.storage.DataCenter;
import com.a.a.b.persistence.AppInfoUtils;
import com.a.a.b.persistence.CodecUtil;
import com.a.a.b.persistence.EventJson;
import com.a.a.b.persistence.GlobalConfig;

import org.json.JSONObject;

final class ExceptionReportTask implements Runnable {
    final Context context;
    final String  errorMsg;
    final String  source;

    ExceptionReportTask(Context context, String errorMsg, String source) {
        this.context = context;
        this.errorMsg = errorMsg;
        this.source = source;
    }

    @Override
    public final void run() {
        try {
            StatAgent.init(this.context);
            // Errors from the internal "dcsdk" source are counted in GlobalConfig.mode: at 3 or
            // more the report is dropped, otherwise the count goes up by one, so starting from 0
            // at most three such reports go out.
            if ((this.source != null) && (this.source.equalsIgnoreCase("dcsdk"))) {
                int i = GlobalConfig.mode;
                if (i >= 3) {
                    return;
                }
                GlobalConfig.mode = (1 + GlobalConfig.mode);
            }
            // The timestamp is taken when the task runs, not when it was queued.
            JSONObject json = EventJson.buildErrorJson(this.errorMsg,
                    this.source, CodecUtil.getSessionId(this.context),
                    System.currentTimeMillis(), GlobalConfig.getAppVersion());
            CodecUtil.log("QHStatAgent", json.toString());
            Context localContext = this.context.getApplicationContext();
            String appKey = AppInfoUtils.getAppInfo(this.context
                    .getApplicationContext());

            // Creates the DataCenter singleton on demand so that report() is never called on a
            // null instance.
            if (DataCenter.instance == null) {
                DataCenter.init(localContext);
            }
            DataCenter.instance.report(localContext,
                    CodecUtil.getIdentity(localContext), "exception",
                    appKey, json, ReportStrategy.L5);

            DataCenter.flush(localContext);
            this.context.getApplicationContext();
            // In test mode, any pending data is sent right away through reportData with true.
            if ((StatAgentConfig.isTestMode())
                    && (CodecUtil.hasPendingReport(this.context
                            .getApplicationContext())))
                CodecUtil.reportData(this.context, true);
        } catch (Throwable ex) {
            CodecUtil.logException("QHStatAgent", "", ex);
        }
    }
}
