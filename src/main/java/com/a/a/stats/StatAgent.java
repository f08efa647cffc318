/*
 * Public entry point of the statistics agent. init sets up GlobalConfig and queues a StartupTask
 * on its first call; later calls return at once. Every reportEvent overload goes through sendEvent
 * to EventReporter, with ReportStrategy.L5 and ReportMode.A as defaults. Error reports, policy
 * tags and startup work run as tasks on the executor shared with EventReporter, and SendDataTask
 * reads the static sending and immediateReport flags from other threads.
 */
package com.a.a.stats;

import android.annotation.SuppressLint;
import android.content.Context;

import com.a.a.b.persistence.CodecUtil;
import com.a.a.b.persistence.EventMarker;
import com.a.a.b.persistence.GlobalConfig;
import com.a.a.b.persistence.HeaderBuilder;
import com.talmetec.agent.stats.event.EventReporter;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

public class StatAgent {

    /**
     * 错误日志统计来源内部标识
     */
    private static final String DCSDK = "dcsdk";
    private static long lastEventId = 0;
    private static long lastSendTime = 0;
    private static String lastSessionId = null;
    private static String lastError = null;
    private static StatAgent impl = new StatAgent();
    /** 线程池 */
    static ExecutorService executor = EventReporter.executor;
    private static boolean sessionStarted = true;
    static boolean sending = false;
    /**
     * Read by SendDataTask: when no last send date exists, true makes it upload at once.
     */
    static boolean immediateReport = false;
    private static boolean running = false;
    private static boolean reportingEnabled = false;
    private static boolean debugLogging = false;
    private static boolean crashReporting = false;

    /**
     * Set after the first init whether or not setup succeeded, so init never runs setup twice.
     */
    private static boolean repeatedInit = false;

    private static boolean startEnabled = true;
    /**
     * Held in memory only; setChannel also writes it as the "ch" header tag.
     */
    private static String channel;

    private StatAgent() {
    }

    public static void setImmediateReport(boolean bl) {
        immediateReport = bl;
    }

    /**
     * 初始化
     *
     * @param context
     *            上下文
     */
    public static synchronized void init(Context context) {
        // Because the method is synchronized and checks this flag, concurrent first calls run the
        // setup only once.
        if (repeatedInit)
            return;
        try {
            Context localContext = context.getApplicationContext();
            GlobalConfig.init(localContext);
            StartupTask localTask = new StartupTask(localContext);
            executor.execute(localTask);
        } catch (Exception e) {
            // When feedback level 2 is enabled, a failed setup is reported as a "dcsdk" error.
            // That task calls init again, which blocks until this call finishes and then returns
            // at once.
            if(CodecUtil
                    .isLevelEnabled(GlobalConfig.getFeedback(), 2)){
                reportEventAsync(context, CodecUtil.getStackTrace(e), DCSDK);
            }
            CodecUtil.logException("QHStatAgent", "",
                    e);
        }
        repeatedInit = true;
    }

    /**
     * The queued task keeps only the application context. The source "dcsdk" marks internal
     * errors, which ExceptionReportTask caps.
     */
    public static void reportEventAsync(Context context, String  errorMsg,
                                        String source){
        Context localContext = context.getApplicationContext();
        ExceptionReportTask localTask = new ExceptionReportTask(localContext,
                errorMsg, source);
        executor.execute(localTask);
    }

    /**
     * 上报事件
     *
     * @param context
     *            上下文
     * @param pEventId
     *            事件ID
     */
    public static void reportEvent(Context context, String pEventId) {
        // Uses no label, no attribute map, strategy L5 and mode A.
        sendEvent(context, pEventId, null, null, ReportStrategy.L5,
                ReportMode.A);
    }

