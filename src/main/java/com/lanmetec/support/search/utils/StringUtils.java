/*
 * Holds one static emptiness check that treats whitespace as empty; the private constructor
 * prevents instances.
 */
package com.lanmetec.support.search.utils;

public final class StringUtils {

	private StringUtils() {
	}

	/** null 或只含空白时为空 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
