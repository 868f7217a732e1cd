/*
 * Static helpers for string and collection checks, phone-number matching and shortening, contact
 * display-name fallback, a private SharedPreferences file, placing calls, and relative session
 * timestamps. getFormatDisplayName uses formatPhone2Short as its last fallback, and
 * formatSessionTime measures against the midnight returned by getCurrentDateTime.
 */
package com.lanmetec.support.search.utils;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;

public class SearchUtil {

	public static String PREFERENCE_NAME = "story_preference";

	/** 最近一次通话时间 **/
	public final static String LATELY_CALL_TIME = "lately_call_time";
	
	/** 去掉首尾空白及换行符 */
	public static String deleteSpace(String str) {
		// Trims both ends first and then removes every "\n" left inside, so "a\nb" becomes "ab";
		// carriage returns inside the text are kept.
		return str.trim().replaceAll("\n", "");
	}
    
	public static final int timeToRingCount(int time){
		// Maps 0 to 1 and returns every other value, negatives included, unchanged.
		return time == 0?time+1:time;
	}
  
	
	/**
	 * 音频转为*"
	 * 
	 * @param duration
	 * @return
	 */
	public static String turnAudioTime(int duration) {
		// Converts milliseconds to whole seconds by truncation, so 2500 gives "2\"" and 999 gives
		// "0\"".
		String seconds = String.valueOf((int) (duration / 1000f));
		return new StringBuilder(seconds).append("\"").toString();
	}

	public static boolean isCMCCNumber(String number) {
		if (number == null)
			return false;
		// The whole string must match: an optional 86, 086, 0086 or +86 prefix, one of the listed
		// starts, then exactly eight digits. "+8613812345678" passes via +86, then 138, then eight
		// digits.
		String regex = "^((86)|(086)|(0086)|(\\+86)){0,1}((13[4-9])|(15[0-2|7-9])|(18[7-8])|182|147)\\d{8}$";
		return number.matches(regex);
	}

	public static boolean isPhoneNumber(String number) {
		boolean result = false;
		if (!TextUtils.isEmpty(number)) {
			// Uses the same optional prefix with broader starts: any 13x, any 18x, or 15 followed
			// by a digit other than 4, so "15412345678" fails; null or "" return false.
			String regex = "^((86)|(086)|(0086)|(\\+86)){0,1}((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$";
			result = number.matches(regex);
		}
		return result;
	}

	public static String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			// Strips every whitespace character, so "a b\tc" becomes "abc"; null input yields "".
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	/**
	 * 判断list集合是否不为空
	 * 
	 * @param list
	 * @return
	 */
	public static <T> boolean isListValidate(List<T> list) {
		return (null != list && list.size() > 0);
	}

	/**
	 * 判断map集合是否不为空
	 * 
	 * @param map
	 * @return
	 */
	public static <K, V> boolean isMapValidate(Map<K, V> map) {
		return (null != map && !map.isEmpty());
	}

	/**
	 * 判断字符串不为空
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isValidate(String str) {
		return (null != str && str.length() > 0);
	}

	/**
	 * 根据联系人姓名判定检索字母
	 * 
	 * @param leftName
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public static String getAlpha(String leftName) {
		String alpha = "#";
		if (isValidate(leftName)) {
			// Only the first character after trimming decides the result: " bob" gives "B", while
			// a digit or a Chinese character leaves the "#" default.
			char firstChar = leftName.trim().substring(0, 1).charAt(0);
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			Matcher matcher = pattern.matcher(firstChar + "");

			if (matcher.matches()) {
				alpha = (firstChar + "").toUpperCase();
			}
		}

		return alpha;
	}

	/**
	 * 判断两个字符串是否相等。
	 * 
	 * @param a
	 * @param b
	 * @return boolean
	 */
	public static boolean equals(CharSequence a, CharSequence b) {
		// The same reference, including two nulls, counts as equal; one null or different lengths
		// give false.
		if (a == b)
			return true;
		int length;
		if (a != null && b != null && (length = a.length()) == b.length()) {
			// Two Strings use String.equals; any other pairing is compared char by char, so a
			// StringBuilder holding "ab" equals the String "ab".
			if (a instanceof String && b instanceof String) {
				return a.equals(b);
			} else {
				for (int i = 0; i < length; i++) {
					if (a.charAt(i) != b.charAt(i))
						return false;
				}
				return true;
			}
		}
		return false;

	}

	public static String uuid() {
		UUID uuid = UUID.randomUUID();
		// Removes the hyphens from the random UUID text, leaving 32 hexadecimal characters.
		return uuid.toString().replaceAll("-", "");
	}

	/**
	 * 根据符号分割字符串,并且按照指定的字数显示
	 * 
	 * @param content
	 * @param regex
	 * @param length
	 * @return
	 */
	public static String subStringBySplit(String content, String regex,
			int length) {
		String[] array = content.split(regex);
		StringBuilder sb = new StringBuilder();
		// Joins the pieces with "、" and stops once the text reaches length, which is checked only
		// after a whole piece has been added; "a,bb,ccc" split on "," with length 3 gives "a、bb".
		for (int i = 0; i < array.length; i++) {
			sb.append(array[i]);
			if (sb.length() < length && i < array.length - 1) {
				sb.append("、");
			} else {
				break;
			}

		}
		return sb.toString();
	}

