/*
 * Plain holder for a server result code and its description text.
 */
package com.fensaria.chuguotong.entity;

/**
 * 功能描述 : 请求结果: 服务器返回码与说明
 */
public class Response {
	private int code;
	private String desc;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
