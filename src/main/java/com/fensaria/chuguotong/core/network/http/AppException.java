/*
 * Checked exception whose message carries why a request failed.
 */
package com.fensaria.chuguotong.core.network.http;

/**
 * 请求失败的原因
 */
public class AppException extends Exception {

	public AppException(String message) {
		super(message);
	}
}