    /**
     * 上报事件
     * 
     * @param context
     *            上下文
     * @param pEventId
     *            事件ID
     * @param pEventLabel
     *            事件属性
     * @param strategy
     *            上报策略
     * @param mode
     *            上报数据模式
     */
    public static void reportEvent(Context context, String pEventId,
            String pEventLabel, ReportStrategy strategy, ReportMode mode) {
        sendEvent(context, pEventId, pEventLabel, null, strategy, mode);
    }

    /**
     * 上报事件
     * 
     * @param context
     *            上下文
     * @param pEventId
     *            事件ID
     * @param pMap
     *            事件属性
     */
    @SuppressWarnings("rawtypes")
    public static void reportEvent(Context context, String pEventId, HashMap pMap) {
        sendEvent(context, pEventId, null, pMap, ReportStrategy.L5,
                ReportMode.A);
    }

    /**
     * 上报事件
     *
     * @param context
     *            上下文
     * @param pEventId
     *            事件ID
     * @param pMap
     *            事件属性
     * @param strategy
     *            上报策略
     * @param mode
     *            上报数据模式
     */
    @SuppressWarnings("rawtypes")
    public static void reportEvent(Context context, String pEventId,
                                   HashMap pMap, ReportStrategy strategy, ReportMode mode) {
        sendEvent(context, pEventId, null, pMap, strategy, mode);
    }

    /**
     * Label and map are null when a caller does not supply them, and EventReporter receives them
     * as given.
     */
    private static void sendEvent(Context context, String pEventId,
            String pEventLabel, HashMap pMap, ReportStrategy strategy,
            ReportMode mode) {
        EventReporter.reportEvent(context, pEventId, pEventLabel, pMap,
                strategy, mode);
    }

    /**
     * 上报策略
     * 
     * @param context
     *            上下文
     * @param policy
     *            策略类型，只处理0和1
     */
    @SuppressLint("InlinedApi")
    public static void setReportPolicy(Context context, final int policy) {
        // init runs first so that the config exists before the stored policy is read.
        init(context);
        Context localContext = context.getApplicationContext();
        CodecUtil.log("reportType", String.valueOf(policy));
        // Values other than 0 and 1 are ignored and not stored. For example, with stored policy 0
        // and new policy 1, reportData(false) sends pending data and then 1 is stored as a Long;
        // going from 1 to 0 resets the policy state instead.
        if ((policy == 0) || (policy == 1)) {
            if (policy == 1
                    && CodecUtil.getReportPolicy(localContext) == 0) {
                CodecUtil.reportData(localContext, false);
            } else if (policy == 0
                    && CodecUtil.getReportPolicy(localContext) == 1) {
                CodecUtil.resetReportPolicy(localContext);
            }
            EventMarker.putValue(localContext,
                    "local_report_policy", Long.valueOf(policy));
        }
    }

    public static void clearRunning() {
        running = false;
    }

    public static boolean isRunning() {
        return running;
    }

    /**
     * 上报策略
     *
     * @param context
     *            上下文
     * @param policyType
     *            策略类型
     * @param policyValue
     *            上传策略的值
     */
    public static void reportStrategy(final Context context, final String policyType,
                                      final int policyValue) {
        // A null context is only logged. Otherwise PolicyReportTask stores the policy on the
        // executor.
        if (context == null) {
            CodecUtil.warn("QHStatAgent", "参数context为空值，请传入非空值");
        } else {
            Context localContext = context.getApplicationContext();
            PolicyReportTask localTask = new PolicyReportTask(localContext,
                    policyType, policyValue);
            executor.execute(localTask);
        }
    }

    /**
     * 设置渠道号
     *
     * @param context
     *            上下文
     * @param channel
     *            渠道号
     */
    public static void setChannel(Context context, String channel) {
        // getChannel returns this field, so it is null until setChannel has been called in the
        // current process; the "ch" tag is stored under the caller's identity.
        StatAgent.channel = channel;
        HeaderBuilder.setTag(context, CodecUtil.getIdentity(context), "ch", channel);
    }

    /**
     * 获取渠道号
     */
    public static String getChannel() {
        return channel;
    }

}
