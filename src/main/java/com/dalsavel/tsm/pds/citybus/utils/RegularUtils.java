package com.dalsavel.tsm.pds.citybus.utils;

/**
 * 输入校验（正则）
 */
public class RegularUtils {

	/** 密码只能是数字和字母 */
	public static boolean isPassword(String str) {
		return str != null && str.matches("[0-9A-Za-z]+");
	}

	/** 身份证号：15位数字，或17位数字加一位数字或X */
	public static boolean isIDnum(String str) {
		return str != null && str.matches("\\d{15}|\\d{17}[0-9Xx]");
	}

	/** 手机号：1开头的11位数字 */
	public static boolean isMobileNO(String str) {
		return str != null && str.matches("1\\d{10}");
	}

	/** 全部是汉字 */
	public static boolean isChinese(String str) {
		return str != null && str.matches("[\\u4e00-\\u9fa5]+");
	}

	/** 短信验证码：4到6位数字 */
	public static boolean isAuthCode(String str) {
		return str != null && str.matches("\\d{4,6}");
	}
}
