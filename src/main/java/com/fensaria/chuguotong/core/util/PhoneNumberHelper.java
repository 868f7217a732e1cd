/*
 * Cleans and classifies phone number strings, swaps a short number for a matching contact's
 * number, and parses numbers with a fallback value.
 */
package com.fensaria.chuguotong.core.util;

import android.content.Context;

import com.fensaria.chuguotong.logic.ContactManager;
import com.fensaria.chuguotong.vo.entity.ContactEntity;

/**
 * 功能描述 : 号码与数字字符串的处理
 */
public final class PhoneNumberHelper {
	/** 短于此长度的号码视为短号 */
	private static final int SHORT_NUMBER_LENGTH = 7;

	private PhoneNumberHelper() {
	}

	/** 去掉号码中的空格、横线和括号 */
	public static String normalize(String number) {
		// null becomes ""; "(010) 123-45" becomes "01012345".
		return number == null ? "" : number.replaceAll("[\\s\\-()]", "");
	}

	public static boolean needsResolving(String number) {
		// Lengths 1 to 6 count as short: "12345" (5) needs resolving, "1234567" (7) does not, and
		// null or "" never does.
		return number != null && number.length() > 0 && number.length() < SHORT_NUMBER_LENGTH;
	}

	/** 短号在联系人中有对应号码时返回该号码, 否则原样返回 */
	public static String resolveNumber(String number, Context context) {
		ContactEntity contact = ContactManager.getInstance(context).findContactByNumber(number);
		// Falls back to the input when no contact matches or the contact has no number.
		return contact == null || contact.getPhoneNum() == null ? number : contact.getPhoneNum();
	}

	public static int parseInt(String value, int defValue) {
		try {
			// Surrounding spaces are allowed; any failure returns defValue, including null (trim
			// throws) or "12a".
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	public static long parseLong(String value, long defValue) {
		try {
			return Long.parseLong(value.trim());
		} catch (Exception e) {
			return defValue;
		}
	}
}
