package com.melsaria.a.a.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers of the image and download cache.
 */
public class ImageFiles {

	public static boolean exists(String path) {
		return path != null && new File(path).isFile();
	}

	/** Length in bytes; 0 when the file is missing. */
	public static long getFileSize(String path) {
		return path == null ? 0 : new File(path).length();
	}

	/** Text after the last '.' of the file name, or "" when it has none. */
	public static String getExtension(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/**
	 * Writes the bitmap into dir under a new name with the given suffix.
	 *
	 * @return the file's path, or null when it could not be written
	 */
	public static String saveBitmap(String dir, Bitmap bitmap, Bitmap.CompressFormat format, String suffix) {
		File folder = new File(dir);
		folder.mkdirs();
		File file = new File(folder, System.currentTimeMillis() + "." + suffix);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (bitmap.compress(format, 100, out)) {
				return file.getAbsolutePath();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
