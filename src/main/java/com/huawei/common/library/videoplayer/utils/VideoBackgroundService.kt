/*
 * A started, unbound service that shows a notification titled by the intent's "video_name" extra,
 * or by an empty string, on each start command and removes it when destroyed.
 */
package com.huawei.common.library.videoplayer.utils

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * 名字：VideoBackgroundService
 */
class VideoBackgroundService :Service() {
    /**
     * Created lazily, on the first start command, because the manager needs this service as its
     * context.
     */
    val notificationManager by lazy { VideoNotificationManager(this) }

    override fun onBind(intent: Intent?): IBinder?=null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        notificationManager.startNotification(this, intent?.getStringExtra("video_name")?:"")
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        notificationManager.stopNotification()
    }
}
