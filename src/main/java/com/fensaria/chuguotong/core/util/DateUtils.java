/*
 * Formats a given time, or the current time, with a pattern chosen by the caller.
 */
package com.fensaria.chuguotong.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 功能描述 : 日期格式化
 */
public final class DateUtils {

	private DateUtils() {
	}

	/** 按格式输出当前时间 */
	public static String format(String pattern) {
		return format(System.currentTimeMillis(), pattern);
	}

	public static String format(long millis, String pattern) {
		// A new formatter on each call, so none is shared between threads; Locale.CHINA fixes
		// month and weekday names.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}
}
