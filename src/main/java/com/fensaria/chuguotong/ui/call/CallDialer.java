/*
 * Routes every outgoing call. The number is normalized first; then it is either dialed directly
 * through ToastUtil.dialNumber or handed to CallActivity with the stored login number as the
 * caller. call and dial take exactly the same path, and the singleton holds no state.
 */
package com.fensaria.chuguotong.ui.call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fensaria.chuguotong.core.util.PhoneNumberHelper;
import com.fensaria.chuguotong.logic.util.PhoneUtil;
import com.fensaria.chuguotong.logic.util.PreferenceStore;
import com.fensaria.chuguotong.ui.activity.CallActivity;
import com.fensaria.chuguotong.ui.util.ToastUtil;

/**
 * 功能描述 : 拨号路由.
 * 在国内 (pref isintchina) 直接用系统电话呼出; 在国外走回拨: 打开 CallActivity, 由平台回拨本机号码
 * (from_phone = 登录号码) 再接通对方 (to_phone). 未登录 (没有本机号码) 或 * # 开头的运营商代码无法回拨, 也直接呼出.
 */
public class CallDialer {

	private static CallDialer instance;

	private CallDialer() {
	}

	public static synchronized CallDialer getInstance(Context context) {
		if (instance == null) {
			instance = new CallDialer();
		}
		return instance;
	}

	/** 拨号盘的呼叫键、号码行的呼叫按钮. 空号码不处理 */
	public void call(Context context, String number) {
		// Empty input, or input that normalizes to empty, returns before any preference is read.
		String toPhone = PhoneNumberHelper.normalize(number);
		if (TextUtils.isEmpty(toPhone)) {
			return;
		}
		// An empty string here means there is no login number, which sends the call down the
		// direct-dial branch below.
		String fromPhone = PreferenceStore.getInstance(context).getString("phone_number", "");
		if (PhoneUtil.isInChina(context) || TextUtils.isEmpty(fromPhone)
				|| toPhone.startsWith("*") || toPhone.startsWith("#")) {
			ToastUtil.dialNumber(toPhone, context);
			return;
		}
		Intent intent = new Intent(context, CallActivity.class);
		intent.putExtra("from_phone", fromPhone);
		intent.putExtra("to_phone", toPhone);
		// Starting an activity from a non-Activity context such as a service needs
		// FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** 列表点击 (通话记录、未接来电、联系人号码), 路由与 call 相同 */
	public void dial(Context context, String number) {
		call(context, number);
	}
}
