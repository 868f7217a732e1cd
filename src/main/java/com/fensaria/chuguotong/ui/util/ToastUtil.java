package com.fensaria.chuguotong.ui.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.fensaria.chuguotong.core.util.BackgroundExecutor;
import com.fensaria.chuguotong.logic.AbroadLogic;
import com.fensaria.chuguotong.logic.util.AppInfoUtils;

/**
 * 界面常用工具: 提示、键盘、拨号、网络、链接、版本号.
 */
public class ToastUtil {

	public static void show(Context context, String msg) {
		toast(context, msg);
	}

	public static void showToast(Context context, String msg) {
		toast(context, msg);
	}

	/** 空消息不提示 */
	private static void toast(Context context, String msg) {
		if (context != null && !TextUtils.isEmpty(msg)) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/** 中国大陆手机号: 1[3-9] 开头共 11 位数字 (不接受 +86 前缀, 登录号码原样上传) */
	public static boolean isMobileNumber(String number) {
		return number != null && number.matches("1[3-9]\\d{9}");
	}

	public static void hideKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/** 直接呼出号码 (含 * # 的呼转代码也可) */
	public static void dialNumber(String number, Context context) {
		// fromParts 会对 # 等字符编码, 否则 # 之后的内容被当作 URI 片段丢掉
		startActivity(context, new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null)));
	}

	/**
	 * 网络类型: 电信 (SIM 卡 MCC+MNC 46003/46005/46011) 的 4G 为 "clte", 其他为空.
	 */
	public static String getNetworkType(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm == null ? null : tm.getSimOperator();
		if (operator == null || operator.length() != 5 || !"46003,46005,46011".contains(operator)) {
			return "";
		}
		try {
			return tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE ? "clte" : "";
		} catch (SecurityException e) {
			return "";
		}
	}

	/** 能否通过运营商网络拨号: 非飞行模式且 SIM 卡就绪 */
	public static boolean isOnline(Context context) {
		if (Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0) {
			return false;
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/** 是否有可用的数据网络 (WiFi 或移动数据) */
	public static boolean isNetworkConnected(Context context) {
		return BackgroundExecutor.isNetworkConnected(context);
	}

	/** 用浏览器打开链接; 空链接不处理 */
	public static void openUrl(String url, Context context) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static String getVersionName(Context context) {
		return AppInfoUtils.getVersionName(context);
	}

	/** 把引号括起的部分 (含引号) 标红, 如 开启"出国模式"后 */
	public static CharSequence formatHighlight(String text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
		int start = -1;
		for (int i = 0; i < builder.length(); i++) {
			char c = builder.charAt(i);
			if (start < 0 && (c == '"' || c == '\u201C')) {
				start = i;
			} else if (start >= 0 && (c == '"' || c == '\u201D')) {
				builder.setSpan(new ForegroundColorSpan(Color.RED), start, i + 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = -1;
			}
		}
		return builder;
	}

	/** 出国模式开关变化后, 同步状态栏的 "出国模式已开启" 通知 */
	public static void notifyAbroadChanged(Context context) {
		NotificationHelper.getInstance(context).showStatus(AbroadLogic.getInstance(context).getAbroadMode());
	}

	private static void startActivity(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// 没有可处理的应用时不做任何事
		}
	}
}
