/*
 * Wraps NotificationManager in a process-wide singleton. showNotification and showProgress both
 * build through newBuilder, which creates the app channel on first use on Android O and later,
 * sets icons, text, time and a tap PendingIntent keyed by the notification id. The result is then
 * posted under that id. Posting again with the same id replaces the earlier notification, which is
 * how progress updates and the status toggle in showStatus work. cancelNotification removes a
 * notification by id.
 */
package com.fensaria.chuguotong.ui.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.ui.activity.MainActivity;

/**
 * 功能描述 : 状态栏通知. id 0 = 出国模式已开启, 111 = 未接来电, 112 = 下载进度.
 */
public class NotificationHelper {

	/** 出国模式已开启 的通知 id */
	private static final int ABROAD_ID = 0;
	/**
	 * Single channel shared by every notification this class posts; on O and later its importance
	 * is fixed once created.
	 */
	private static final String CHANNEL_ID = "chuguotong";

	private static NotificationHelper instance;
	private final Context mContext;
	private final NotificationManager mManager;
	/**
	 * Guards against creating the channel again on every build within this instance.
	 */
	private boolean channelCreated;

	private NotificationHelper(Context context) {
		// The application context is kept because the singleton outlives whatever activity first
		// asked for it.
		mContext = context.getApplicationContext();
		mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static synchronized NotificationHelper getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationHelper(context);
		}
		return instance;
	}

	/**
	 * @param autoCancel 点击后自动消失
	 * @param alert      响铃并振动 (未接来电); false 时静默
	 */
	public void showNotification(int id, int smallIcon, int largeIcon, String ticker, String title,
			String text, Intent intent, boolean autoCancel, boolean alert) {
		Notification.Builder builder = newBuilder(id, smallIcon, largeIcon, title, text, intent);
		builder.setTicker(ticker);
		builder.setAutoCancel(autoCancel);
		if (alert) {
			// Without alert, no defaults are set, so the notification posts silently.
			builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		}
		mManager.notify(id, builder.build());
	}

	/** 进度通知; 进行中时不能被划掉, 到 max 后可以 */
	public void showProgress(int id, int smallIcon, int largeIcon, String title, String text, int max,
			int progress, Intent intent) {
		Notification.Builder builder = newBuilder(id, smallIcon, largeIcon, title, text, intent);
		builder.setProgress(max, progress, false);
		// Ongoing until progress reaches max; for example, max 100 with progress 40 cannot be
		// swiped away, while progress 100 can.
		builder.setOngoing(progress < max);
		// Repeated updates under the same id then do not sound or vibrate again.
		builder.setOnlyAlertOnce(true);
		mManager.notify(id, builder.build());
	}

	/**
	 * 按出国模式状态更新 "出国模式已开启" 通知: 1 显示, 其他值取消.
	 */
	public void showStatus(int status) {
		if (status == 1) {
			Intent intent = new Intent(mContext, MainActivity.class);
			// Tapping opens MainActivity with pageIndex 2 passed as an extra.
			intent.putExtra("pageIndex", 2);
			String opened = mContext.getString(R.string.abroad_opened);
			showNotification(ABROAD_ID, R.drawable.openstatus, R.drawable.logo, opened,
					mContext.getString(R.string.app_name), opened, intent, false, false);
		} else {
			cancelNotification(ABROAD_ID);
		}
	}

	public void cancelNotification(int id) {
		mManager.cancel(id);
	}

	private Notification.Builder newBuilder(int id, int smallIcon, int largeIcon, String title, String text,
			Intent intent) {
		Notification.Builder builder;
		// Android O and later drop notifications that have no channel, so the channel is made
		// before the builder that names it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (!channelCreated) {
				mManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
						mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
				channelCreated = true;
			}
			builder = new Notification.Builder(mContext, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(mContext);
		}
		builder.setSmallIcon(smallIcon);
		// 0 means no large icon, so no decoding is attempted.
		if (largeIcon != 0) {
			builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), largeIcon));
		}
		builder.setContentTitle(title);
		builder.setContentText(text);
		builder.setWhen(System.currentTimeMillis());
		if (intent != null) {
			// Using the notification id as the request code gives each id its own PendingIntent,
			// and FLAG_UPDATE_CURRENT refreshes its extras when the same id is posted again.
			int flags = PendingIntent.FLAG_UPDATE_CURRENT;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// Immutable means the system and other apps cannot fill in or change this intent
				// when it is sent.
				flags |= PendingIntent.FLAG_IMMUTABLE;
			}
			builder.setContentIntent(PendingIntent.getActivity(mContext, id, intent, flags));
		}
		return builder;
	}
}
