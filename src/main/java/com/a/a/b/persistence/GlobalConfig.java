/*
 * Holds the reporting SDK's settings as static fields, loaded once from persisted storage and kept
 * in sync by setters. Call init first so that getAppVersion and getContext have a context.
 * loadConfig then migrates the old storage folder once, reads the persisted limits and intervals,
 * and applies a storage-based cap. Most setters update both the field and the EventMarker store;
 * some getters read the store each time, with the field as the default. The class also derives
 * storage and lock paths, a persisted device id, per-package send counts and a random sampling
 * decision.
 */
package com.a.a.b.persistence;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.a.a.stats.StatAgent;
import com.a.a.stats.StatAgentConfig;
import com.a.a.stats.ReportStrategy;
import com.talmetec.agent.stats.control.FeatureFlags;

import java.io.File;
import java.util.HashMap;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

/**
 * 报表配置
 *
 *
 */
public final class GlobalConfig {
    /**
     * Set by init to the application context; getAppVersion and getContext need it.
     */
    private static Context appContext = null;
    public static int mode = 0;

    // 最新版本号
    private static String lastVersion = "";

    // 来自程序的版本号
    private static String appVersion = "";

    private static String tag = "";

    private static String lockBase = "";

    private static String storageDir = "";

    /**
     * Only setContinueSessionMillis writes this, and it is never read here.
     */
    private static long continueSessionMillis = 30 * 1000;

    public static String plogUrl = "http://p.analytics.example/pstat/plog.php";
    public static String updateUrl = "http://p.analytics.example/update/update.php";
    public static String functionGifUrl = "http://f.analytics.example/msl/sdk/function.gif";
    public static String updateGifUrl = "http://f.analytics.example/update/update.gif";
    public static String sdkAkUrl = "http://sdk.analytics.example/ak/";


    // 数据持久化存储目录
    public static String persistenceDir = "analytics/sdk/persistence/";

    /**
     * 5 * 1024 = 5120. This can be overridden from storage in loadConfig.
     */
    private static long packageMaxSize = 5 * 1024;

    private static long reportProtocol = 1;

    // 反馈功能
    private static long feedback = 0x00010;
    private static long maxExceptionCount = 100;
    private static long reportTimerMaxTime = 30L;
    // 设备信息
    private static String deviceInfo = null;

    // --------------配置部分-----------------------
    // 缓存文件最大容量2M
    private static long maxBackupSize = 0x200000L;
    // 50M 最小存储空间
    private static long minStorageSize = 0x3200000L;

    // 配置时间间隔
    private static long timeIntervalConfig = 24L;

    /**
     * Maps keys such as "G2L5" to intervals in seconds. It is seeded in loadConfig and used by the
     * interval getters as the default for a stored value.
     */
    private static HashMap gradeIntervals = new HashMap();

    private static long timeIntervalBg = 28800L;

    private static long reportToSleepTimes = 1L;

    // 限定的项目
    private static long limitItems = 0x1B1D77L;

    /**
     * Built from the starting limitItems value and rebuilt by setLimitItems; getLimitItems builds
     * its own instance from storage instead.
     */
    private static FeatureFlags limitItemsConfig = new FeatureFlags(limitItems);

    /**
     * 上下文初始化
     *
     * @param context
     */
    public static void init(Context context) {
        // The application context is kept rather than the passed one, so no Activity is held by
        // this static field.
        appContext = context.getApplicationContext();
    }

