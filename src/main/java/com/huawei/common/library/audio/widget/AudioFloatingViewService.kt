/*
 * Service whose lifetime frames the floating view: onCreate asks AudioFloatingViewManager to
 * create it, and onDestroy detaches and destroys it. It is only started, never bound, because
 * onBind returns null.
 */
package com.huawei.common.library.audio.widget

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log

class AudioFloatingViewService : Service() {


    override fun onCreate() {
        super.onCreate()
        Log.i("AudioFloatingService", "onCreate")
        AudioFloatingViewManager.createFloatingView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.i("AudioFloatingService", "onDestroy")
        AudioFloatingViewManager.destroyAudioFloatingView()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.i("AudioFloatingService", "onStartCommand")
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }
}
