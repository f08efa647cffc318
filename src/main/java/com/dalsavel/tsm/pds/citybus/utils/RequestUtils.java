package com.dalsavel.tsm.pds.citybus.utils;

import android.content.Context;
import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 请求参数工具：时间戳、手机型号、密码摘要
 */
public class RequestUtils {

	/**
	 * 请求时间戳 yyyyMMddHHmmss
	 */
	public static String getTimeStamp() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
	}

	/**
	 * 手机型号
	 */
	public static String getUEPROF(Context context) {
		return Build.MODEL;
	}

	/**
	 * 密码的md5摘要，32位小写十六进制
	 */
	public static String md5Digest(String value) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