    /**
     * 读取上一次最新版本号
     *
     * @param context
     */
    public static void loadConfig(Context context) {
        String pName = CodecUtil.getChannelId(context);
        // Runs once per channel id. It moves the data folder named by the digest of the package
        // name to a folder named by the channel id, then sets the flag so the move is not
        // repeated.
        boolean upgradeFlag = EventMarker.getBoolean(context,
                "tt_upgrade_flag-" + pName, false);
        if (!upgradeFlag) {
            String storageDirName = CodecUtil.digest(Base64
                    .encode(CodecUtil.toBytes(context.getPackageName()),
                            Base64.NO_WRAP));
            FileUtil.move(getStoragePath(context) + storageDirName,
                    getStoragePath(context) + pName);
            EventMarker.put(context, "tt_upgrade_flag-" + pName, true);
        }

        // The contains check stops the channel parameter from being appended again when loadConfig
        // runs more than once.
        if (!updateUrl.contains("?")) {
            updateUrl = updateUrl + "?p=" + CodecUtil.getChannelId(context);
        }

        if (TextUtils.isEmpty(appVersion)) {
            appVersion = CodecUtil.getAppVersion(context);
        }
        // With no stored LastVersion, the current app version is used.
        lastVersion = EventMarker.getString(context, "LastVersion", appVersion);

        // 加载配置信息
        minStorageSize = EventMarker.getLong(context, "MinStorageSize",
                minStorageSize, true);
        maxBackupSize = EventMarker.getLong(context, "MaxBackupSize",
                maxBackupSize, true);
        long availableStorage = CodecUtil.getAvailableStorage(context);
        // Caps the backup size on a device with little free space. For example, with 80 MB free
        // and the default 0x200000 (2 MB), maxBackupSize becomes 102400 bytes; with 200 MB free it
        // is left alone.
        if (availableStorage < 100 * 1024 * 1024L && maxBackupSize > 100 * 1024L) {
            maxBackupSize = 100 * 1024;
        }
        packageMaxSize = EventMarker.getLong(context, "PackageMaxSize",
                packageMaxSize, true);

        feedback = EventMarker.getLong(context, "Feedback", feedback, true);

        // ----------------------时间配置
        timeIntervalConfig = EventMarker.getLong(context,
                "timeInterval_Config", timeIntervalConfig, true);


        // Seeds each grade key with its default in seconds: 86400 for the L1 keys, and 600, 300,
        // 180 and 30 for G2, G3, G4 and W with L5. A stored value replaces the default.
        try {
            gradeIntervals.put("G2L1", EventMarker.getLong(context,
                    "G2L1", 86400L, true));
            gradeIntervals.put("G3L1", EventMarker.getLong(context,
                    "G3L1", 86400L, true));
            gradeIntervals.put("G4L1", EventMarker.getLong(context,
                    "G4L1", 86400L, true));
            gradeIntervals.put("WL1", EventMarker.getLong(context,
                    "WL1", 86400L, true));
            gradeIntervals.put("G2L5", EventMarker.getLong(context,
                    "G2L5", 10 * 60L, true));
            gradeIntervals.put("G3L5", EventMarker.getLong(context,
                    "G3L5", 5 * 60L, true));
            gradeIntervals.put("G4L5", EventMarker.getLong(context,
                    "G4L5", 3 * 60L, true));
            gradeIntervals.put("WL5", EventMarker.getLong(context,
                    "WL5", 30L, true));
        } catch (Exception e) {
            // The stack trace is reported as an event only when bit 0x0002 of feedback is set; it
            // is always logged.
            if (CodecUtil.hasFlag(feedback, 0x0002)) {
                StatAgent.reportEventAsync(context,
                        CodecUtil.stackTrace(e),
                        "dcsdk");
            }
            CodecUtil.log("GlobalConfig", "", e);
        }

        // Device info is built only when report type 8 is not configured and bit 0x0004 of
        // feedback is set; otherwise getDeviceInfo returns null.
        if (!StatAgentConfig.hasReportType(8)) {
            if (CodecUtil.hasFlag(feedback, 0x0004)) {
                deviceInfo = CodecUtil.buildDeviceInfo(context);
            }
        }
    }

    /**
     * 获取上一个最新版本号
     *
     * @return
     */
    public static String getLastVersion() {
        return lastVersion;
    }


    /**
     * 设置应用版本号
     *
     * @param ver
     */
    public static void setAppVersion(String ver) {
        appVersion = ver;
    }

    public static String getAppVersion() {
        // Falls back to the context's version when none was set, so init must have run before the
        // first call.
        if (TextUtils.isEmpty(appVersion)) {
            appVersion = CodecUtil.getAppVersion(appContext);
        }
        return appVersion;
    }

    public static String getM2(Context context) {
        // Read through PersistentCache under the "QH_SDK_M2" marker, so a value set in this
        // process is served from memory.
        return PersistentCache.getString("QH_SDK_M2", context,
                "M2", "");
    }

