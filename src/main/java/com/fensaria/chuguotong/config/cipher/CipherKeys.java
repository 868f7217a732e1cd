package com.fensaria.chuguotong.config.cipher;

/**
 * 功能描述 : 号码异或编码的密钥 (与服务端共用)
 */
public class CipherKeys {
	public static String key = "chuguotong";
}
