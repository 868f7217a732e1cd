/*
 * Turns the newest missed calls from the call log into a missed-call notification, and cancels
 * that notification when a push notice is opened.
 */
package com.fensaria.chuguotong.logic.util;

import android.content.Context;

import com.fensaria.chuguotong.logic.AllCallLogic;
import com.fensaria.chuguotong.ui.dialog.MissedCallNotifier;
import com.fensaria.chuguotong.vo.entity.AllCallEntry;
import com.fensaria.chuguotong.vo.entity.MissedCallEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述 : 推送来的未接来电提醒
 */
public class CallNotifier {

	/**
	 * 以最新的 count 条未接来电 (type 0) 发出未接来电通知
	 */
	public static void notifyNewCalls(Context context, int count) {
		List<MissedCallEntry> missedCalls = new ArrayList<MissedCallEntry>();
		List<AllCallEntry> calls = AllCallLogic.getInstance(context).getAllCallLogs();
		// Stops at count matches or at the end of the list, so fewer entries go out when the log
		// holds fewer type 0 rows; a count of 0 sends an empty list.
		for (int i = 0; i < calls.size() && missedCalls.size() < count; i++) {
			AllCallEntry call = calls.get(i);
			// Only caller, called number and time are copied into each missed-call entry.
			if ("0".equals(call.getType())) {
				MissedCallEntry entry = new MissedCallEntry();
				entry.setCaller(call.getCaller());
				entry.setCalled(call.getCalled());
				entry.setLongDate(call.getLongDate());
				missedCalls.add(entry);
			}
		}
		MissedCallNotifier.notifyMissedCalls(missedCalls);
	}

	/**
	 * 推送通知被点开后, 未接来电通知不再需要
	 */
	public static void onNotificationOpened(Context context) {
		MissedCallNotifier.cancelMissedCallNotification();
	}
}
