/*
 * Groups integer event codes by feature, each block in its own hundred: 10xx login, 11xx abroad
 * mode and forwarding, 12xx account, 13xx rates and other requests, 14xx callback, 15xx call log,
 * missed calls and push. One int serves as the observer event code and as the action of a request,
 * so a request and the notice of its result are matched by value alone. Many names alias an
 * earlier constant, and since only the value counts, every alias of a code reaches the same
 * observers.
 */
package com.fensaria.chuguotong.config;

/**
 * 功能描述 : 应用常量. 发送请求时的事件码与解析/界面监听的事件码是同一个事件, 故取同一个值.
 */
public class AppConstants {

	/**
	 * 观察者事件码, 同时也是 BaseLogic.sendRequest 的 action.
	 */
	public static class EventCodes {
		// 登录
		public static final int SEND_CODE = 1001;
		/**
		 * Same event as SEND_CODE (1001); a listener registered under either name is notified for
		 * both.
		 */
		public static final int GET_VERIFY_CODE = SEND_CODE;
		public static final int LOGIN = 1002;
		public static final int CODE_LOGIN = LOGIN;
		public static final int CODE_LOGIN_SUCCESS = 1003;
		public static final int GET_NOTICE = 1004;
		public static final int ACTIVITY_NOTICE = GET_NOTICE;
		public static final int REGISTER_ACK = 1005;
		public static final int PROMOCODE = 1006;
		public static final int VERIFY_CODE = 1007;
		public static final int SILENT_ERROR_EVENT = 1008;

		// 出国模式 / 呼转
		public static final int ABROAD_STATUS_UPDATE = 1101;
		/**
		 * Three more names for 1101; being equal compile-time constants, no two of them can be
		 * separate case labels in one switch.
		 */
		public static final int ABROAD_STATUS_RESULT = ABROAD_STATUS_UPDATE;
		public static final int RUNNED = ABROAD_STATUS_UPDATE;
		public static final int ABROAD_DEST_NUM = ABROAD_STATUS_UPDATE;
		public static final int FORWARD_NUMBER_SET = 1102;
		public static final int FORWARD_NUMBER_RESULT = FORWARD_NUMBER_SET;
		public static final int ABROAD_FORWARD = FORWARD_NUMBER_SET;
		public static final int APP_INFO = 1103;
		/**
		 * Query, update and app-info names all collapse to 1103, so an observer of 1103 cannot
		 * tell them apart by event code alone.
		 */
		public static final int ABROAD_FORWARD_QUERY = APP_INFO;
		public static final int FORWARD_NUMBER_QUERY = APP_INFO;
		public static final int FORWARD_NUMBER_UPDATE = APP_INFO;
		public static final int UPDATE_IMEI = 1104;
		public static final int SIM_INFO = UPDATE_IMEI;
		public static final int CODE_CHECK_SIM = UPDATE_IMEI;
		public static final int REPORT_SIM = 1105;
		public static final int SIM_FORWARD_SET = REPORT_SIM;
		public static final int TEST_CALL = 1106;
		public static final int CODE_ABROAD_TEST = TEST_CALL;
		/**
		 * ABROAD_CANCEL is also 1106, the same value as the test-call code.
		 */
		public static final int ABROAD_CANCEL = TEST_CALL;
		public static final int ABROAD_MODE_SWITCH = 1107;
		public static final int COUNTRY_CHANGED = 1108;

		// 账户
		public static final int BALANCE_UPDATE = 1201;
		/**
		 * Five names share 1201: BALANCE_UPDATE, BALANCE_QUERY, USER_TYPE, CODE_ACCOUNT_BALANCE
		 * and BALANCE_CHANGED.
		 */
		public static final int BALANCE_QUERY = BALANCE_UPDATE;
		public static final int USER_TYPE = BALANCE_UPDATE;
		public static final int CODE_ACCOUNT_BALANCE = BALANCE_UPDATE;
		public static final int BALANCE_CHANGED = BALANCE_UPDATE;
		public static final int ACCOUNTS_PRODUCTS = 1202;
		public static final int PRODUCT_LIST = ACCOUNTS_PRODUCTS;
		public static final int ACCOUNTS_ORDER = 1203;
		public static final int ORDER_NO = ACCOUNTS_ORDER;
		public static final int RECHARGE_HISTORY = 1204;
		public static final int RECHARGE_RECORD = RECHARGE_HISTORY;
		public static final int CHARGE_CARD = 1205;
		public static final int ACTION_CHARGE_CARD = CHARGE_CARD;
		public static final int CALL_RECORD = 1206;
		public static final int STRING_RESULT = 1207;

		// 资费 / 其它请求
		public static final int RATE = 1301;
		public static final int COUNTRY_LIST = RATE;
		public static final int ACTION_COUNTRY_LIST = RATE;
		public static final int RATE_LIST = 1302;
		public static final int CALL_RATE = RATE_LIST;
		public static final int ACTION_RATE_LIST = RATE_LIST;
		public static final int FEED_BACK = 1303;
		public static final int ACTION_FEEDBACK = FEED_BACK;
		public static final int UPLOAD_LOG = 1304;
		/**
		 * Check-update, check-version and login-token all use 1304, the upload-log code, so they
		 * reach the same observers.
		 */
		public static final int CODE_CHECK_UPDATE = UPLOAD_LOG;
		public static final int ACTION_CHECK_VERSION = UPLOAD_LOG;
		public static final int ACTION_LOGIN_TOKEN = UPLOAD_LOG;
		public static final int ACTION_SHARE_INFO = 1305;
		public static final int ACTION_MISSED_CALLS = 1306;
		public static final int ACTION_LOADING = 1307;
		public static final int CODE_DOWNLOAD_APK = 1308;
		public static final int DOWNLOAD_PROGRESS = 1309;
		/**
		 * APK_DOWNLOAD equals DOWNLOAD_PROGRESS (1309) and differs from CODE_DOWNLOAD_APK (1308).
		 */
		public static final int APK_DOWNLOAD = DOWNLOAD_PROGRESS;

		// 呼叫
		public static final int CALL_BACK = 1401;
		/**
		 * Three callback names, one value (1401).
		 */
		public static final int CALLBACK = CALL_BACK;
		public static final int CALL_BACK_RESULT = CALL_BACK;

		// 通话记录 / 未接来电 / 推送
		public static final int CALL_LOG_CHANGED = 1501;
		/**
		 * DB_CHANGED is the call-log change event, 1501.
		 */
		public static final int DB_CHANGED = CALL_LOG_CHANGED;
		public static final int CALL_LOG_LOADED = 1502;
		public static final int CALL_LOGS_LOADED = CALL_LOG_LOADED;
		public static final int MISSED_CALL_CHANGED = 1503;
		public static final int MISSED_CALL_RELOAD = MISSED_CALL_CHANGED;
		public static final int MISSED_CALL_LOADED = 1504;
		public static final int MISSED_CALL_LIST = MISSED_CALL_LOADED;
		public static final int PUSH_NOTIFICATION = 1505;
		public static final int NOTIFICATION_EVENT = PUSH_NOTIFICATION;
	}

	public static class UiEvents {
		/**
		 * UI-only tick event in its own 16xx block; no code above uses 1601.
		 */
		public static final int CALL_TIME_TICK = 1601;
	}
}
