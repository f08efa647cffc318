/*
 * Keeps a SharedPreferences map from download keys to serialized CacheEntry records for saved
 * files. saveEntry writes a record. loadEntry parses it back and deletes records that fail to
 * parse or whose file is missing or larger than recorded. loadPath returns the path only when the
 * file's size equals the recorded size.
 */
package com.melsaria.a.a.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.melsaria.common.log.Logger;

import java.io.File;

public class DownloadCache {
	public static boolean saveEntry(Context context, String url, CacheEntry entry) {
		boolean succeed = false;
		SharedPreferences sharePref = context.getSharedPreferences("name_download", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEdit = sharePref.edit();
		if (sharePref != null) {
			String gather = entry.serialize();
			prefEdit.putString(url, gather);
			succeed = prefEdit.commit();
		}
		return succeed;
	}

	public static CacheEntry loadEntry(Context context, String path) {
		SharedPreferences sharePref = context.getSharedPreferences("name_download", Context.MODE_PRIVATE);

		String gather = sharePref.getString(path, null);
		if (gather != null) {
			CacheEntry entry = CacheEntry.parseEntry(gather, path);
			// Kept when the status is 100 or 300 and the file exists; otherwise the key is removed
			// so the record is not parsed again.
			if (entry != null && entry.getStatus() != 200 && ImageFiles
					.exists(entry.getPath())) {
				return entry;
			} else {
				removeEntry(context, path);
			}
		}
		return null;
	}

	public static String loadPath(Context context, String path) {
		CacheEntry entry = loadEntry(context, path);
		// A short file stays recorded but yields no path: 5000 bytes recorded with 4000 on disk
		// returns null.
		if (entry != null && entry.getStatus() == 100) {
			return entry.getPath();
		}
		return null;
	}

	public static boolean removeEntry(Context context, String path) {
		SharedPreferences sharePref = context.getSharedPreferences("name_download", Context.MODE_PRIVATE);
		SharedPreferences.Editor perfEdit = sharePref.edit();
		perfEdit.remove(path);
		return perfEdit.commit();
	}

	/**
	 * Stores the path, expected size and timestamp of a downloaded file.
	 */
	public static class CacheEntry {
		public String path;
		/**
		 * size is the recorded length, and localSize is the length read through ImageFiles when
		 * the entry was built.
		 */
		public final long size;
		public final long timestamp;
		public String localPath;
		public final long localSize;
		public boolean saved = false;

		public CacheEntry(String path, long size, long timestamp,
				String localPath, boolean saved) {
			this.path = path;
			this.size = size;
			this.localSize = ImageFiles.getFileSize(path);
			this.timestamp = timestamp;
			this.localPath = localPath;
			this.saved = saved;
		}

		/**
		 * Used after a download: size is taken from the file itself, so both sizes match from the
		 * start.
		 */
		public CacheEntry(String path) {
			this.path = path;
			this.size = ImageFiles.getFileSize(path);
			this.localSize = this.size;
			this.timestamp = System.currentTimeMillis();
		}

		public CacheEntry(String path, long size) {
			this.path = path;
			this.size = size;
			this.localSize = ImageFiles.getFileSize(path);
			this.timestamp = System.currentTimeMillis();
		}

		public String getPath() {
			return path;
		}

		private static CacheEntry parseEntry(String gather, final String urlString) {
			CacheEntry entry = null;
			String[] substring;
			try {
				// Text without the separator is treated as a bare path, sized from the file on
				// disk.
				if (!gather.contains(",luochun")) {
					return new CacheEntry(gather);
				}
				substring = gather.split(",luochun");
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error("DownloadFileSaveUtil", "httpframe \u65e0\u6cd5\u89e3\u6790xml\u5bf9\u5e94\u7684\u8d44\u6e90\u6587\u4ef6  urlKey\uff1a" + urlString + "  gather:" + gather);
				return null;
			}
			try {
				// Four parts is what serialize writes, and the key goes in as localPath. Any other
				// count, or a number that fails to parse, gives null.
				if (substring.length == 2) {
					String path = substring[0];
					long size = Long.parseLong(substring[1]);
					entry = new CacheEntry(path, size);

				} else if(substring.length == 4) {
					String path = substring[0];
					long size = Long.parseLong(substring[1]);
					long timeStamp = Long.parseLong(substring[2]);
					boolean saved = Boolean.parseBoolean(substring[3]);
					entry = new CacheEntry(path, size, timeStamp, urlString,
							saved);
				}
			} catch (Exception e) {
				// an unparsable entry yields no result
			}
			return entry;
		}

		private String serialize() {
			// Puts the same separator before size, timestamp and saved, so split yields exactly
			// four parts.
			return path + ",luochun" + size + "," + "luochun" + timestamp + ",luochun"+ saved;
		}

		/**
		 * It's the status of the file.
		 * 
		 * @return 100 when the file is complete, 300 when it is smaller than
		 *         expected, 200 when it is missing or larger than expected.
		 */
		public int getStatus() {
			// Status is 200 for a null path, a missing file or a disk size above the recorded one.
			// Sizes 5000/5000 give 100, and 5000/4000 give 300.
			if (path == null || !new File(path).isFile() || localSize > size) {
				return 200;
			}
			if (size == localSize) {
				return 100;
			}
			return 300;
		}
	}
}
