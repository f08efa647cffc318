/*
 * Stores statistics events as encoded JSON objects in per-package files and moves them from data
 * files through a report file into a backup file for upload. appendRecord, putRecord,
 * stripHeaderFields and removeRecord each take a FileLocker lock on dbHandle. Each then reads a
 * file with readJson, edits the object and passes it to writeJson, which adds a header and appends
 * through writeContent. flush runs mergeLogs, which folds data files into the report file and then
 * folds the report file into the backup file record by record, numbering page depths on the way.
 * readReports hands out the first backup record and deleteReports removes it. The paths are static
 * fields set by the one instance that init builds, so init must run before getInstance or any
 * other member is used.
 */
package com.talmetec.sdk.stats.storage;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.a.a.stats.ReportStrategy;
import com.a.a.stats.StatAgent;
import com.a.a.stats.StatAgentConfig;
import com.talmetec.agent.stats.control.FeatureFlags;
import com.a.a.b.persistence.CodecUtil;
import com.a.a.b.persistence.EventJson;
import com.a.a.b.persistence.FileLocker;
import com.a.a.b.persistence.FileUtil;
import com.a.a.b.persistence.GlobalConfig;
import com.a.a.b.persistence.HeaderBuilder;
import com.a.a.b.persistence.IntervalStore;
import com.a.a.b.persistence.JsonUtil;
import com.a.a.b.persistence.PrefKey;
import com.a.a.b.persistence.RecordFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReportFileStore implements ReportStore {
    /**
     * Root directory for every path below; paths are formed by plain string concatenation, so this
     * value must already end with a separator.
     */
    private final String baseDir;
    /**
     * File that holds encoded records waiting for upload; readReports and deleteReports work on
     * its first record, and mergeLogs fills it from the report file.
     */
    protected static String backupPath;
    /**
     * Data file for level L5; every other level writes to this path plus "_" and the level name
     * (see pathForLevel).
     */
    protected static String dataPath;
    /**
     * Stays empty unless a channel is configured; then it is "data/<channel>-" under baseDir, and
     * the file listings add every file starting with it.
     */
    protected static String dataPrefix = "";
    /**
     * Intermediate file: mergeLogs gathers the data files here before merging it into the backup
     * file.
     */
    protected static String reportPath;
    private static ReportFileStore instance;
    /**
     * Lock path passed to FileLocker.forPath by every locked section, so reads and rewrites of the
     * data files do not interleave.
     */
    private final String dbHandle;

    /**
     * Sets the static paths; because init builds the instance only once, these paths are fixed for
     * the life of the process.
     */
    private ReportFileStore(Context context) {
        baseDir = StatAgentConfig.isNewVersion() ? FileUtil.getExternalPath(context) : FileUtil.getInternalPath(context);
        // When StatAgentConfig.isLocked is true, the file key is the process name; otherwise it is
        // the package name, Base64-encoded with flag 2 (NO_WRAP) and then passed through
        // CodecUtil.encode.
        String packageBase64 = StatAgentConfig.isLocked() ? CodecUtil.getProcessName(context) : CodecUtil.encode(Base64.encode(context.getPackageName().getBytes(), 2));
        // An empty process name falls back to the encoded package name with "_TMP" added, so the
        // key is never empty in locked mode.
        if (StatAgentConfig.isLocked() && TextUtils.isEmpty(packageBase64)) {
            packageBase64 = CodecUtil.encode(Base64.encode(context.getPackageName().getBytes(), 2)) + "_TMP";
        }
        reportPath = baseDir + "report/" + packageBase64;
        // With channel "c1", dataPrefix becomes baseDir + "data/c1-" and dataPath becomes baseDir
        // + "data/c1-" + key.
        if (TextUtils.isEmpty(StatAgentConfig.getChannel())) {
            dataPath = baseDir + "data/" + packageBase64;
        } else {
            dataPrefix = baseDir + "data/" + StatAgentConfig.getChannel() + "-";
            dataPath = dataPrefix + packageBase64;
        }
        backupPath = baseDir + "backup/" + packageBase64;
        this.dbHandle = FileLocker.getLockPath(context, "data");
    }

    /**
     * Only the first call builds the instance; later calls do nothing, even with another Context.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            ReportFileStore store = instance = new ReportFileStore(context);
            // The legacy file name uses the raw Base64 text of the package name, without
            // CodecUtil.encode, so it can differ from the key used in dataPath.
            String packageName = new String(Base64.encode(context.getPackageName().getBytes(), 2));
            String str = store.baseDir + "log/" + packageName;
            File file;
            File file2;
            if (!(str == null || dataPath == null || str.length() == 0 || dataPath.length() == 0)) {
                try {
                    file = new File(str);
                    // One-time migration of the legacy log file: it is merged into an existing
                    // data file or copied to a new one, and then deleted.
                    if (file.exists()) {
                        CodecUtil.log("QHFile", "将" + str + "的数据迁移至" + dataPath);
                        file2 = new File(dataPath);
                        if (file2.exists()) {
                            CodecUtil.log("QHFile", "当前文件大小：" + file2.length());
                            CodecUtil.log("QHFile", "upgrade.merge: " + str + "," + dataPath);
                            FileUtil.mergeFiles(str, dataPath);
                            FileUtil.deleteFile(str);
                        } else {
                            CodecUtil.log("QHFile", "当前文件大小：不存在");
                            CodecUtil.log("QHFile", "upgrade.move: " + str + "," + dataPath);
                            FileUtil.copyFile(str, dataPath);
                            FileUtil.deleteFile(str);
                        }
                        // file2 was created before the copy, so this length is read after the
                        // merge or copy has finished.
                        CodecUtil.log("QHFile", "迁移完毕：" + file2.length());
                    }
                } catch (Exception e) {
                    CodecUtil.log("QHFile", "", e);
                }
            }
        }
    }

    /**
     * For level L5 this returns dataPath; for L1 it returns dataPath + "_L1".
     */
    private static String pathForLevel(ReportStrategy strategy) {
        return strategy == ReportStrategy.L5 ? dataPath : dataPath + "_" + strategy.name();
    }

    @Override
    public final synchronized void appendRecord(Context context, String sessionId, String module, String tag, JSONObject event, ReportStrategy strategy) {
        // A null tag skips the whole call, and no lock is taken.
        if (tag != null) {
            FileLocker lock = FileLocker.forPath(this.dbHandle);
            try {
                // The lock is held across readJson and writeJson so no other locked writer can
                // change the file between the read and the write.
                lock.lock();
                String path = pathForLevel(strategy);
                // readJson throws if the stored content does not parse; control then jumps to the
                // outer catch and nothing is written.
                JSONObject json = readJson(path, sessionId);
                try {
                    JSONObject moduleObj;
                    if (json.has(module)) {
                        moduleObj = json.getJSONObject(module);
                    } else {
                        moduleObj = new JSONObject();
                        json.put(module, moduleObj);
                    }
                    JSONArray arr;
                    if (moduleObj.has(tag)) {
                        arr = moduleObj.getJSONArray(tag);
                    } else {
                        arr = new JSONArray();
                        moduleObj.put(tag, arr);
                    }
                    arr.put(event);
                } catch (JSONException e) {
                    if (CodecUtil.isLogEnabled(GlobalConfig.getFeedback(), 2)) {
                        StatAgent.reportEventAsync(context, CodecUtil.stackTraceOf(e), "dcsdk");
                    }
                    CodecUtil.log("QHFile", "", e);
                }
                writeJson(path, sessionId, json);
            } catch (Exception e2) {
                if (CodecUtil.isLogEnabled(GlobalConfig.getFeedback(), 2)) {
                    StatAgent.reportEventAsync(context, CodecUtil.stackTraceOf(e2), "dcsdk");
                }
                CodecUtil.log("QHFile", "", e2);
            } finally {
                lock.unlock();
                lock.close();
            }
        }
    }

    @Override
    public final synchronized void putRecord(Context context, String sessionId, String key, JSONObject value, ReportStrategy strategy) {
        FileLocker lock = FileLocker.forPath(this.dbHandle);
        try {
            lock.lock();
            String path = pathForLevel(strategy);
            JSONObject json = readJson(path, sessionId);
            JsonUtil.appendToArray(json, key, value);
            writeJson(path, sessionId, json);
        } catch (Exception e) {
            if (CodecUtil.isLogEnabled(GlobalConfig.getFeedback(), 2)) {
                StatAgent.reportEventAsync(context, CodecUtil.stackTraceOf(e), "dcsdk");
            }
            CodecUtil.log("QHFile", "", e);
        } finally {
            lock.unlock();
            lock.close();
        }
    }

    /**
     * Fails with IllegalArgumentException until init has been called.
     */
    public static ReportStore getInstance() {
        if (instance != null) {
            return instance;
        }
        throw new IllegalArgumentException("must call init");
    }

    /**
     * Reads the whole file at str and returns its decoded JSON object; the second argument is
     * passed to HeaderBuilder.buildHeader when checking an existing header.
     */
    private static JSONObject readJson(String str, String str2) throws Exception {
        JSONObject jSONObject = new JSONObject();
        RecordFile recordFile = new RecordFile(str);
        byte[] readAll;
        try {
            readAll = recordFile.readAll();
        } finally {
            recordFile.close();
        }
        // An empty file yields an empty object with no header; writeJson adds one later.
        if (readAll.length != 0) {
            String decode = CodecUtil.decode(readAll);
            // Content that decodes to an empty string is treated as an empty object.
            if (TextUtils.isEmpty(decode)) {
                decode = "{}";
            }
            // This parse sits outside the try below, so malformed content propagates to the caller
            // as an exception.
            jSONObject = new JSONObject(decode);
            try {
                if (jSONObject.length() > 0) {
                    if (!jSONObject.has("header")) {
                        // Objects stored without a header get one built for the current process
                        // name; when a last version is recorded, a copy made through toString gets
                        // that version as "vn", so the built header itself is not changed.
                        JSONObject buildHeader = HeaderBuilder.buildHeader(GlobalConfig.getContext(), CodecUtil.getProcessName(GlobalConfig.getContext()), false);
                        if (!TextUtils.isEmpty(GlobalConfig.getLastVersion())) {
                            buildHeader = new JSONObject(buildHeader.toString());
                            buildHeader.put("vn", GlobalConfig.getLastVersion());
                        }
                        jSONObject.put("header", buildHeader);
                        // When the app version differs from the last version, the old data is
                        // written with the old-version header, and an empty object is then started
                        // and added as a new line.
                        if (!GlobalConfig.getAppVersion().equalsIgnoreCase(GlobalConfig.getLastVersion())) {
                            writeJson(str, str2, jSONObject);
                            jSONObject = new JSONObject();
                            appendJsonLine(GlobalConfig.getContext(), jSONObject, str);
                            CodecUtil.log("QHFile", "LastVersion跟当前版本不同");
                        }
                    } else if (!HeaderBuilder.isSameHeader(jSONObject.getJSONObject("header"), 0L, HeaderBuilder.buildHeader(GlobalConfig.getContext(), str2, false), 0L)) {
                        jSONObject = new JSONObject();
                        appendJsonLine(GlobalConfig.getContext(), jSONObject, str);
                    }
                }
            } catch (OutOfMemoryError e) {
                CodecUtil.log("QHFile", "", e);
            } catch (InternalError e2) {
                CodecUtil.log("QHFile", "", e2);
            } catch (StackOverflowError e3) {
                CodecUtil.log("QHFile", "", e3);
            } catch (Exception e4) {
                CodecUtil.log("QHFile", "", e4);
            }
        }
        return jSONObject;
    }

    /**
     * Ensures a header, packs the object and appends it to the file at str; returns false when
     * writeContent skips the write for lack of space.
     */
    private static boolean writeJson(String str, String str2, JSONObject jSONObject) throws Exception {
        try {
            if (!jSONObject.has("header")) {
                jSONObject.put("header", HeaderBuilder.buildHeader(GlobalConfig.getContext(), str2, false));
            }
        } catch (Exception e) {
            CodecUtil.log("QHFile", "", e);
        }
        String pack = CodecUtil.pack(jSONObject.toString());
        // A packed object at or above the package size limit is followed by a newline and a packed
        // empty object.
        if (pack.length() >= GlobalConfig.getPackageMaxSize()) {
            pack = pack + "\n" + CodecUtil.pack("{}");
        }
        return writeContent(str, pack);
    }

    /**
     * Appends str2's bytes to the file at str; returns false without writing when free space is at
     * or below the minimum storage size.
     */
    private static boolean writeContent(String str, String str2) throws IOException {
        CodecUtil.log("QHFile", "写入数据：" + str2);
        long freeSpace = FileUtil.getFreeSpace();
        if (freeSpace <= GlobalConfig.getMinStorageSize()) {
            if (StatAgent.isRunning()) {
                Log.w("QHFile", "SD卡可用空间不足，放弃本次写入数据!" + freeSpace);
            }
            return false;
        }
        try {
            File file = new File(str);
            long length = file.length();
            // A file already larger than the maximum backup size is deleted first, so its old
            // content is lost and only this write remains.
            if (length > GlobalConfig.getMaxBackupSize()) {
                if (StatAgent.isRunning()) {
                    Log.w("QHFile", "文件超过最大限制，deleting" + length);
                }
                file.delete();
            }
        } catch (Exception e) {
            CodecUtil.log("QHFile", "删除大文件失败", e);
        }
        // RecordFile is closed in finally even when append throws; that exception reaches the
        // caller.
        RecordFile recordFile = new RecordFile(str);
        try {
            recordFile.append(str2.getBytes());
        } finally {
            recordFile.close();
        }
        return true;
    }

    /**
     * Sums the sizes of data and level files larger than 35 bytes; files of 30 and 40 bytes give
     * 40. On an error it returns the sum counted so far.
     */
    private static long totalFileSize() {
        long j = 0;
        try {
            List<String> listMergeFiles = listMergeFiles();
            int size = listMergeFiles.size();
            for (int i = 0; i < size; i++) {
                File file = new File((String) listMergeFiles.get(i));
                if (file.length() > 35) {
                    j += file.length();
                }
            }
        } catch (Exception e) {
            CodecUtil.log("QHFile", "", e);
        }
        return j;
    }

    @Override
    public final boolean canSend(Context context) {
        boolean canSend = true;
        // When either path is empty (init not yet run), the result stays true.
        if (!TextUtils.isEmpty(backupPath) && !TextUtils.isEmpty(dataPath)) {
            File file = new File(backupPath);
            ReportStrategy reportStrategy = ReportStrategy.L5;
            long totalFileSize = totalFileSize();
            // A nonexistent file has length 0, so the test passes only when the backup file is at
            // most 35 bytes and totalFileSize is at most 35; a 500-byte backup file makes the
            // result false.
            if (!file.exists() && totalFileSize == 0 || file.length() <= 35 && totalFileSize <= 35) {
                try {
                    if (!isSentToday(context)) {
                        long freeSpace = FileUtil.getFreeSpace();
                        if (freeSpace <= GlobalConfig.getMinStorageSize()) {
                            CodecUtil.log("QHFile", "FreeSize=" + freeSpace + ",getMinStorageSize=" + GlobalConfig.getMinStorageSize());
                            canSend = false;
                        }
                    }
                } catch (Exception e) {
                    CodecUtil.log("QHFile", "", e);
                }
            } else {
                canSend = false;
            }
        }
        return canSend;
    }

    @Override
    public final void flush() {
        mergeLogs();
    }

    private static boolean isSentToday(Context context) {
        // Asks IntervalStore whether a send is recorded for today under the PrefKey.LastSendDate
        // name.
        return IntervalStore.wasSentToday(context, PrefKey.LastSendDate.name());
    }

    /**
     * Joins the file's current encoded content, a newline and the packed object, and passes the
     * result to writeContent; errors are reported and logged, not thrown.
     */
    private static void appendJsonLine(Context context, JSONObject jSONObject, String str) {
        try {
            String pack = CodecUtil.pack(jSONObject.toString());
            RecordFile recordFile = new RecordFile(str);
            String content;
            try {
                content = CodecUtil.encode(recordFile.readAll());
            } finally {
                recordFile.close();
            }
            writeContent(str, content + "\n" + pack);
        } catch (Exception e) {
            if (CodecUtil.isLogEnabled(GlobalConfig.getFeedback(), 2)) {
                StatAgent.reportEventAsync(context, CodecUtil.stackTraceOf(e), "dcsdk");
            }
            CodecUtil.log("QHFile", "", e);
        }
    }

    @Override
    public final byte[] readReports(Context context) {
        RecordFile recordFile = null;
        try {
            recordFile = new RecordFile(backupPath);
            byte[] readRecord = recordFile.readRecord(0);
            // A first record shorter than 35 bytes counts as empty.
            if (readRecord.length < 35) {
                try {
                    // If nothing was sent today and free space is low, an encoded session header
                    // carrying the free-space figure is returned instead of data.
                    if (!isSentToday(context)) {
                        long freeSpace = FileUtil.getFreeSpace();
                        if (freeSpace <= GlobalConfig.getMinStorageSize()) {
                            CodecUtil.log("QHFile", "FreeSize=" + freeSpace + ",getMinStorageSize=" + GlobalConfig.getMinStorageSize());
                            readRecord = CodecUtil.encode(EventJson.buildSessionHeader(context, freeSpace).toString());
                            return readRecord;
                        }
                    }
                } catch (Exception e) {
                    CodecUtil.log("QHFile", "", e);
                }
                // The short first record is dropped only when more records follow, so the next
                // call can return the next one; the caller still gets an empty array now.
                if (recordFile.count() > 1) {
                    recordFile.removeFirst();
                }
                readRecord = new byte[0];
            }
            return readRecord;
        } catch (Exception e2) {
            CodecUtil.log("QHFile", "", e2);
        } finally {
            if (recordFile != null) {
                recordFile.close();
            }
        }
        return new byte[0];
    }

    @Override
    public final boolean deleteReports() {
        try {
            RecordFile recordFile = new RecordFile(backupPath);
            try {
                recordFile.removeFirst();
            } finally {
                recordFile.close();
            }
        } catch (Exception e) {
            CodecUtil.log("QHFile", "", e);
        }
        return false;
    }

    // Merges jSONObject into jSONObject2; returns false when headers or types do not allow merging.
    private static boolean mergeJson(JSONObject jSONObject, JSONObject jSONObject2) throws JSONException {
        // The header and type checks run only when both objects carry a header; otherwise merging
        // goes ahead.
        if (jSONObject2.has("header") && jSONObject.has("header")) {
            JSONObject header = jSONObject.getJSONObject("header");
            JSONObject header2 = jSONObject2.getJSONObject("header");
            long optLong = JsonUtil.optLong(jSONObject, "type", 0L);
            long optLong2 = JsonUtil.optLong(jSONObject2, "type", 0L);
            // A type of 1 on either side, or 3 on both sides, blocks merging; a missing type
            // counts as 0.
            if (optLong == 1 || optLong2 == 1 || (optLong == 3 && optLong2 == 3)) {
                return false;
            }
            if (!HeaderBuilder.isSameHeader(header, optLong, header2, optLong2)) {
                return false;
            }
        }
        Iterator keys = jSONObject.keys();
        while (keys.hasNext()) {
            String str = (String) keys.next();
            try {
                Iterator keys2;
                // Header and type from the source replace the target's values.
                if (str.equalsIgnoreCase("header")) {
                    jSONObject2.put(str, jSONObject.getJSONObject(str));
                } else if (str.equalsIgnoreCase("type")) {
                    jSONObject2.put(str, jSONObject.get(str));
                } else if (JSONArray.class.isInstance(jSONObject.get(str))) {
                    JSONArray jSONArray = jSONObject.getJSONArray(str);
                    for (int i = 0; i < jSONArray.length(); i++) {
                        JsonUtil.appendToArray(jSONObject2, str, jSONArray.getJSONObject(i));
                    }
                } else {
                    // For object values, matching arrays are appended into the target's object
                    // under the same sub-key; non-array values inside an existing object are not
                    // copied.
                    JSONObject jSONObject3 = jSONObject.getJSONObject(str);
                    if (jSONObject2.has(str)) {
                        JSONObject jSONObject4 = jSONObject2.getJSONObject(str);
                        keys2 = jSONObject3.keys();
                        while (keys2.hasNext()) {
                            String str2 = (String) keys2.next();
                            if (JSONArray.class.isInstance(jSONObject3.get(str2))) {
                                JSONArray jSONArray2 = jSONObject3.getJSONArray(str2);
                                for (int i2 = 0; i2 < jSONArray2.length(); i2++) {
                                    JsonUtil.appendToArray(jSONObject4, str2, jSONArray2.getJSONObject(i2));
                                }
                            }
                        }
                    } else {
                        // A key the target lacks takes the source's object itself.
                        jSONObject2.put(str, jSONObject3);
                    }
                }
            } catch (JSONException e) {
                CodecUtil.log("QHFile", "", e);
            }
        }
        return true;
    }

    // Merges the records of file str into the records of file str2, then deletes str.
    private static void mergeFile(String str, String str2) {
        RecordFile recordFile = new RecordFile(str);
        RecordFile recordFile2 = new RecordFile(str2);
        try {
            // set once the current target record is full and the next one has to be written as a new record
            boolean z = false;
            CodecUtil.log("QHFile", "共有" + recordFile.count() + "条数据待合并，待上报数据" + recordFile2.count() + "条");
            JSONObject jSONObject;
            try {
                // The target's full content starts the running merged object, unless it is already
                // at the package size limit or shorter than 35 bytes.
                byte[] readAll = recordFile2.readAll();
                if (readAll.length >= GlobalConfig.getPackageMaxSize()) {
                    z = true;
                    jSONObject = new JSONObject();
                } else if (readAll.length < 35) {
                    jSONObject = new JSONObject();
                } else {
                    jSONObject = new JSONObject(CodecUtil.decode(readAll));
                }
            } catch (Exception e) {
                CodecUtil.log("QHFile", "", e);
                jSONObject = new JSONObject();
            }
            int mergedCount = 0;
            for (int i = 0; i < recordFile.count(); i++) {
                byte[] readRecord = recordFile.readRecord(i);
                try {
                    String decode = CodecUtil.decode(readRecord);
                    // Empty records are skipped and are not counted as merged.
                    if (decode.equals("{}") || decode.equals("")) {
                        continue;
                    }
                    JSONObject jSONObject2 = new JSONObject(decode);
                    // Page numbering runs before merging; changed is true whenever the record has
                    // an "activity" key.
                    boolean changed = mergeActivities(jSONObject2);
                    // On a successful merge the whole merged object is encoded again; while z is
                    // false it is appended, otherwise it starts a new record through write and
                    // clears z.
                    if (mergeJson(jSONObject2, jSONObject)) {
                        mergedCount++;
                        byte[] encode = CodecUtil.encode(jSONObject.toString());
                        if (z) {
                            recordFile2.write(encode);
                            z = false;
                        } else {
                            recordFile2.append(encode);
                        }
                        // Once the encoded merged object reaches the package size limit, merging
                        // starts over with an empty object in a new record.
                        if (encode.length >= GlobalConfig.getPackageMaxSize()) {
                            jSONObject = new JSONObject();
                            z = true;
                        }
                    } else {
                        // A record that cannot merge is written as its own record, packed again
                        // only if page numbering ran, and it becomes the new running object unless
                        // it is over the limit.
                        if (changed) {
                            readRecord = CodecUtil.toBytes(CodecUtil.pack(jSONObject2.toString()));
                        }
                        recordFile2.write(readRecord);
                        if (readRecord.length < GlobalConfig.getPackageMaxSize()) {
                            jSONObject = jSONObject2;
                        } else {
                            jSONObject = new JSONObject();
                            z = true;
                        }
                    }
                    // Committing after each record keeps earlier records written when a later one
                    // fails; a failing record is only logged.
                    recordFile2.commit();
                } catch (Exception e) {
                    CodecUtil.log("QHFile", "", e);
                }
            }
            // The source file is deleted after the loop, including records that failed and were
            // only logged.
            FileUtil.deleteFile(str);
            CodecUtil.log("QHFile", "完成" + mergedCount + "条数据的合并，合并后有" + recordFile2.count() + "条");
        } finally {
            recordFile.close();
            recordFile2.close();
        }
    }

    /**
     * Returns true only when all three paths are set and free space is above the minimum; every
     * other path returns false.
     */
    private boolean mergeLogs() {
        boolean z = false;
        if (StatAgent.isRunning()) {
            Log.i("QHFile", "check report file");
        }
        // Parent directories for the data, backup and report files are created when missing.
        if (!TextUtils.isEmpty(dataPath)) {
            File parentFile = new File(dataPath).getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            if (!TextUtils.isEmpty(backupPath)) {
                File file = new File(backupPath);
                File parentFile2 = file.getParentFile();
                if (!parentFile2.exists()) {
                    parentFile2.mkdirs();
                }
                if (!TextUtils.isEmpty(reportPath)) {
                    File file2 = new File(reportPath);
                    File parentFile3 = file2.getParentFile();
                    if (!parentFile3.exists()) {
                        parentFile3.mkdirs();
                    }
                    // On low storage every data file, the backup file and the report file are
                    // deleted instead of merged.
                    if (FileUtil.getFreeSpace() <= GlobalConfig.getMinStorageSize()) {
                        List<String> listDataFiles = listDataFiles();
                        int size = listDataFiles.size();
                        for (int i = 0; i < size; i++) {
                            File file3 = new File((String) listDataFiles.get(i));
                            file3.delete();
                        }
                        file.delete();
                        file2.delete();
                    } else {
                        // The backup file is created up front, so the report-to-backup step below
                        // normally takes the mergeFile branch.
                        if (!file.exists()) {
                            try {
                                file.createNewFile();
                            } catch (IOException e2) {
                                CodecUtil.log("QHFile", "", e2);
                            }
                        }
                        try {
                            ReportStrategy strategy = ReportStrategy.L5;
                            // First pass: under the lock, each data file of at least 35 bytes is
                            // merged into the report file, or copied when none exists yet, and
                            // then deleted.
                            List<String> listMergeFiles = listMergeFiles();
                            for (int i2 = 0; i2 < listMergeFiles.size(); i2++) {
                                File file4 = new File((String) listMergeFiles.get(i2));
                                if (file4.exists() && file4.length() >= 35) {
                                    FileLocker lock2 = FileLocker.forPath(this.dbHandle);
                                    try {
                                        lock2.lock();
                                        if (file2.exists()) {
                                            if (StatAgent.isRunning()) {
                                                Log.i("QHFile", "log report merge");
                                            }
                                            FileUtil.mergeFiles(file4.getAbsolutePath(), file2.getAbsolutePath());
                                            FileUtil.deleteFile(file4.getAbsolutePath());
                                        } else {
                                            if (StatAgent.isRunning()) {
                                                Log.i("QHFile", "log copy to report");
                                            }
                                            FileUtil.copyFile(file4.getAbsolutePath(), file2.getAbsolutePath());
                                            FileUtil.deleteFile(file4.getAbsolutePath());
                                        }
                                    } catch (Exception e3) {
                                        CodecUtil.log("QHFile", "", e3);
                                    } finally {
                                        lock2.unlock();
                                        lock2.close();
                                    }
                                }
                            }
                        } catch (Exception e4) {
                            try {
                                GlobalConfig.getContext();
                                if (CodecUtil.isLogEnabled(GlobalConfig.getFeedback(), 2)) {
                                    StatAgent.reportEventAsync(GlobalConfig.getContext(), CodecUtil.stackTraceOf(e4), "dcsdk");
                                }
                            } catch (Exception e5) {
                            }
                        }

                        try {
                            ReportStrategy level = ReportStrategy.L1;
                            // Second pass, run without the lock: only when the L1 interval from
                            // CodecUtil.getInterval has elapsed are the data files folded into the
                            // report file again, and then the interval is marked done.
                            long interval = CodecUtil.getInterval(GlobalConfig.getContext(), level);
                            boolean checkInterval = IntervalStore.checkInterval(GlobalConfig.getContext(), level.name(), interval);
                            CodecUtil.log("QHFile", "Level:" + level.name() + ",Interval:" + interval + ",IsMerge:" + checkInterval);
                            if (checkInterval) {
                                ReportStrategy mergeLevel = ReportStrategy.L1;
                                List<String> listMergeFiles = listMergeFiles();
                                for (int i4 = 0; i4 < listMergeFiles.size(); i4++) {
                                    File file5 = new File((String) listMergeFiles.get(i4));
                                    // Merging into the report file needs both that file and a
                                    // source of at least 35 bytes; otherwise a large enough source
                                    // is copied.
                                    if (file5.exists() && file2.exists() && file5.length() >= 35) {
                                        if (StatAgent.isRunning()) {
                                            Log.i("QHFile", "log report merge:" + level.name());
                                        }
                                        FileUtil.mergeFiles(file5.getAbsolutePath(), file2.getAbsolutePath());
                                        FileUtil.deleteFile(file5.getAbsolutePath());
                                        continue;
                                    }
                                    if (file5.exists() && file5.length() >= 35) {
                                        if (StatAgent.isRunning()) {
                                            Log.i("QHFile", "log copy to report");
                                        }
                                        FileUtil.copyFile(file5.getAbsolutePath(), file2.getAbsolutePath());
                                        FileUtil.deleteFile(file5.getAbsolutePath());
                                    }
                                }
                                IntervalStore.markDone(GlobalConfig.getContext(), level.name());
                            }
                        } catch (Exception e7) {
                            try {
                                GlobalConfig.getContext();
                                if (CodecUtil.isLogEnabled(GlobalConfig.getFeedback(), 2)) {
                                    StatAgent.reportEventAsync(GlobalConfig.getContext(), CodecUtil.stackTraceOf(e7), "dcsdk");
                                }
                            } catch (Exception e8) {
                            }
                        }

                        // A report file of at least 35 bytes is merged into the existing backup
                        // file through mergeFile, which deletes the report file afterwards.
                        if (file2.exists() && file.exists() && file2.length() >= 35) {
                            if (StatAgent.isRunning()) {
                                Log.i("QHFile", "report backup merge");
                            }
                            mergeFile(file2.getAbsolutePath(), file.getAbsolutePath());
                        } else if (file2.exists() && file2.length() >= 35) {
                            if (StatAgent.isRunning()) {
                                Log.i("QHFile", "log copy to backup");
                            }
                            RecordFile recordFile = new RecordFile(file2.getAbsolutePath());
                            RecordFile recordFile2 = new RecordFile(file.getAbsolutePath());
                            try {
                                for (int i22 = 0; i22 < recordFile.count(); i22++) {
                                    byte[] readRecord = recordFile.readRecord(i22);
                                    try {
                                        String decode = CodecUtil.decode(readRecord);
                                        if (!decode.equals("{}") && !decode.equals("")) {
                                            JSONObject jSONObject2 = new JSONObject(decode);
                                            mergeActivities(jSONObject2);
                                            recordFile2.write(CodecUtil.encode(jSONObject2.toString()));
                                            recordFile2.commit();
                                        }
                                    } catch (Exception e9) {
                                        CodecUtil.log("QHFile", "", e9);
                                    }
                                }
                                FileUtil.deleteFile(file2.getAbsolutePath());
                            } finally {
                                recordFile.close();
                                recordFile2.close();
                            }
                        }
                        // A backup file above the maximum backup size is deleted once merging is
                        // done, dropping everything queued.
                        if (file.length() > GlobalConfig.getMaxBackupSize()) {
                            file.delete();
                        }
                        z = true;
                    }
                }
            }
        }
        return z;
    }

    /**
     * Lists the data and level files in dataPath's directory; if the directory is missing,
     * listFiles returns null and the list is empty.
     */
    private static List listDataFiles() {
        List arrayList = new ArrayList();
        File[] listFiles = new File(dataPath).getParentFile().listFiles();
        int length;
        File file;
        if (listFiles != null) {
            length = listFiles.length;
            for (int i = 0; i < length; i++) {
                file = listFiles[i];
                String toLowerCase = file.getAbsolutePath().toLowerCase(Locale.ENGLISH);
                // Matching is case-insensitive: dataPath itself, or any path that starts with
                // dataPath and has "_" anywhere, e.g. dataPath + "_L1".
                if (file.isFile() && (toLowerCase.equalsIgnoreCase(dataPath) || (toLowerCase.startsWith(dataPath.toLowerCase(Locale.ENGLISH)) && toLowerCase.contains("_")))) {
                    arrayList.add(file.getAbsolutePath());
                } else if (file.isFile() && StatAgentConfig.getChannel().length() > 0 && toLowerCase.startsWith(dataPrefix.toLowerCase(Locale.ENGLISH))) {
                    arrayList.add(file.getAbsolutePath());
                }
            }
        }
        return arrayList;
    }

    /**
     * Same matching as listDataFiles, but the channel test uses TextUtils.isEmpty, so a null
     * channel falls through without a call on it.
     */
    private static List listMergeFiles() {
        List arrayList = new ArrayList();
        File[] listFiles = new File(dataPath).getParentFile().listFiles();
        int length;
        File file;
        if (listFiles != null) {
            length = listFiles.length;
            for (int i = 0; i < length; i++) {
                file = listFiles[i];
                String toLowerCase = file.getAbsolutePath().toLowerCase(Locale.ENGLISH);
                if (file.isFile() && (toLowerCase.equalsIgnoreCase(dataPath) || (toLowerCase.startsWith(dataPath.toLowerCase(Locale.ENGLISH)) && toLowerCase.contains("_")))) {
                    arrayList.add(file.getAbsolutePath());
                } else if (file.isFile() && !TextUtils.isEmpty(StatAgentConfig.getChannel()) && toLowerCase.startsWith(dataPrefix.toLowerCase(Locale.ENGLISH))) {
                    arrayList.add(file.getAbsolutePath());
                }
            }
        }
        return arrayList;
    }

    @Override
    public final void stripHeaderFields(Context context, String str, FeatureFlags featureFlags) {
        FileLocker lockPath = FileLocker.forPath(this.dbHandle);
        try {
            lockPath.lock();
            List listDataFiles = listDataFiles();
            int size = listDataFiles.size();
            for (int i = 0; i < size; i++) {
                String str2 = (String) listDataFiles.get(i);
                // readJson can throw here; that aborts the remaining files through the catch
                // below.
                JSONObject jSONObject = readJson(str2, str);
                if (jSONObject.has("header")) {
                    JSONObject jSONObject2 = jSONObject.getJSONObject("header");
                    // Each field is tied to one fixed flag index; an enabled index keeps its
                    // field.
                    if (!featureFlags.isEnabled(3)) {
                        jSONObject2.remove("bo");
                    }
                    if (!featureFlags.isEnabled(4)) {
                        jSONObject2.remove("br");
                    }
                    if (!featureFlags.isEnabled(2)) {
                        jSONObject2.remove("co");
                    }
                    if (!featureFlags.isEnabled(13)) {
                        jSONObject2.remove("cp");
                    }
                    if (!featureFlags.isEnabled(9)) {
                        jSONObject2.remove("im");
                    }
                    if (!featureFlags.isEnabled(6)) {
                        jSONObject2.remove("u");
                    }
                    if (!featureFlags.isEnabled(10)) {
                        jSONObject2.remove("la");
                    }
                    if (!featureFlags.isEnabled(15)) {
                        jSONObject2.remove("lt");
                    }
                    if (!featureFlags.isEnabled(14)) {
                        jSONObject2.remove("lo");
                    }
                    if (!featureFlags.isEnabled(7)) {
                        jSONObject2.remove("ma");
                    }
                    if (!featureFlags.isEnabled(5)) {
                        jSONObject2.remove("mf");
                    }
                    if (!featureFlags.isEnabled(0)) {
                        jSONObject2.remove("mo");
                    }
                    if (!featureFlags.isEnabled(1)) {
                        jSONObject2.remove("op");
                    }
                    if (!featureFlags.isEnabled(8)) {
                        jSONObject2.remove("tag");
                    }
                }
                // Every file is written back, even without a header; writeJson then adds a fresh
                // header.
                writeJson(str2, str, jSONObject);
            }
        } catch (Exception e) {
            if (CodecUtil.isLogEnabled(GlobalConfig.getFeedback(), 2)) {
                StatAgent.reportEventAsync(context, CodecUtil.stackTraceOf(e), "dcsdk");
            }
            CodecUtil.log("QHFile", "", e);
        } finally {
            lockPath.unlock();
            lockPath.close();
        }
    }

    @Override
    public final void removeRecord(Context context, String str, String str2) {
        FileLocker lockPath = FileLocker.forPath(this.dbHandle);
        try {
            lockPath.lock();
            List listDataFiles = listDataFiles();
            int size = listDataFiles.size();
            for (int i = 0; i < size; i++) {
                String str3 = (String) listDataFiles.get(i);
                JSONObject jSONObject = readJson(str3, str);
                if (jSONObject.has(str2)) {
                    jSONObject.remove(str2);
                    writeJson(str3, str, jSONObject);
                }
            }
        } catch (Exception e) {
            if (CodecUtil.isLogEnabled(GlobalConfig.getFeedback(), 2)) {
                StatAgent.reportEventAsync(context, CodecUtil.stackTraceOf(e), "dcsdk");
            }
            CodecUtil.log("QHFile", "", e);
        } finally {
            lockPath.unlock();
            lockPath.close();
        }
    }

    // Numbers the page depths of all sessions in "activity", starting with the last known session.
    private static boolean mergeActivities(JSONObject jSONObject) {
        boolean z = false;
        if (jSONObject.has("activity")) {
            try {
                JSONObject activity = jSONObject.getJSONObject("activity");
                // The cached last session is numbered first so its depth and referer carry on from
                // earlier batches; the other sessions follow in key order, each passed the one
                // before it so the depth restarts.
                String lastSessionId = ActivityInfoCache.getInstance().getString("KEY__UPDATE_ACTIVITIES_INFO__LAST_SESSION_ID");
                Iterator<String> keys = activity.keys();
                ArrayList<String> sessionIds = null;
                boolean hasLastSession = false;
                while (keys.hasNext()) {
                    String sessionId = keys.next();
                    if (lastSessionId != null && sessionId.equals(lastSessionId)) {
                        hasLastSession = true;
                        continue;
                    }
                    if (sessionIds == null) {
                        sessionIds = new ArrayList<>();
                    }
                    sessionIds.add(sessionId);
                }
                if (hasLastSession) {
                    numberActivities(jSONObject, lastSessionId, lastSessionId);
                }
                if (sessionIds != null) {
                    for (String sessionId : sessionIds) {
                        numberActivities(jSONObject, sessionId, lastSessionId);
                        lastSessionId = sessionId;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is true whenever "activity" exists, even if numbering failed and was only
            // printed.
            z = true;
        }
        return z;
    }

    /**
     * Returns the session's page array, or null when there is no "activity" key or the session's
     * entry is missing or is not an array.
     */
    private static JSONArray getActivityArray(JSONObject jSONObject, String sessionId) {
        try {
            if (jSONObject != null && jSONObject.has("activity")) {
                return jSONObject.getJSONObject("activity").getJSONArray(sessionId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Adds "referer" and "ext.depths" to each page of the session; a new session resets depth and referer.
    private static void numberActivities(JSONObject jSONObject, String sessionId, String previousSessionId) throws JSONException {
        if (sessionId != null) {
            JSONArray array = getActivityArray(jSONObject, sessionId);
            if (array != null) {
                // Switching to another session clears the cached depth and referer; a null
                // previousSessionId leaves them in place.
                if (previousSessionId != null && !sessionId.equals(previousSessionId)) {
                    ActivityInfoCache.getInstance().put("KEY__UPDATE_ACTIVITIES_INFO__DEPTH", null);
                    ActivityInfoCache.getInstance().put("KEY__UPDATE_ACTIVITIES_INFO__LAST_PRE_PAGE_NAME", null);
                }
                // The cached last session id becomes this one, so a later batch continues its
                // numbering.
                ActivityInfoCache.getInstance().put("KEY__UPDATE_ACTIVITIES_INFO__LAST_SESSION_ID", sessionId);
                long depth = 1L;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject page = array.getJSONObject(i);
                    JSONObject ext;
                    if (page.has("ext")) {
                        ext = page.getJSONObject("ext");
                    } else {
                        ext = null;
                    }
                    // Pages that already have ext.depths are left alone and do not advance the
                    // depth.
                    if (ext == null || !ext.has("depths")) {
                        String prePageName = ActivityInfoCache.getInstance().getString("KEY__UPDATE_ACTIVITIES_INFO__LAST_PRE_PAGE_NAME");
                        if (prePageName != null) {
                            page.put("referer", prePageName);
                        }
                        // The cached depth overrides the local counter, so numbering resumes
                        // across calls. With an empty cache and three new pages "a", "b" and "c",
                        // depths are 1, 2 and 3, the referers are none, "a" and "b", and the cache
                        // ends at depth 4 with page "c".
                        Long storedDepth = ActivityInfoCache.getInstance().getLong("KEY__UPDATE_ACTIVITIES_INFO__DEPTH");
                        if (storedDepth != null) {
                            depth = storedDepth;
                        }
                        if (ext == null) {
                            ext = new JSONObject();
                            page.put("ext", ext);
                        }
                        ext.put("depths", depth);
                        if (page.has("activities")) {
                            String pageName = page.getString("activities");
                            ActivityInfoCache.getInstance().put("KEY__UPDATE_ACTIVITIES_INFO__LAST_PRE_PAGE_NAME", pageName);
                        }
                        depth += 1L;
                        ActivityInfoCache.getInstance().put("KEY__UPDATE_ACTIVITIES_INFO__DEPTH", Long.valueOf(depth));
                    }
                }
            }
        }
    }
}