    public static void setM2(Context context, String m2) {
        PersistentCache.putString("QH_SDK_M2", context,
                "M2", m2);
        CodecUtil.log("GlobalConfig", "SetM2=" + m2);
    }

    /**
     * 根据文件名获取锁文件路径
     *
     * @param context
     * @param file
     * @return
     */
    public static String getLockFilePath(Context context, String file) {
        if (lockBase.length() == 0) {

            // Computed once per process: the base dir, "lock/", then the digest of the Base64
            // package name.
            lockBase = FileUtil.getBaseDir(context)
                    + "lock/"
                    + CodecUtil.digest(Base64.encode(
                    CodecUtil.toBytes(context.getPackageName()),
                    Base64.NO_WRAP));
            File temp = new File(FileUtil.getBaseDir(context) + "lock/");
            if (!temp.exists()) {
                // mkdir creates only the last level, so the base dir must already exist.
                temp.mkdir();
            }
        }
        // For file "upload" this gives "<base>lock/<digest>.upload.lock", which is created empty
        // if missing.
        String lock = lockBase + "." + file + ".lock";
        File f = new File(lock);
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (Exception e) {
                CodecUtil.log("GlobalConfig", "", e);
            }
        }
        return lock;
    }

    /**
     * 获取数据文件存放路径
     *
     * @param context
     * @return
     */
    private static String getStoragePath(Context context) {
        // Cached after the first lookup; every data file path here is this prefix plus a file
        // name.
        if (storageDir.length() == 0) {
            storageDir = FileUtil.getStoragePath(context);
        }
        return storageDir;
    }

    /**
     * 获取发送次数
     *
     * @param context
     * @param packageName
     * @return
     */

    public static long getCount(Context context, String packageName) {
        // Defaults to 1 when the file is empty, does not parse as a long, or cannot be read. For
        // example, a file holding "7" gives 7.
        long sendCount = 1;
        try {
            String result = FileUtil.readFirstLine(getStoragePath(context)
                    + packageName, 20);
            if (result.length() > 0) {
                try {
                    sendCount = Long.parseLong(result);
                } catch (Exception ex) {
                    return 1;
                }
            }
            CodecUtil.log("TTimes---packageName", "TTimes:" + sendCount
                    + "-----appkey" + packageName);
        } catch (Exception ex) {
            sendCount = 1;
            CodecUtil.logError("GlobalConfig", ex.toString());
        }
        return sendCount;
    }

    /**
     * 保存发送次数
     *
     * @param context
     * @param count
     * @param packageName
     */
    public static void saveCount(Context context, long count, String packageName) {
        try {
            // Overwrites the per-package file that getCount reads; failures are only logged.
            FileUtil.writeString(getStoragePath(context) + packageName,
                    String.valueOf(count));
        } catch (Exception ex) {
            CodecUtil.logError("GlobalConfig", ex.toString());
        }
    }

    /**
     * 是否采样
     *
     * @param context
     * @param packageName
     * @return
     */

    public static boolean isSampled(Context context, String packageName) {
        Long samplingResult = EventMarker.getLong(context,
                "SamplingResult_" + packageName, -1L, true);
        // -1 means the package passed sampling. It is also the default, so a package that never
        // had a rate set counts as sampled.
        return samplingResult == -1;
    }

    /**
     * 设置采样
     *
     * @param percent
     */

    public static void setSamplingRate(Context context, String packageName,
                                       long percent) {

        long oldPercent = EventMarker.getLong(context, "Sampling_"
                        + packageName, -1L, true);

        // A new draw happens only when the rate changes, so a package keeps its outcome across
        // calls with the same rate.
        if (percent != oldPercent) {
            CodecUtil.log("GlobalConfig", packageName + "的采样比例设置为：" + percent);
            EventMarker
                    .put(context, "Sampling_" + packageName, Long.valueOf(percent));
            // Zero or negative rates always fail sampling (-2).
            if (percent <= 0) {
                EventMarker.put(context, "SamplingResult_" + packageName, -2L);
            } else {
                int random = new Random().nextInt(100);
                CodecUtil.log("GlobalConfig", packageName + "的采样抽签值为："
                        + random);
                // nextInt(100) gives 0 to 99, so a rate of 30 passes on draws 0 to 29 (30 of 100).
                // A rate of 100 or more always passes.
                if (random < percent) {
                    // 通过采样
                    EventMarker
                            .put(context, "SamplingResult_" + packageName, -1L);
                } else {
                    // 未通过采样
                    EventMarker
                            .put(context, "SamplingResult_" + packageName, -2L);
                }
            }
        }
    }

    public static String getDeviceInfo() {
        return deviceInfo;
    }

    private static long getGradeOrDefault(String gradeL, long def) {
        long interval;
        // Uses the in-memory value when present, otherwise the caller's default.
        if (gradeIntervals.containsKey(gradeL)) {
            interval = (Long) gradeIntervals.get(gradeL);
        } else {
            interval = def;
        }
        return interval;
    }

    /**
     * G2时间间隔 s
     *
     * @param context
     * @param age
     * @return
     */
    public static long getG2Interval(Context context, ReportStrategy age) {
        long result;
        // The key is the prefix plus the enum constant name; for example, L5 gives "G2L5",
        // matching a key seeded in loadConfig.
        String gradeL = "G2" + age.name();
        long def = 60 * 10L;
        result = getGradeOrDefault(gradeL, def);
        // A stored value under the same key wins over the in-memory or default value.
        result = EventMarker.getLong(context, gradeL,
                result, true);
        return result;
    }

    /**
     * G3时间间隔 s
     *
     * @param context
     * @param age
     * @return
     */
    public static long getG3Interval(Context context, ReportStrategy age) {
        long result;
        String gradeL = "G3" + age.name();
        long def = 60 * 5L;
        result = getGradeOrDefault(gradeL, def);
        result = EventMarker.getLong(context, gradeL,
                result, true);
        return result;
    }

    /**
     * G4时间间隔 s
     *
     * @param context
     * @param age
     * @return
     */
    public static long getG4Interval(Context context, ReportStrategy age) {
        long result;
        String gradeL = "G4" + age.name();
        long def = 60 * 3L;
        result = getGradeOrDefault(gradeL, def);
        result = EventMarker.getLong(context, gradeL,
                result, true);
        return result;
    }

    /**
     * 无线时间间隔 s
     *
     * @param context
     * @param age
     * @return
     */
    public static long getWifiInterval(Context context, ReportStrategy age) {
        long result;
        // Uses the "W" prefix, so L1 maps to "WL1", with a 30-second default.
        String gradeL = "W" + age.name();
        long def = 30L;
        result = getGradeOrDefault(gradeL, def);
        result = EventMarker.getLong(context, gradeL,
                result, true);
        return result;
    }

    public static void setTimeIntervalBg(Context context, long data) {
        timeIntervalBg = data;
        // Only persisted here; nothing in this class reads timeInterval_BG back.
        EventMarker.put(context, "timeInterval_BG", timeIntervalBg);
    }

    public static long getTimeIntervalConfig() {
        return timeIntervalConfig;
    }

    public static void setTimeIntervalConfig(Context context, long data) {
        timeIntervalConfig = data;
        EventMarker.put(context, "timeInterval_Config", data);
    }

    public static long getReportToSleepTimes(Context context) {
        // Read from storage on every call, with the field used only as the default.
        return EventMarker.getLong(context, "reportToSleepTimes",
                reportToSleepTimes, true);
    }

    public static void setReportToSleepTimes(Context context, long times) {
        reportToSleepTimes = times;
        EventMarker.put(context, "reportToSleepTimes", reportToSleepTimes);
    }

    public static void setContinueSessionMillis(Context context, long data) {
        continueSessionMillis = data;
        EventMarker.put(context, "ContinueSessionMillis", data);
    }

    public static long getPackageMaxSize() {
        return packageMaxSize;
    }

    public static void setPackageMaxSize(Context context, long packageMaxSize) {
        GlobalConfig.packageMaxSize = packageMaxSize;
        EventMarker.put(context, "PackageMaxSize", packageMaxSize);
    }

    public static long getMaxBackupSize() {
        return maxBackupSize;
    }

    public static void setMaxBackupSize(Context context, long maxBackupSize) {
        GlobalConfig.maxBackupSize = maxBackupSize;
        EventMarker.put(context, "MaxBackupSize", maxBackupSize);
    }

    public static long getMinStorageSize() {
        return minStorageSize;
    }

    public static void setMinStorageSize(Context context, long minStorageSize) {
        GlobalConfig.minStorageSize = minStorageSize;
        EventMarker.put(context, "MinStorageSize", minStorageSize);
    }

    public static long getReportProtocol(Context context) {
        // The stored value wins over the field; the setter writes under the same key.
        return EventMarker.getLong(context, "ReportPortocol",
                reportProtocol, true);
    }

    public static void setReportProtocol(Context context, long portocol) {
        reportProtocol = portocol;
        EventMarker.put(context, "ReportPortocol", reportProtocol);
    }

    public static long getFeedback() {
        return feedback;
    }

    public static void setFeedback(Context context, long feedback) {
        GlobalConfig.feedback = feedback;
        EventMarker.put(context, "Feedback", GlobalConfig.feedback);
    }

    public static void setMaxExceptionCount(Context context, long maxExceptionCount) {
        GlobalConfig.maxExceptionCount = maxExceptionCount;
        EventMarker.put(context, "MaxExceptionCount", GlobalConfig.maxExceptionCount);
    }

    public static long getReportTimerMaxTime(Context context) {
        // Read through PersistentCache, which may answer from its in-memory copy rather than
        // storage.
        return PersistentCache.getLong(context, "ReportTimerMaxTime",
                reportTimerMaxTime);
    }

    public static void setReportTimerMaxTime(Context context, long reportTimerMaxTime) {
        GlobalConfig.reportTimerMaxTime = reportTimerMaxTime;
        EventMarker.put(context, "ReportTimerMaxTime", GlobalConfig.reportTimerMaxTime);
    }

    /**
     * 获取限定的项目
     *
     * @param context
     * @return
     */
    public static FeatureFlags getLimitItems(Context context) {
        // Returns a fresh FeatureFlags from the stored value, or from the field's value when none
        // is stored.
        return new FeatureFlags(EventMarker.getLong(context, "LimitItems",
                limitItems, true));
    }

    /**
     * 设置限定项目
     *
     * @param context
     * @param value
     */
    public static void setLimitItems(Context context, long value) {
        CodecUtil.log("GlobalConfig", "---------------" + value);
        GlobalConfig.limitItems = value;
        // Rebuilt so that limitItemsConfig matches the new value.
        limitItemsConfig = new FeatureFlags(limitItems);
        EventMarker.put(context, "LimitItems", GlobalConfig.limitItems);
        CodecUtil.log("GlobalConfig", "LimitItems:" + GlobalConfig.limitItems);
    }

    public static void setGradeInterval(Context context, String key,
                                        long interval) {
        // Updates the in-memory map and storage together, so getGradeOrDefault and the stored read
        // agree.
        gradeIntervals.put(key, interval);
        EventMarker.put(context, key, Long.valueOf(interval));
        CodecUtil.log("GlobalConfig", key + ":" + interval);
    }

    public static String getDeviceId(Context context) {
        String deviceId = "";
        try {
            // Read from dcsdid.dat under the storage path. The first call writes a 32-character
            // dashless random UUID and later calls return it; any exception gives "".
            String devicePath = getStoragePath(context) + "dcsdid.dat";
            deviceId = FileUtil.readFirstLine(devicePath, 50);
            if (deviceId.length() == 0) {
                deviceId = UUID.randomUUID().toString().replace("-", "");
                FileUtil.writeString(devicePath, deviceId);
            }
        } catch (Exception e) {
            deviceId = "";
        }
        return deviceId;
    }

    public static float getTimeZoneOffsetHours() {
        float result;
        TimeZone tz = TimeZone.getDefault();
        // getRawOffset excludes daylight saving. For example, +05:30 is 19800000 ms, which becomes
        // 5.5 after dividing by 60, 60 and 1000.
        float hourOffset = (float) tz.getRawOffset();
        hourOffset = hourOffset / 60f / 60f / 1000;
        result = hourOffset;
        return result;
    }

    public static Context getContext() {
        return appContext;
    }
}
