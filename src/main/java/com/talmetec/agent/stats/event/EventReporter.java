/*
 * Entry point for reporting an event: it captures the caller's kind, stack and time on the calling
 * thread, then hands an EventTask to a background executor that does the sampling and saving.
 */
package com.talmetec.agent.stats.event;

import android.app.Activity;
import android.app.Service;
import android.content.Context;

import com.a.a.stats.ReportMode;
import com.a.a.stats.ReportStrategy;
import com.a.a.stats.StatAgent;
import com.a.a.b.persistence.CodecUtil;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class EventReporter {

	/**
	 * One thread runs tasks in submission order, so events are saved one at a time, in the order
	 * they were reported.
	 */
	public static ExecutorService executor = Executors
			.newSingleThreadExecutor();

	public static void reportEvent(Context context,
								   String eventId, String eventLabel, HashMap params,
								   ReportStrategy invokeTime, ReportMode mode) {

		CodecUtil.logDebug("Event", "onEvent:" + eventId + ","
				+ "DataUploadLevel:" + invokeTime.name());
		StatAgent.init(context);
		Context appContext =  context.getApplicationContext();
		boolean isActivity = context instanceof Activity;
		boolean fromService = false;
		if ((!isActivity) && ((context instanceof Service))) {
			fromService = true;
		}
		// the call stack is only kept when the caller is neither an Activity nor a Service
		StackTraceElement[] stackTrace = (isActivity)||(fromService) ? null
				: Thread.currentThread().getStackTrace();
		// The timestamp and stack are taken here, before queuing, so they reflect the original
		// call rather than when the task runs.
		long timestamp = System.currentTimeMillis();
		EventTask eventTask=new EventTask(appContext, mode, fromService,
				stackTrace, eventId, eventLabel, params, timestamp, invokeTime);
		executor.execute(eventTask);
	}

}
