/*
 * Bound service that keeps the download queue alive and visible. onCreate takes a partial wake
 * lock and a high-performance Wi-Fi lock, builds the notification manager and registers itself as
 * DownloaderManager's count listener; onDestroy undoes these. DownloadBinder methods change the
 * queue, then push the new count into the notification.
 */
package com.ralmeren.module.download.manager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.common.library.download.listener.OnDownloadCountListener;

public class DownloadService extends Service implements OnDownloadCountListener {
    private PowerManager.WakeLock wakeLock = null;
    private WifiManager.WifiLock wifiLock = null;
    private DownloadNotificationManager downloadNotificationManager;
    private DownloadBinder mBinder = new DownloadBinder();


    public class DownloadBinder extends Binder {
        public void startDownload(BaseDownloader downloader) {
            DownloaderManager.getInstance().enqueue(downloader);
            // getDownloadCount adds one while the loop flag is set, so one queued task with the
            // loop running reports 2.
            int size = DownloaderManager.getInstance().getDownloadCount();
            Log.i("tiaoshi","startDlownload:"+size);
            DownloadService.this.onDownloadCountChanged(size);
        }

        public void restartQueue(int id) {
            DownloaderManager.getInstance().restartDownloader(id);
            int size = DownloaderManager.getInstance().getDownloadCount();
            DownloadService.this.onDownloadCountChanged(size);
        }

        public void restartWifiTask() {
            DownloaderManager.getInstance().restartWifiTask();
            int size = DownloaderManager.getInstance().getDownloadCount();
            DownloadService.this.onDownloadCountChanged(size);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (null != powerManager) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, DownloadService.class.getName());
            // acquire has no timeout, so the CPU stays awake until onDestroy releases the lock.
            wakeLock.acquire();
        }
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (null != wifiManager) {
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "MyWifiLock");
            wifiLock.acquire();
        }
        try {
            downloadNotificationManager = new DownloadNotificationManager(this);
        } catch (RemoteException remoteException) {
            // On failure the manager stays null and onDownloadCountChanged skips notification
            // updates.
            remoteException.printStackTrace();
        }

        // The manager is a singleton, so a later service instance replaces this listener, and
        // recounts from its worker thread arrive here.
        DownloaderManager.getInstance().setOnDownloadCountListener(this);
    }

    @Override
    public void onDestroy() {
        // The notification goes first so the foreground state ends before the locks are dropped.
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
}
