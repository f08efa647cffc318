/*
 * Runs one reported event off the calling thread: checks the event limit bit and the sampling
 * decision, builds the JSON payload, saves it through DataCenter, and may request an immediate
 * upload. All fields are fixed at construction and never change.
 */
package com.talmetec.agent.stats.event;

import android.content.Context;

import com.a.a.stats.LogLevel;
import com.a.a.stats.ReportMode;
import com.a.a.stats.ReportStrategy;
import com.a.a.stats.StatAgent;
import com.a.a.stats.StatAgentConfig;
import com.talmetec.sdk.stats.storage.DataCenter;
import com.a.a.b.persistence.CodecUtil;
import com.a.a.b.persistence.EventJson;
import com.a.a.b.persistence.EventMarker;
import com.a.a.b.persistence.GlobalConfig;
import com.a.a.b.persistence.HeaderBuilder;

import java.util.HashMap;

import org.json.JSONObject;

final class EventTask implements Runnable {

    EventTask(Context context,
              ReportMode mode,
              boolean fromService,
              StackTraceElement[] stackTrace,
              String eventId, String eventLabel,
              HashMap params, long timestamp,
              ReportStrategy invokeTime) {
        this.context=context;
        this.samplingType=mode;
        this.fromService=fromService;
        this.stackTrace=stackTrace;
        this.eventId=eventId;
        this.eventLabel=eventLabel;
        this.params=params;
        // Every task built here uses data type 1 with no extra data or log level, and is always
        // marked for upload.
        this.dataType = 1;
        this.extraData = null;
        this.extraInfo = null;
        this.timestamp = timestamp;
        this.shouldUpload = true;
        this.uploadLevel = invokeTime;
    }

    final Context context;
    final ReportMode samplingType;
    final boolean fromService;
    final StackTraceElement[] stackTrace;
    final String eventId;
    final String eventLabel;
    final HashMap params;
    final int dataType;
    final String extraData;
    final LogLevel extraInfo;
    final long timestamp;
    final boolean shouldUpload;
    final ReportStrategy uploadLevel;

    @Override
    public final void run() {
        try {
            // Bit 16 of the stored limit mask gates all events; when it is cleared, the event is
            // dropped and nothing is logged.
            if (GlobalConfig.getLimitItems(this.context).isEnabled(16)) {
                // samplingType is the ReportMode passed by the caller, so modes A and B use the
                // rates ControlConfig stored under their names.
                boolean shouldReport = GlobalConfig.isSampled(this.context,
                        this.samplingType.name());
                CodecUtil.logDebug("Event", "SamplingPlan:"
                        + this.samplingType.name() + ",shouldReport:"
                        + shouldReport);
                if (shouldReport) {
                    // A call from a Service counts as coming through the API; otherwise the
                    // captured stack decides whether StatAgent.onEvent made the call.
                    boolean fromApi = (this.fromService)
                            || (CodecUtil.isCalledFrom(this.stackTrace,
                            StatAgent.class.getName(), "onEvent"));

                    HeaderBuilder.update(this.context, fromApi);
                    JSONObject payload = EventJson
                            .buildEventPayload(this.context, this.eventId,
                                    this.eventLabel, this.params,
                                    this.dataType, this.extraData,
                                    this.extraInfo, this.timestamp);

                    // The payload is always saved with strategy L5, whatever uploadLevel is;
                    // uploadLevel only decides the immediate upload below.
                    DataCenter.save(this.context, payload,
                            this.shouldUpload, ReportStrategy.L5);

                    // Upload starts at once for L9 events, or in test mode when a network is
                    // available.
                    if (((this.uploadLevel == ReportStrategy.L9))

                            || ((((StatAgentConfig.isTestMode())))

                            && (((CodecUtil.isNetworkAvailable(this.context)))))) {

                        EventMarker.mark(this.context, "L9");
                        CodecUtil.uploadNow(this.context, true);

                    }
                }
            }
        } catch (OutOfMemoryError e) {
            CodecUtil.logError("Event", "", e);
        } catch (Exception e) {
            // Only failures other than running out of memory may be reported back, and only when
            // bit 2 of the feedback setting (config key "fb", parsed with default 0) is set.
            if (CodecUtil.isBitSet(GlobalConfig.getFeedback() , 2)) {
                StatAgent.reportEventAsync(this.context, CodecUtil.getStackTraceString(e),
                        "dcsdk");
            }
            CodecUtil.logError("Event", "", e);
        }
    }

}
