/*
 * Static helpers that turn text or bytes into a hex digest string, and that reversibly mask text
 * by XOR against the cycling CipherKeys.key. Both digest paths hash the input, then write two hex
 * chars per digest byte, high nibble first, and yield null on any failure. xorEncode and xorDecode
 * are a pair: encode emits three digits per char, and decode reads them back three at a time,
 * wrapping the key at the same positions.
 */
package com.fensaria.chuguotong.logic.util;

import android.text.TextUtils;

import com.fensaria.chuguotong.config.cipher.CipherKeys;

import java.security.MessageDigest;

/**
 * 功能描述 : 消息摘要生成
 */
public class DigestUtil {

	/**
	 * Null or empty input returns null without hashing.
	 */
	public static String digestHex(String str){
		if(TextUtils.isEmpty(str))
			return null;
		return toDigestHex(str);
	}

	private static String toDigestHex(String str) {
		String result = null;
		char hexDigits[] = {};

		try {
			byte[] strTemp = str.getBytes();
			MessageDigest mdTemp = MessageDigest.getInstance("" );
			mdTemp.update(strTemp);
			byte[] md = mdTemp.digest();
			int j = md.length;
			char buf[] = new char[j * 2];
			int k = 0;
			for (byte byte0 : md) {
            /* 把每一个字节(byte)转化成16进制ASCII码所应的char的byte值 */
				buf[k++] = hexDigits[byte0 >>> 4 & 0xf/* 高4位 */];
				buf[k++] = hexDigits[byte0 & 0xf/* 低4位 */];
			}
			result = new String(buf);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * XORs each char with the cipher key and writes each code as a
	 * zero-padded group of digits.
	 */
	public static String xorEncode(final String str){
		if(str != null){
			String key = CipherKeys.key;
			int[] intSeeds = new int[str.length()];
			int keyIndex = 0;
			for(int i = 0; i < str.length(); i++){
				// The key index wraps to 0 at the key's end, so a 3-char key pairs with chars
				// 0,1,2,0,1,2 and so on.
				if(keyIndex == key.length()){
					keyIndex = 0;
				}
				intSeeds[i] = str.charAt(i) ^ key.charAt(keyIndex);
				++keyIndex;
			}
			String group = "";
			String seedStr = "";
			for(int i = 0; i < str.length(); i++){
				// Codes are padded to three digits: 7 becomes 007, 65 becomes 065 and 300 stays
				// 300. A code of 1000 or more takes four digits, while xorDecode reads only fixed
				// three-digit groups.
				if(intSeeds[i] < 10){
					group = "00" + intSeeds[i];
				}else if(intSeeds[i] < 100){
					group = "0" + intSeeds[i];
				}else{
					group = "" + intSeeds[i];
				}
				seedStr += group;
			}
			return seedStr;
		}
		return null;
	}

	/**
	 * Reads three-digit groups and XORs each with the cipher key.
	 */
	public static String xorDecode(final String str){
		if(str != null){
			String key = CipherKeys.key;
			// Integer division drops one or two trailing digits. A non-digit group makes parseInt
			// throw NumberFormatException, which is not caught here.
			char[] charSeeds = new char[str.length()/3];
			int keyIndex = 0;
			for(int i = 0; i < str.length()/3; i++){
				if(keyIndex == key.length()){
					keyIndex = 0;
				}
				charSeeds[i] = (char) ((char) Integer.parseInt(str.substring(i*3, i*3+3)) ^ key.charAt(keyIndex));
				++keyIndex;
			}
			String result = "";
			for(int i = 0; i < str.length()/3; i++){
				result += charSeeds[i];
			}
			return result;
		}
		return null;
	}

	/**
	 * 生成字节数据的摘要十六进制字符串
	 */
	public static final String digestHex(byte[] byteData) {
		String result = null;
		char hexDigits[] = {};
		// Works like toDigestHex, but any exception is dropped without logging, leaving null.
		try {
			MessageDigest mdTemp = MessageDigest.getInstance("");
			mdTemp.update(byteData);
			byte[] md = mdTemp.digest();
			int j = md.length;
			char buf[] = new char[j * 2];
			int k = 0;
			for (byte byte0 : md) {
				/* 把每一个字节(byte)转化成16进制ASCII码所应的char的byte值 */
				buf[k++] = hexDigits[byte0 >>> 4 & 0xf/* 高4位 */];
				buf[k++] = hexDigits[byte0 & 0xf/* 低4位 */];
			}
			result = new String(buf);

		} catch (Exception ex) {
		}
		return result;
	}
}
