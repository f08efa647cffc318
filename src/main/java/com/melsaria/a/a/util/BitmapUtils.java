/*
 * Decodes image files at reduced size and scales bitmaps to fit a maximum box. decodeSampledBitmap
 * subsamples while decoding, then scales the result further when computeScaledSize asks for it.
 * Resizing replaces the input bitmap and recycles it.
 */
package com.melsaria.a.a.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melsaria.common.log.Logger;

public class BitmapUtils {
	private static final Object LOCK = new Object();
	
	public static Bitmap scaleBitmap(int maxWidth, int maxHeight, Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			int[] size = computeScaledSize(bitmap.getWidth(), bitmap.getHeight(),maxWidth, maxHeight);
			if (size != null) {
				bitmap = resizeBitmap(size[0], size[1], bitmap);
			}
			return bitmap;
		}
		Logger.error("BitmapUtils", "httpFrame \u4e0d\u80fd\u6539\u53d8\u4e00\u4e2a\u5df2\u7ecf\u88ab\u91ca\u653e\u7684\u56fe\u7247\u7684\u5927\u5c0f");
		return null;
	}

	public static Bitmap decodeSampledBitmap(String filePath, int reqWidth,int reqHeight, BitmapFactory.Options optRet) {
		// The shared lock lets only one thread decode at a time.
		synchronized (LOCK) {
			Bitmap bitmap = decodeBitmapFile(filePath, reqWidth, reqHeight,optRet);
			System.gc();
			return scaleBitmap(reqWidth, reqHeight, bitmap);
		}
	}

	private static Bitmap decodeBitmapFile(String filePath, int reqWidth,int reqHeight, BitmapFactory.Options optRet) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		// Sample factor from the longer side: a 4000x3000 file with reqWidth 1000 gives
		// round(4000/1000) = 4.
		int inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		// A caller-supplied options object is reused for the real decode and is left with the
		// sample size set.
		if (optRet == null) {
			optRet = options;
		}
		optRet.inSampleSize = inSampleSize;
		optRet.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(filePath, optRet);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		if (height >= width) {
			return Math.round((float) height / reqHeight);
		} else {
			return Math.round((float) width / reqWidth);
		}
	}

	private static Bitmap resizeBitmap(float newW, float newH, Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			Logger.error("BitmapUtils", "httpFrame \u4e0d\u80fd\u6539\u53d8\u4e00\u4e2a\u5df2\u7ecf\u88ab\u91ca\u653e\u7684\u56fe\u7247\u7684\u5927\u5c0f");
			return null;
		}
		
		float oldW = bitmap.getWidth();
		float oldH = bitmap.getHeight();
		if (oldW != newW || newH != oldH) {
			Bitmap temp = Bitmap.createScaledBitmap(bitmap, (int) newW,(int) newH, true);
			// The original is recycled once replaced, so callers must use only the returned
			// bitmap.
			bitmap.recycle();
			System.gc(); // ohhh ,gc some memory
			bitmap = temp;
		}
		return bitmap;
	}
	
	/**
	 * @return {new width, new height} pair, or null when no scale has to be
	 *         made.
	 */
	public static int[] computeScaledSize(int oldW, int oldH, int maxWidth, int maxHeight) {
		float newW = maxWidth;
		float newH = maxHeight;

		// Scales when a side reaches 2000 or both sides exceed the box. For example, 3000x1500
		// into 800x800 gives {800, 400}, and 1000x2000 into 600x600 gives {300, 600}. 1000x300
		// into 800x800 gives null and stays as is.
		if (oldW >= 2000 || oldH >= 2000 || ((oldW > newW) && (oldH > newH))) {
			if (oldW > oldH) {
				newH = proportionalWidth(maxWidth, oldW, oldH);
			} else {
				newW = inverseScale(maxHeight, oldW, oldH);
			}
			return new int[] { (int) newW, (int) newH };
		} else {
			return null;
		}
	}
	
	public static float proportionalWidth(float height, float w, float h) {
		return (h / w) * height;
	}

	public static float inverseScale(float width, float w, float h) {
		return width / (h / w);
	}
}
