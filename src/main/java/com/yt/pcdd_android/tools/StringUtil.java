/*
 * Formats money strings with thousands separators and converts server timestamps to display
 * patterns, returning the input unchanged when it cannot be read.
 */
package com.yt.pcdd_android.tools;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class StringUtil {
	/** 服务器时间格式 */
	private static final String SERVER_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
	/** 开奖列表显示的时间格式 */
	private static final String LIST_DATE_PATTERN = "MM-dd HH:mm";

	/**
	 * 金额显示：千位分隔，最多两位小数（"1234567" → "1,234,567"）；
	 * 已格式化的值原样可再格式化，无法解析时返回原值
	 */
	public static String toMoneyString(String money) {
		try {
			// Commas are stripped first, so "1,234,567.5" reads as 1234567.5 and prints as
			// "1,234,567.5", while "12.346" prints as "12.35". A null input is caught and returned
			// as null.
			BigDecimal value = new BigDecimal(money.replace(",", "").trim());
			return new DecimalFormat("#,##0.##").format(value);
		} catch (Exception e) {
			return money;
		}
	}

	/** 是否全为数字 */
	public static boolean isNum(String str) {
		// An empty string gives false, since + needs at least one digit.
		return str.matches("[0-9]+");
	}

	public static String strToDateString(String str) {
		return strToDateString(str, LIST_DATE_PATTERN);
	}

	/** 服务器时间（yyyy-MM-dd HH:mm:ss）转为指定格式，无法解析时返回原值 */
	public static String strToDateString(String str, String pattern) {
		try {
			SimpleDateFormat in = new SimpleDateFormat(SERVER_DATE_PATTERN, Locale.CHINA);
			// parse reads only as much text as SERVER_DATE_PATTERN needs, so anything after the
			// seconds is ignored.
			return new SimpleDateFormat(pattern, Locale.CHINA).format(in.parse(str));
		} catch (ParseException e) {
			return str;
		}
	}
}
