package com.dalsavel.tsm.pds.citybus.utils;

/**
 * 手机号校验
 */
public class PhoneNumUtils {

	/** 1开头、第二位3到9的11位手机号 */
	public static boolean isValidPhoneNumber(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}
}
