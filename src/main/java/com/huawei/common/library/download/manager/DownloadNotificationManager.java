/*
 * Keeps one foreground notification for the download service, showing how many downloads are
 * running or waiting. The constructor registers a high-importance channel on Android O and later.
 * startNotification gets counts from DownloaderManager through DownloadService: it promotes the
 * service to the foreground on the first non-zero count, updates the same notification on later
 * ones and tears it down on zero. Channel id, name and title depend on
 * CAppProxy.INSTANCE.isRalmeRen().
 */
package com.huawei.common.library.download.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import com.huawei.common.base.R;
import com.huawei.common.base.proxy.CAppProxy;

public class DownloadNotificationManager {
    /**
     * One fixed id, so updates replace the shown notification instead of adding new ones.
     */
    private static final int NOTIFICATION_ID = 425;
    private final NotificationManager mNotificationManager;

    /**
     * Tracks whether startForeground has been called and not yet undone by stopNotification.
     */
    private boolean mStarted = false;

    private DownloadService downloadService;

    DownloadNotificationManager(DownloadService downloadService) throws RemoteException {
        this.downloadService = downloadService;
        mNotificationManager = (NotificationManager) downloadService.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26, and the channel id given to the builder relies on this
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel =
                    new NotificationChannel(getChannelId(), getChannelName(),
                            NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
    }

    private String getChannelId() {
        if (CAppProxy.INSTANCE.isRalmeRen()) {
            return "ralmeren_download_channel";
        } else {
            return "ilearning_download_channel";
        }
    }

    private String getChannelName() {
        if (CAppProxy.INSTANCE.isRalmeRen()) {
            return "ralmeren_download";
        } else {
            return "ilearning_download";
        }
    }

    private String getTitle() {
        if (CAppProxy.INSTANCE.isRalmeRen()) {
            return "ralmeRen";
        } else {
            return "iLearning";
        }
    }

    /**
     * For counts 3, 2, 0 in turn: 3 calls startForeground, 2 calls notify with the same id to
     * update the text, and 0 calls stopNotification. A zero count before any start does nothing,
     * because stopNotification checks mStarted.
     */
    synchronized void startNotification(int count) {
        if (!mStarted && count != 0) {
            Notification notification = createNotification(count);
            if (notification != null) {
                downloadService.startForeground(NOTIFICATION_ID, notification);
                mStarted = true;
            }
        } else if (count == 0) {
            stopNotification();
        } else {
            Notification notification = createNotification(count);
            if (notification != null) {
                mNotificationManager.notify(NOTIFICATION_ID, notification);
            }
        }
    }

    synchronized void stopNotification() {
        if (mStarted) {
            mStarted = false;
            // A failed cancel is ignored so that stopForeground still runs.
            try {
                mNotificationManager.cancel(NOTIFICATION_ID);
            } catch (IllegalArgumentException ex) {
            }
            // Passing true also removes the notification tied to the foreground state.
            downloadService.stopForeground(true);
        }
    }

    private Notification createNotification(int count) {
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(downloadService, getChannelId());
        // Ongoing keeps the notification from being swiped away, and only-alert-once keeps later
        // count updates silent.
        notificationBuilder.setStyle(new MediaStyle())
                .setSmallIcon(R.drawable.ilearning)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setContentTitle(getTitle())
                .setContentText(String.format(CAppProxy.INSTANCE.getApplication().getString(R.string.downloading_count), count))
                .setOngoing(true);
        notificationBuilder.setChannelId(getChannelId());
        return notificationBuilder.build();
    }
}
