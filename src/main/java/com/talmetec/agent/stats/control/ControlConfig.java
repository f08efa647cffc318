/*
 * Fetches a per-app control document over HTTP, parses its JSON into optional sections, and writes
 * each section that is present into GlobalConfig, the sampling settings and stored data.
 * updateControl is the entry point: it checks the refresh interval, builds the request URL, calls
 * httpGet, then parse, and applies the result. parse leaves a section null when its key is absent,
 * and updateControl skips every null section, so a partial document only changes what it names.
 * Parse and network failures are logged and leave the current settings as they were.
 */
package com.talmetec.agent.stats.control;

import android.content.Context;
import android.text.TextUtils;

import com.a.a.stats.StatAgent;
import com.a.a.stats.StatAgentConfig;
import com.a.a.stats.ReportMode;
import com.talmetec.sdk.stats.storage.DataCenter;
import com.a.a.b.persistence.CodecUtil;
import com.a.a.b.persistence.GlobalConfig;
import com.a.a.b.persistence.HeaderBuilder;
import com.a.a.b.persistence.IntervalStore;
import com.a.a.b.persistence.JsonUtil;
import com.a.a.b.persistence.PersistentCache;
import com.a.a.b.persistence.PrefKey;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class ControlConfig {

	private String appId;

	/**
	 * Filled only when the document has a "g" object; null means the current general settings are
	 * kept.
	 */
	private GeneralConfig generalConfig;

	/**
	 * Sampling values from the "s" object; null when that key is absent.
	 */
	private ActivityConfig sessionConfig;

	/**
	 * Set from key "l" whenever parsing gets past the empty checks; a missing key gives -1, which
	 * FeatureFlags treats as unlimited.
	 */
	private FeatureFlags featureFlags;

	/**
	 * Per-key intervals from the "t" object; null when that key is absent.
	 */
	private TimerConfig timers;

	/**
	 * Builds a ControlConfig from the response body and never returns null. An empty body, "e" or
	 * "{}" gives an instance with every field null. A JSONException keeps whatever was set before
	 * it, so an "s" value that is not an object stops the "g" and "t" sections from being read.
	 */
	private static ControlConfig parse(String configStr) {
		ControlConfig controlConfig = new ControlConfig();
		try {
			if (TextUtils.isEmpty(configStr)
					|| configStr.equalsIgnoreCase("e")
					|| configStr.equalsIgnoreCase("{}"))
				return controlConfig;
			JSONObject json = new JSONObject(configStr);
			controlConfig.appId = JsonUtil.getString(json, "a", "");
			// -1 is the default so that a missing "l" key produces an unlimited FeatureFlags,
			// which updateControl does not apply.
			controlConfig.featureFlags = new FeatureFlags(JsonUtil.getLong(
					json, "l", Long.valueOf(-1L)).longValue());
			if (json.has("s")) {
				JSONObject jsonActivityConfig = json
						.getJSONObject("s");
				ActivityConfig activityConfig = new ActivityConfig();
				// Defaults apply per key, so an "s" object holding only "ea" still gets
				// activityWindow 0 and errorRate 100.
				activityConfig.activityWindow = JsonUtil.getLong(
						jsonActivityConfig, "a", Long.valueOf(0L)).longValue();
				activityConfig.eventRate = JsonUtil.getLong(jsonActivityConfig, "ea",
						Long.valueOf(100L)).longValue();
				activityConfig.errorRate = JsonUtil.getLong(jsonActivityConfig, "eb",
						Long.valueOf(100L)).longValue();
				controlConfig.sessionConfig = activityConfig;
			}

			if (json.has("g")) {
				JSONObject jsonGeneralConfig = json.getJSONObject("g");
				GeneralConfig generalConfig = new GeneralConfig();
				// Each general setting falls back to its own default when its key is missing, so a
				// "g" object may list any subset; an empty "g" still yields timeIntervalConfig 24
				// and continueSessionMillis 30000.
				generalConfig.reportPolicy = JsonUtil.getLong(jsonGeneralConfig, "r",
						Long.valueOf(1L)).longValue();
				generalConfig.g2Interval = JsonUtil.getLong(jsonGeneralConfig, "G2",
						Long.valueOf(600L)).longValue();
				generalConfig.g3Interval = JsonUtil.getLong(jsonGeneralConfig, "G3",
						Long.valueOf(300L)).longValue();
				generalConfig.g4Interval = JsonUtil.getLong(jsonGeneralConfig, "G4",
						Long.valueOf(180L)).longValue();
				generalConfig.timeIntervalBg = JsonUtil.getLong(jsonGeneralConfig, "BG",
						Long.valueOf(28800L)).longValue();
				generalConfig.wInterval = JsonUtil.getLong(jsonGeneralConfig, "W",
						Long.valueOf(60L)).longValue();
				generalConfig.timeIntervalConfig = JsonUtil.getLong(jsonGeneralConfig, "t",
						Long.valueOf(24L)).longValue();
				generalConfig.continueSessionMillis = JsonUtil.getLong(jsonGeneralConfig, "s",
						Long.valueOf(30000L)).longValue();
				generalConfig.packageMaxSize = JsonUtil.getLong(jsonGeneralConfig, "p",
						Long.valueOf(5120L)).longValue();
				generalConfig.maxBackupSize = JsonUtil.getLong(jsonGeneralConfig, "b",
						Long.valueOf(2097152L)).longValue();
				generalConfig.minStorageSize = JsonUtil.getLong(jsonGeneralConfig, "ms",
						Long.valueOf(52428800L)).longValue();
				generalConfig.reportToSleepTimes = JsonUtil.getLong(jsonGeneralConfig, "rt",
						Long.valueOf(1L)).longValue();
				generalConfig.reportProtocol = JsonUtil.getLong(jsonGeneralConfig, "rp",
						Long.valueOf(1L)).longValue();
				generalConfig.feedback = JsonUtil.getLong(jsonGeneralConfig, "fb",
						Long.valueOf(0L)).longValue();
				generalConfig.maxExceptionCount = JsonUtil.getLong(jsonGeneralConfig, "me",
						Long.valueOf(100L)).longValue();
				generalConfig.reportTimerMaxTime = JsonUtil.getLong(jsonGeneralConfig, "tm",
						Long.valueOf(30L)).longValue();
				controlConfig.generalConfig = generalConfig;
			}

			if (json.has("t")) {
				controlConfig.timers=TimerConfig
						.fromJson(json.getJSONObject("t"));
			}

		} catch (JSONException e) {
			CodecUtil.logError("Control", "", e);
		}
		return controlConfig;
	}

	/**
	 * Runs the whole refresh and logs and swallows any exception, so callers never see a failure;
	 * it does nothing until IntervalStore reports that the interval has passed since the saved
	 * ControlUpdateTime.
	 */
	public static void updateControl(Context context) {
		try {
			// Example: a stored 24 becomes 86400 below, while 7200 is kept as is.
			long interval = GlobalConfig.getTimeIntervalConfig();
			// values below an hour are taken as hours
			if (interval < 3600L)
				interval *= 3600L;
			if (IntervalStore.shouldUpdate(
					context,
					PrefKey.ControlUpdateTime.name(), interval)) {
				// The time is saved before the request, so it is recorded even when the fetch or
				// parse fails.
				IntervalStore.saveUpdateTime(context,
						PrefKey.ControlUpdateTime.name());
				// Both cached flags are cleared on every refresh attempt, before the response is
				// known.
				PersistentCache.remove(context, "EC_Flag");
				PersistentCache.remove(context, "EC_SendFlag");
				boolean beta = StatAgentConfig.isMonitorEnabled();
				String channel = CodecUtil.getAppKey(context);
				// With app key "abc" and monitoring enabled, the URL ends in "abc_beta.html?m2="
				// followed by the device hash.
				String str = beta ? channel + "_beta" : channel;
				String sdkCtrlInfoUrl = GlobalConfig.sdkAkUrl + str + ".html";
				String m2 = "?m2=" + CodecUtil.getDeviceHash(context);
				String sdkCtrlInfoUrl_m2 = sdkCtrlInfoUrl + m2;
				CodecUtil.logDebug("Control", "config path :" + sdkCtrlInfoUrl_m2);
				String httpRspBodyBasedonGet = httpGet(sdkCtrlInfoUrl_m2);
				// A null body, from a non-2xx status or an exception, applies nothing and skips
				// HeaderBuilder.refresh.
				if (httpRspBodyBasedonGet != null) {
					CodecUtil.logDebug("Control", httpRspBodyBasedonGet);
					ControlConfig controlConfig = parse(httpRspBodyBasedonGet);
					if (controlConfig.generalConfig != null) {
						// reportPolicy is narrowed to int; the other applied values are passed on
						// as longs.
						StatAgent.setReportPolicy(context,
								(int) controlConfig.generalConfig.reportPolicy);
						GlobalConfig.setTimeIntervalBg(context,
								controlConfig.generalConfig.timeIntervalBg);
						GlobalConfig.setTimeIntervalConfig(context,
								controlConfig.generalConfig.timeIntervalConfig);
						GlobalConfig.setReportToSleepTimes(context,
								controlConfig.generalConfig.reportToSleepTimes);
						GlobalConfig.setContinueSessionMillis(context,
								controlConfig.generalConfig.continueSessionMillis);
						GlobalConfig.setPackageMaxSize(context,
								controlConfig.generalConfig.packageMaxSize);
						GlobalConfig.setMaxBackupSize(context,
								controlConfig.generalConfig.maxBackupSize);
						GlobalConfig.setMinStorageSize(context,
								controlConfig.generalConfig.minStorageSize);
						GlobalConfig.setReportProtocol(context,
								controlConfig.generalConfig.reportProtocol);
						GlobalConfig.setFeedback(context,
								controlConfig.generalConfig.feedback);
						GlobalConfig.setMaxExceptionCount(context,
								controlConfig.generalConfig.maxExceptionCount);
						GlobalConfig.setReportTimerMaxTime(context,
								controlConfig.generalConfig.reportTimerMaxTime);
					}
					if (controlConfig.sessionConfig != null) {
						GlobalConfig.setSamplingRate(context, "activity",
								controlConfig.sessionConfig.activityWindow);
						GlobalConfig.setSamplingRate(context,
								ReportMode.A.name(),
								controlConfig.sessionConfig.eventRate);
						GlobalConfig.setSamplingRate(context,
								ReportMode.B.name(),
								controlConfig.sessionConfig.errorRate);

						// Once the activity rate is stored, stored activity data is deleted when
						// this device falls outside the activity sample.
						if (!GlobalConfig.isSampled(context, "activity")) {
							DataCenter.deleteData(context, CodecUtil.getAppKey(context),
									"activity");
						}

					}

					// Flags are applied only when "l" held a value other than -1; the limit mask
					// is stored before DataCenter enforces it.
					if (controlConfig.featureFlags != null
							&& !controlConfig.featureFlags.unlimited.booleanValue()) {
						GlobalConfig.setLimitItems(context,
								controlConfig.featureFlags.flags);
						String appKey = CodecUtil.getAppKey(context);
						FeatureFlags featureFlags = controlConfig.featureFlags;
						// applyLimits needs the shared DataCenter instance, so it is created here
						// if no earlier call set it up.
						if (DataCenter.instance == null)
							DataCenter.init(context);
						DataCenter.instance.applyLimits(context, appKey, featureFlags);
						// Each cleared bit deletes the stored data of one type: 12 terminate, 11
						// activity, 16 event, 17 social, 19 live, 20 play.
						if (!controlConfig.featureFlags.isEnabled(12)) {
							DataCenter.deleteData(context,
									CodecUtil.getAppKey(context), "terminate");
						}
						if (!controlConfig.featureFlags.isEnabled(11)) {
							DataCenter.deleteData(context,
									CodecUtil.getAppKey(context), "activity");
						}
						if (!controlConfig.featureFlags.isEnabled(16)) {
							DataCenter.deleteData(context,
									CodecUtil.getAppKey(context), "event");
						}
						if (!controlConfig.featureFlags.isEnabled(17)) {
							DataCenter.deleteData(context,
									CodecUtil.getAppKey(context), "social");
						}
						if (!controlConfig.featureFlags.isEnabled(19)) {
							DataCenter.deleteData(context,
									CodecUtil.getAppKey(context), "live");
						}
						if (!controlConfig.featureFlags.isEnabled(20)) {
							DataCenter.deleteData(context,
									CodecUtil.getAppKey(context), "play");
						}
					}
					if(controlConfig.timers!=null){
						HashMap<String, Long> timers=controlConfig.timers.timers;
						// Each timer key is stored as its own grade interval; keys absent from the
						// document are not touched by this loop.
						for(String key:timers.keySet()){
							long interval2=timers.get(key);
							GlobalConfig.setGradeInterval(context, key, interval2);
						}
					}
					// The header is refreshed only after a body was received and applied.
					HeaderBuilder.refresh(context);
					CodecUtil.logDebug("Control", "over");
					return;
				}
			}
		} catch (Exception e) {
			CodecUtil.logError("Control", "", e);
		}
	}

	/**
	 * Returns the body read as UTF-8, or null for a status outside 200 to 299, any exception, or a
	 * null stream; the finally block closes the stream and disconnects even on the early return.
	 */
	private static String httpGet(String url) {
		HttpURLConnection connection = null;
		InputStream stream = null;
		String body = null;
		try {
			connection = CodecUtil.openConnection(url, "GET", null, "UTF-8");
			int responseCode = connection.getResponseCode();
			if ((responseCode < 200) || (responseCode >= 300)) {
				return body;
			}
			stream = connection.getInputStream();
			if (stream != null)
				body = CodecUtil.readStream(stream, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null)
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (connection != null)
				connection.disconnect();
		}
		return body;
	}
}
