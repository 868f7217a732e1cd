/*
 * Stand-in for the JPush SDK's internal constants class that JPushReceiver reads under these
 * names: the Intent actions and extras of JPushInterface, plus clearing the SDK's notifications.
 */
package cn.jpush.android.api;

import android.content.Context;

public class d {
	public static final String b = JPushInterface.ACTION_REGISTRATION_ID;
	public static final String f = JPushInterface.ACTION_MESSAGE_RECEIVED;
	public static final String u = JPushInterface.EXTRA_MESSAGE;
	public static final String g_2 = JPushInterface.ACTION_NOTIFICATION_RECEIVED;
	public static final String x = JPushInterface.EXTRA_EXTRA;
	public static final String h_2 = JPushInterface.ACTION_NOTIFICATION_OPENED;
	public static final String t = JPushInterface.EXTRA_EXTRA;
	public static final String F = JPushInterface.ACTION_RICHPUSH_CALLBACK;
	public static final String a_4 = JPushInterface.ACTION_CONNECTION_CHANGE;

	/** The stand-in shows no notifications of its own, so there is none to clear. */
	public static void g(Context context) {
	}
}
