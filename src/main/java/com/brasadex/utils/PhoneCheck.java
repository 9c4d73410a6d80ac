/*
 * Checks for an 11-digit mobile number that starts with 1 and then a digit from 3 to 9.
 * "13800000001" passes; "1380000" and null fail.
 */
package com.brasadex.utils;

import java.util.regex.Pattern;

public class PhoneCheck {

	private static final Pattern MOBILE = Pattern.compile("^1[3456789]\\d{9}$");

	/**
	 * 验证手机号格式
	 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}
}
