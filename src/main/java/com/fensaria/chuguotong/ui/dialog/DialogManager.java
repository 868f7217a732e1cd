/*
 * Turns APK download events into notifications and, when the download is done, starts the package
 * installer. Constructing the single instance registers it with ObserverManager for APK_DOWNLOAD
 * events. Each successful event carries a Bundle that handleStatus reads. Status 3 shows progress
 * through NotificationHelper. Status 0 posts a notification and, when a file path is present,
 * opens the installer for that file and ends the process. Notification id 112 is reused, so each
 * update replaces the previous one.
 */
package com.fensaria.chuguotong.ui.dialog;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.fensaria.chuguotong.app.App;
import com.fensaria.chuguotong.config.AppConstants;
import com.fensaria.chuguotong.observer.ObserverManager;
import com.fensaria.chuguotong.observer.ReceiverObserver;
import com.fensaria.chuguotong.ui.util.NotificationHelper;

import java.io.File;

/**
 * Shows the APK download progress notification and starts the installer once the download is done.
 */
public class DialogManager implements ReceiverObserver {
    private static DialogManager instance;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;

    private DialogManager() {
        ObserverManager.getInstance().addObserver(AppConstants.EventCodes.APK_DOWNLOAD, this);
    }

    public static DialogManager getInstance() {
        // Events are delivered only after the first call here, because the constructor is what
        // registers the observer.
        if (instance == null) {
            synchronized (DialogManager.class) {
                instance = new DialogManager();
            }
        }

        return instance;
    }

    @Override
    public void onReceiverNotify(int eventCode, Object obj, int resultStatus) {
        switch (resultStatus) {
            case ObserverManager.STATUS_SUCCESS:
                if (AppConstants.EventCodes.APK_DOWNLOAD == eventCode) {
                    // The Bundle must hold int entries "status", "max" and "progress" plus the
                    // path string under the key used below.
                    Bundle bundle = (Bundle) obj;
                    handleStatus(bundle.getInt("status"), bundle.getInt("max"), bundle.getInt("progress"),
                            bundle.getString("filePaht"));
                }
                break;

            default:
                break;
        }
    }

    private void handleStatus(int status, int max, int progress, String path) {
        switch (status) {
            case 3:
                NotificationHelper.getInstance(App.getInstance()).showProgress(112, android.R.drawable.stat_sys_download, android.R.drawable.stat_sys_download, "", "", max,
                        progress, null);
                break;

            case 0:
                if (!TextUtils.isEmpty(path)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The notification gets the same install intent, so tapping it reopens the
                    // installer for the file.
                    showNotification(112, "", "", max, progress, intent);

                    App.getInstance().startActivity(intent);
                    // The process ends right after the installer is launched, so no code after
                    // this line runs.
                    Process.killProcess(Process.myPid());
                } else {
                    showNotification(112, "", "", max, progress, null);
                }

                break;

            default:
                break;
        }
    }

    private void showNotification(int notifyId, String title, String tickerText, int max, int progress, Intent intent) {
        // The manager and builder are created together on first use and then reused, so a content
        // intent set once stays on later updates that pass a null intent.
        if (null == notificationManager) {
            notificationManager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            builder = new NotificationCompat.Builder(App.getInstance());
            builder.setSmallIcon(android.R.drawable.stat_sys_download);
            builder.setAutoCancel(true);
        }
        
        if(null != intent) {
            PendingIntent pendingIntent = PendingIntent.getActivity(App.getInstance(), 0, intent, 0);
            builder.setContentIntent(pendingIntent);
        }
        
        builder.setProgress(max, progress, false);
        builder.setContentTitle(title);
        builder.setTicker(tickerText);
        // Integer percent, e.g. max 200 and progress 50 give 5000/200 = 25%; a max of 0 makes the
        // division throw.
        builder.setContentInfo((progress * 100 / max) + "%");
        
        Notification notification = builder.build();
        notification.when = System.currentTimeMillis();
        notificationManager.notify(notifyId, notification);
    }
}
