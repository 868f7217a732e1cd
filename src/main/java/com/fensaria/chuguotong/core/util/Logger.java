/*
 * Thin wrappers over android.util.Log at debug, info and error levels, with short names d, i, e
 * and log forwarding to them.
 */
package com.fensaria.chuguotong.core.util;

import android.util.Log;

/**
 * 功能描述 : 日志输出
 */
public final class Logger {

	private Logger() {
	}

	public static void debug(String tag, String msg) {
		// String.valueOf turns a null message into the text "null".
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		debug(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		info(tag, msg);
	}

	/**
	 * log writes at info level, not at debug.
	 */
	public static void log(String tag, String msg) {
		info(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		error(tag, msg);
	}
}
