package com.dalsavel.tsm.pds.citybus.utils;

import java.math.BigDecimal;

/**
 * 金额、日期、时间的显示格式
 */
public class FormatUtils {

	/** 分转元，两位小数 */
	public static String formatAmount(String fen) {
		return new BigDecimal(fen).movePointLeft(2).toPlainString();
	}

	/** yyyyMMdd -> yyyy-MM-dd */
	public static String formatDate(String date) {
		return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
	}

	/** HHmmss -> HH:mm:ss */
	public static String formatTime(String time) {
		return time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4, 6);
	}
}
