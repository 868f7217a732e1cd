/*
 * Converts text character by character through pinyin4j, using a lowercase, toneless format that
 * writes ü as v. Only the first reading of a character is used, and one lazily created instance
 * shares the single format object.
 */
package com.lanmetec.support.search.utils;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转拼音 (小写, 无声调). 非汉字原样保留.
 */
public final class PinyinConverter {
	private static PinyinConverter instance;
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private PinyinConverter() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * synchronized ensures only one instance is created, even when the first calls come from
	 * several threads at once.
	 */
	public static synchronized PinyinConverter getInstance(Context context) {
		if (instance == null) {
			instance = new PinyinConverter();
		}
		return instance;
	}

	/**
	 * @param separate true 时每个汉字的拼音之间以空格分隔
	 */
	public String convertToPinyin(String text, boolean separate) {
		if (text == null) {
			// Null input gives an empty string, not null.
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			// A null or empty array, or an exception from pinyin4j, makes the character count as
			// non-Chinese, so it is copied as it is.
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
				// 按非汉字处理
			}
			if (pinyins != null && pinyins.length > 0) {
				// With separate, each syllable gets a space on both sides unless one is already
				// there, and trim drops the outer spaces. Example: '张a三' gives 'zhang a san', and
				// 'zhangasan' without separate.
				if (separate && sb.length() > 0 && sb.charAt(sb.length() - 1) != ' ') {
					sb.append(' ');
				}
				sb.append(pinyins[0]);
				if (separate) {
					sb.append(' ');
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString().trim();
	}
}
