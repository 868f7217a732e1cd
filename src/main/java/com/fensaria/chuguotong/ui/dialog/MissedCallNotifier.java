/*
 * Posts one missed-call notification that summarises a list of missed calls. It only posts when
 * the show_missed_call_notification preference allows it and the app process counts as background.
 * Caller values are replaced by the local contact name where ContactManager finds one, and
 * duplicates are dropped in first-seen order. The names are then joined with commas to form the
 * notification text. A fixed notification id ties posting and cancelling together.
 */
package com.fensaria.chuguotong.ui.dialog;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.app.App;
import com.fensaria.chuguotong.logic.ContactManager;
import com.fensaria.chuguotong.logic.util.PreferenceStore;
import com.fensaria.chuguotong.ui.activity.MainActivity;
import com.fensaria.chuguotong.ui.util.NotificationHelper;
import com.fensaria.chuguotong.vo.entity.ContactEntity;
import com.fensaria.chuguotong.vo.entity.MissedCallEntry;

import java.util.ArrayList;
import java.util.List;

public class MissedCallNotifier {

	/**
	 * Shared by notifyMissedCalls and cancelMissedCallNotification, so the cancel targets the
	 * notification that was posted.
	 */
	private static int notificationId = 111;

	public static void notifyMissedCalls(List<MissedCallEntry> missedCalls){

		// only notify while the app process is in the background
		if (!PreferenceStore.getInstance(App.getInstance()).getBoolean("show_missed_call_notification", true) 
				|| !isAppInBackground(App.getInstance())
				|| missedCalls == null || missedCalls.isEmpty()) {
			return;
		}

		List<String> callNames = new ArrayList<String>();

		NotificationHelper.getInstance(App.getInstance());
		ContactManager contactManager = ContactManager.getInstance(App.getInstance());
		// Each caller becomes its contact's local name when a contact matches, otherwise it stays
		// as given. contains() keeps only the first occurrence, so calls from A, A, B yield the
		// names A and B.
		for (MissedCallEntry missedCallInfo : missedCalls) {
			String callName = missedCallInfo.getCaller();
			ContactEntity contact = contactManager.findContact(null, callName);
			if (contact != null)
			callName = contact.getLocalname();
			if (!callNames.contains(callName)) {
				callNames.add(callName);
			}
		}
		StringBuilder callNameTexts = new StringBuilder();
		// A comma follows every name except the last, so A and B become "A,B".
		for (int i = 0; i < callNames.size(); i++) {
			if(i != callNames.size() - 1)
				callNameTexts.append(callNames.get(i)+",");
			else
				callNameTexts.append(callNames.get(i));
		}

		PreferenceStore.getInstance(App.getInstance()).putString("flag", "notification");
		Intent intent= new Intent(App.getInstance(), MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The count line uses missedCalls.size(), not the number of distinct names. The three
		// calls from A, A, B therefore read "3个未接来电" while the text lists two names. Tapping the
		// notification opens MainActivity in a new task.
		NotificationHelper.getInstance(App.getInstance()).showNotification(notificationId, R.drawable.common_phone_noanswer1,
				R.drawable.logo, "未接来电", callNameTexts.toString(), 
		         (missedCalls.size() + "个未接来电"), 
		         intent, true, true);
	}

	public static void cancelMissedCallNotification() {
		NotificationHelper.getInstance(App.getInstance()).cancelNotification(notificationId);
	}

	/**
	 * Finds this app's own process by package name and reports background only when its importance
	 * is exactly IMPORTANCE_BACKGROUND. If no matching process is listed, it returns false and no
	 * notification is posted.
	 */
	private static boolean isAppInBackground(Context context) {
		boolean isInBackground = false;
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo processInfo : list) {
			if (!processInfo.processName.equals(context.getPackageName()))
				continue;
			isInBackground = (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
			break;
		}

		return isInBackground;
    }
}