	/**
	 * 返回联系人的姓名
	 * 
	 * @param realName
	 *            联系人真实姓名
	 * @param alternateName
	 *            备用名称
	 * @param phoneNo
	 *            当都为空的时候默认显示的电话号码
	 * @return
	 */
	public static String getDisplayName(String realName, String alternateName,
			String phoneNo) {
		// Falls back in the order realName, alternateName, phoneNo, treating null and "" alike.
		String displayName = phoneNo;
		if (TextUtils.isEmpty(realName)) {
			if (!TextUtils.isEmpty(alternateName)) {
				displayName = alternateName;
			}
		} else {
			displayName = realName;
		}
		return displayName;
	}

	/**
	 * @desc 格式化联系人姓名 如果没有联系人姓名，则显示处理过的手机号码
	 * @param name
	 * @param remoteDisplayName
	 * @param remote
	 * @return
	 */
	public static String getFormatDisplayName(String name,
			String remoteDisplayName, String remote) {
		String result;
		// Uses the same fallback order as getDisplayName, except that the last resort is remote
		// shortened by formatPhone2Short.
		if (TextUtils.isEmpty(name)) {
			if (TextUtils.isEmpty(remoteDisplayName)) {
				result = SearchUtil.formatPhone2Short(remote);
			} else {
				result = remoteDisplayName;
			}
		} else {
			result = name;
		}

		return result;
	}

	public static String getString(Context context, int resId) {
		return context.getString(resId);
	}
	/**
	 * @desc 将"+xx"国家码去掉，长度不小于7时缩写为"前三位..后三位"
	 * @param phone
	 * @return
	 */
	public static String formatPhone2Short(String phone){
		
		// Removes every "+" followed by two digits, wherever it appears, before the length check.
		String realRegex = "\\+\\d\\d";
		Pattern p = Pattern.compile(realRegex);
		Matcher m = p.matcher(phone);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, "");
		}
		
		String realPhone = m.appendTail(sb).toString();
		// A result of seven or more characters keeps its first three and last three:
		// "+8613812345678" becomes "13812345678" and then "138..678", while "123456" is left as
		// is.
		if (realPhone.length() >= 7) {
			sb = new StringBuffer(20);
			sb.append(realPhone.substring(0,3)).append("..").append(realPhone.substring(realPhone.length()-3,realPhone.length()));
			realPhone = sb.toString();
		}
		
		
		return realPhone;
	}
	/**
	 * Removes "+" and two digits the same way as formatPhone2Short but returns the whole remaining
	 * number.
	 */
	public static String getPhone(String phone){
		String realRegex = "\\+\\d\\d";
		Pattern p = Pattern.compile(realRegex);
		Matcher m = p.matcher(phone);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, "");
		}
		
		return m.appendTail(sb).toString();
	}
	public static String getString(Context context, String key) {
		return getString(context, key, null);
	}

	public static String getString(Context context, String key, String def) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(key, def);
	}

	public static boolean putString(Context context, String key, String value) {
		SharedPreferences.Editor edit = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE).edit();
		edit.putString(key, value);
		// commit writes synchronously and reports whether the write succeeded.
		return edit.commit();
	}
	
	/* 调用系统拨号 */
	public static void startComposeCall(final String telNum,Context context) {
		try {
			// ACTION_CALL places the call directly; if no activity can handle it, the exception is
			// swallowed and nothing happens.
			Uri uri = Uri.parse("tel:" + telNum);
			Intent callIntent = new Intent(Intent.ACTION_CALL, uri);
			context.startActivity(callIntent);
		} catch (ActivityNotFoundException e) {
		}
	}
	
	
	/**
	 * 创建组件会话时间 今天内为HH:mm 
	 * 昨天为 "昨天 HH:mm" 
	 * 昨天以前为 月-日  超过一年 则是year-月-日
	 * 
	 * @param time   毫秒数
	 * @return
	 */
	public static String formatSessionTime(final String time,Context c) {
		String sessionTime = "";
		try {
			// A null or empty time returns "", and so does one that Long.valueOf cannot parse,
			// because the exception is caught and printed.
			if(!TextUtils.isEmpty(time)){
				DateTime dateTime = (new DateTime(Long.valueOf(time)));
				DateTime currentDate = getCurrentDateTime();
				// Any time at or after today's midnight, future ones included, shows as "HH:mm";
				// any time from yesterday's midnight onward shows as "昨天 HH:mm".
				if(!dateTime.isBefore(currentDate)){
					sessionTime = dateTime.toString("HH:mm");
				}else{
					DateTime yesterday = currentDate.plusDays(-1);
					if(!dateTime.isBefore(yesterday)){
						sessionTime = dateTime.toString("昨天 HH:mm");
					}else{
						// The year is compared with yesterday's year rather than today's: a match
						// gives "M月d日", and anything else adds the year.
						if(dateTime.getYear() != yesterday.getYear()){
							sessionTime = dateTime.toString("yyyy年M月d日");
						}else{
							sessionTime = dateTime.toString("M月d日");
						}
					}
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sessionTime;
	}
	
	/**
	 * 得到当前日期,时间为00时00分00秒 
	 * @return
	 */
	public static DateTime getCurrentDateTime(){
		DateTime time = new DateTime();
		// Rebuilds the current date at 00:00:00 in the default time zone, dropping the time of
		// day.
		return new DateTime(time.getYear(),time.getMonthOfYear(),time.getDayOfMonth(),0,0,0);
	}
}
