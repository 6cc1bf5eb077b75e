/*
 * Keeps the floating player on screen outside the app's own activities. onCreate builds one view
 * with system-level overlay params, each start command shows it, and onDestroy removes it. A
 * process lifecycle observer, added in onCreate and removed in onDestroy, hides and restores it
 * around app pauses. hiddenOnPause is the state shared between that observer's two callbacks.
 */
package com.huawei.common.library.videoplayer.window

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.view.WindowManager

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

class PlayerWindowService : Service() {
    private var playerWindowView: PlayerWindowView? = null
    private var hiddenOnPause = false
    /**
     * Hides the overlay while the whole process is paused and brings it back on resume, so it is
     * not shown over other apps. Only a window the pause hid comes back; one the user closed stays
     * closed.
     */
    private val appLifeCycle: DefaultLifecycleObserver = object : DefaultLifecycleObserver {
        override fun onResume(owner: LifecycleOwner) {
            super.onResume(owner)
            if (hiddenOnPause) playerWindowView?.show()
        }

        override fun onPause(owner: LifecycleOwner) {
            super.onPause(owner)
            // Recorded before hide, so that resume can tell a window the pause removed from one
            // that was already gone.
            hiddenOnPause = playerWindowView?.isAttachedToWindow == true
            playerWindowView?.hide()
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        // Started-only service; binding is not supported.
        return null
    }

    override fun onCreate() {
        super.onCreate()
        ProcessLifecycleOwner.get().lifecycle.addObserver(appLifeCycle)
        val context = baseContext
        val playerWindowView = PlayerWindowView(context)
        playerWindowView.setWindowManager(context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)
        playerWindowView.setLayoutParams(PlayerWindowManager.createWindowParams(context, true))
        this.playerWindowView = playerWindowView
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // show does nothing when the view is already attached, so repeated starts add no second
        // window.
        playerWindowView?.show()
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        ProcessLifecycleOwner.get().lifecycle.removeObserver(appLifeCycle)
        playerWindowView?.hide()
    }
}
