package cn.com.brivotia.mobile.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {

	/**
	 * 证书日期的文本形式
	 */
	public static String dateFormat(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}
