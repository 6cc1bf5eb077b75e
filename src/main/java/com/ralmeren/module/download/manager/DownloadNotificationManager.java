/*
 * Keeps a single foreground notification showing the number of pending downloads for
 * DownloadService. startNotification takes every count change. The first non-zero count promotes
 * the service to the foreground, later non-zero counts replace the notification under the same id,
 * and zero cancels it and leaves the foreground. Both entry methods are synchronized, since counts
 * come from the manager's worker thread as well as from binder calls.
 */
package com.ralmeren.module.download.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import com.ralmeren.base.BaseApplication;
import com.ralmeren.baselibrary.R;

public class DownloadNotificationManager {

  private static final String channelName = "ralmeren_download";

    private static final int NOTIFICATION_ID = 425;

    private String channelID = "ralmeren_download_channel";
    private boolean mStarted = false;

    private final NotificationManager mNotificationManager;
    private DownloadService downloadService;


    /**
     * 版本判断若版本太高 则进行创建 channelID
     *
     *
     */

    DownloadNotificationManager(DownloadService service) throws RemoteException {
     this.downloadService = service;
      mNotificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
      // Channels exist from Android O; creating a channel whose id already exists leaves it
      // unchanged.
      if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) {
      mNotificationManager.createNotificationChannel(new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_HIGH));
      }
    }
    synchronized void startNotification(int count) {
        // Before the first start a zero count does nothing, so no foreground is entered for an
        // empty queue.
        if (!mStarted){
            if (count!=0) {
                Notification notification = createNotification(count);
                if (notification!=null) {
                    downloadService.startForeground(NOTIFICATION_ID, notification);
                    mStarted = true;
                }
            }
        }else if(count == 0){
            stopNotification();
        }else {
            Notification notification = createNotification(count);
            if (notification!=null) {
                mNotificationManager.notify(NOTIFICATION_ID, notification);
            }
        }
    }
    synchronized void stopNotification(){
        if (mStarted) {
            mStarted = false;
            try {
                // The exception is swallowed so stopForeground below still runs and the service
                // leaves the foreground.
                mNotificationManager.cancel(NOTIFICATION_ID);
            } catch (IllegalArgumentException ex) {

            }
            downloadService.stopForeground(true);
        }
    }

    private Notification createNotification(int count) {

        MediaStyle mediaStyle = new MediaStyle();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(downloadService, channelID);
        // The text comes from formatting the downloading_count string resource with count;
        // setOngoing keeps the user from swiping it away.
        builder.setStyle(mediaStyle)
                .setSmallIcon(R.drawable.logo)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setContentTitle("ilearnilngx")
                .setContentText(String.format(BaseApplication.getApplication().getString(R.string.downloading_count), count))
                .setOngoing(true);
        builder.setChannelId(channelID);

        return builder.build();

    }

}
