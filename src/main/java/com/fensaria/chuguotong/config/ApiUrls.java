/*
 * Holds the server base address, the endpoint URLs built from it, preference key names and two
 * process-wide flags. Each endpoint URL is the base address plus a path, built once when the
 * nested class loads. The digits in a field name match the number callers pass with a request, as
 * 2026 for the promocode request and 2020 for the share request.
 */
package com.fensaria.chuguotong.config;

/**
 * 功能描述 : 接口地址与相关的偏好键、状态标志
 */
public class ApiUrls {
	public static final String HOST = "http://www.api-host.example";

	public static final String KEY_VERSION_CODE = "version_code";
	public static final String KEY_IMSI = "imsi_last";
	/**
	 * Alias of KEY_IMSI, so reads and writes under either name hit the same preference entry.
	 */
	public static final String KEY_OLD_IMSI = KEY_IMSI;
	public static final String KEY_SUBSCRIBER_ID = "subscriber_id";
	public static final String KEY_MENU_GUIDE_SHOWN = "menu_guide_shown";
	/**
	 * Alias of KEY_MENU_GUIDE_SHOWN; both names address one preference entry.
	 */
	public static final String GUIDE_SHOWN = KEY_MENU_GUIDE_SHOWN;

	/** 登录成功标志 (本进程内) */
	public static boolean loginSuccess = false;
	/** 国家搜索结果等待资费页读取 */
	public static boolean countrySelected = false;

	/**
	 * The URL fields are static but not final, so any code can reassign them at runtime.
	 */
	public static class Response {
		public static String url2001 = HOST + "/api/applogin/login";
		public static String url2003 = HOST + "/api/applogin/logout";
		public static String url2007 = HOST + "/api/call/getMissedCalls";
		public static String url2008 = HOST + "/api/app/checkVersion";
		public static String url2009 = HOST + "/api/account/getBalance";
		public static String url2013 = HOST + "/api/app/location";
		public static String url2014 = HOST + "/api/account/rechargeRecord";
		public static String url2018 = HOST + "/api/app/feedback";
		public static String url2019 = HOST + "/api/forward/simReport";
		public static String url2020 = HOST + "/api/app/share";
		public static String url2021 = HOST + "/api/account/getProducts";
		public static String url2022 = HOST + "/api/account/getOrderNo";
		public static String url2023 = HOST + "/api/applogin/notice";
		public static String url2024 = HOST + "/api/forward/getForward";
		public static String url2025 = HOST + "/api/applogin/loginAck";
		public static String url2026 = HOST + "/api/applogin/promocode";
		public static String url2027 = HOST + "/api/forward/testCall";
		public static String url2028 = HOST + "/api/forward/simUpdate";
		public static String url2029 = HOST + "/api/account/chargeCard";
	}

	public static class ApiCipherKeys {
		public static String signKey = "a8Qz3LmT9vXe";
	}
}
