/*
 * Appends timestamped, Base64-encoded lines to one log file per day under external storage, and
 * deletes files past the retention window. Every level method goes through writeLog, which checks
 * two switches before the synchronized appendToFile. logcatEnabled is only read by CardUtils.
 * delFile picks old files by plain string comparison of their fixed-width date prefix.
 */
package com.evmetix.library;

import android.os.Environment;

import cn.com.brivotia.mobile.android.util.Base64;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日志记录
 */
public class LogWriter {
	/**
	 * This master switch is checked before fileWriteEnabled; if either is false, the message is
	 * dropped.
	 */
	private static Boolean writeEnabled = true;
	// LogCat输出开关
	public static boolean logcatEnabled = true;
	// 文件输出开关
	private static Boolean fileWriteEnabled = true;
	// 默认输出级别
	private static char defaultLevel = 'v';
	// 版本
	private static String version = "v1.0.7";
	// 日志路径
	private static String storageRoot = Environment
			.getExternalStorageDirectory().getPath();
	private static String logDir = storageRoot + "/gz/sys/";
	// 最大存储天数
	private static int keepDays = 3;
	// 文件名后缀
	private static String logFileSuffix = "init.cache.sys";

	// 标签前缀
	public static String tagPrefix = "jd_";
	/**
	 * These formatters are shared statics, and SimpleDateFormat is not thread-safe. Both methods
	 * that use them, appendToFile and delFile, are synchronized on the class.
	 */
	private static SimpleDateFormat timeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss:SSS");
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyyMMdd.");

	/**
	 * The Object overloads call toString, so a null message throws.
	 */
	public static void w(String tag, Object msg) {
		writeLog(tag, msg.toString(), 'w');
	}

	public static void e(String tag, Object msg) {
		writeLog(tag, msg.toString(), 'e');
	}

	public static void d(String tag, Object msg) {
		writeLog(tag, msg.toString(), 'd');
	}

	public static void i(String tag, Object msg) {
		writeLog(tag, msg.toString(), 'i');
	}

	public static void v(String tag, Object msg) {
		writeLog(tag, msg.toString(), 'v');
	}

	public static void w(String tag, String text) {
		writeLog(tag, text, 'w');
	}

	public static void e(String tag, String text) {
		writeLog(tag, text, 'e');
	}

	public static void d(String tag, String text) {
		writeLog(tag, text, 'd');
	}

	public static void i(String tag, String text) {
		writeLog(tag, text, 'i');
	}

	public static void v(String tag, String text) {
		writeLog(tag, text, 'v');
	}

	private static void writeLog(String tag, String text, char level) {
		if (!writeEnabled) {
			return;
		}
		if (fileWriteEnabled)
			appendToFile(String.valueOf(level), tag, text);
	}

	private static synchronized void appendToFile(String level, String tag, String text) {
		Date now = new Date();
		String fd = dateFormat.format(now);
		String writeLogStr = timeFormat.format(now) + "    "
				+ level + "    " + tag + "    "
				+ version + "    " + text;
		// Each whole line is encoded, so the file holds one Base64 record per line.
		writeLogStr = Base64.encode(writeLogStr);
		// The name is the "yyyyMMdd." date followed by the suffix, so each day gets a new file.
		File logFile = new File(logDir, fd + logFileSuffix);
		File parentPath = new File(logDir);
		FileWriter filerWriter = null;
		BufferedWriter bufWriter = null;
		try {
			// IO errors are ignored, so a failed write loses the line without notice.
			if (!parentPath.exists()) {
				parentPath.mkdirs();
			}
			filerWriter = new FileWriter(logFile, true);
			bufWriter = new BufferedWriter(filerWriter);
			bufWriter.write(writeLogStr);
			bufWriter.newLine();
		} catch (IOException e) {
		} finally {
			try {
				if (bufWriter != null) {
					bufWriter.close();
				}
			} catch (IOException e) {
			}
			try {
				if (filerWriter != null) {
					filerWriter.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 删除指定保存期前的日志
	 */
	public static synchronized void delFile() {
		String MM = dateFormat.format(getCleanupCutoff());
		String cutoffName = MM + logFileSuffix;
		File[] files = new File(logDir).listFiles();
		if (files == null) {
			return;
		}
		for (File logFile : files) {
			String name = logFile.getName();
			// Equal length excludes other names ending in the suffix. With a fixed-width date
			// prefix, string order is date order, so three keep days leave today's file and the
			// two before it.
			if (name.endsWith(logFileSuffix)
					&& name.length() == cutoffName.length()
					&& name.compareTo(cutoffName) <= 0) {
				logFile.delete();
			}
		}
	}

	private static Date getCleanupCutoff() {
		Date now = new Date();
		int t = keepDays;
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		// The lenient Calendar rolls a day below 1 into the previous month, so day 2 minus 3
		// becomes that month's second-to-last day.
		cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - t);
		return cal.getTime();
	}

}
