/*
 * Android service that hosts downloads. On creation it takes a partial wake lock and a
 * high-performance Wi-Fi lock, builds the notification manager and registers itself as the count
 * listener of the DownloaderManager singleton. From then on, count changes flow into
 * startNotification. onDestroy drops the notification and releases both locks. Clients bind and
 * use DownloadBinder, whose methods forward straight to the singleton.
 */
package com.huawei.common.library.download.manager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;

import com.huawei.common.library.download.listener.OnDownloadCountListener;

public class DownloadService extends Service implements OnDownloadCountListener {
    private PowerManager.WakeLock wakeLock = null;
    private WifiManager.WifiLock wifiLock = null;
    private DownloadBinder mBinder = new DownloadBinder();
    private DownloadNotificationManager downloadNotificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both locks are held for the whole life of the service, not per download. If the system
        // service is missing, the lock stays null, which onDestroy checks.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            //生成一个wakelock
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, DownloadService.class.getName());
            //获取wakelock
            wakeLock.acquire();
        }

        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        if (wifiManager != null) {
            //生成一个wifilock
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "MyWifiLock");
            //获取wifilock
            wifiLock.acquire();
        }

        try {
            downloadNotificationManager = new DownloadNotificationManager(this);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Replaces any listener set before; from here on, every enqueue, finish and cancel reports
        // its count to this service.
        DownloaderManager.getInstance().setOnDownloadCountListener(this);
    }

    @Override
    public void onDestroy() {
        // The foreground notification is removed before the locks are released.
        downloadNotificationManager.stopNotification();
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }

        if (wifiLock != null) {
            wifiLock.release();
            wifiLock = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDownloadCountChanged(int count) {
        if (downloadNotificationManager != null) {
            downloadNotificationManager.startNotification(count);
        }
    }

    /**
     * Holds no reference to the service; each call goes to DownloaderManager.getInstance().
     */
    public static class DownloadBinder extends Binder {

        public void startDownload(BaseDownloader task) {
            DownloaderManager.getInstance().enqueue(task);
        }

        public void restartDownload(int id) {
            DownloaderManager.getInstance().restart(id);
        }

        /**
         * Re-queues every paused task, lowest mobile rank first.
         */
        public void restartWaitTask() {
            DownloaderManager.getInstance().restartWifiDownloader();
        }

        /**
         * Pauses the course's unfinished tasks and drops their threads from both queues. The tasks
         * stay registered, so startCourseDownloader can resume them.
         */
        public void pauseCourseDownloader(String courseId) {
            DownloaderManager.getInstance().cancelCourseDownloader(courseId);
        }

        public void startCourseDownloader(String courseId) {
            DownloaderManager.getInstance().startCourseDownloader(courseId);
        }

    }
}
