/*
 * Shows an ongoing media notification for the shared ExoVideoManager player, with play/pause, next
 * and exit buttons, and turns taps on those buttons into player calls. A startNotification
 * overload posts the first notification, either directly or as a service's foreground
 * notification, and registers this object as a receiver for four actions. Later start calls, and
 * every received action, rebuild the whole notification from the current player state and repost
 * it under NOTIFICATION_ID. The mStarted flag ties posting to receiver registration, so
 * stopNotification must run before a new start registers again.
 */
package com.huawei.common.library.videoplayer.utils

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RemoteViews
import android.widget.TextView

import androidx.core.app.NotificationCompat

import com.huawei.common.base.R
import com.huawei.common.library.videoplayer.manager.ExoVideoManager
import com.huawei.common.utils.router.CommonIntentProxy

class VideoNotificationManager(val context: Context) : BroadcastReceiver() {

    private var mNotificationManager: NotificationManager? = null
    /**
     * True between a successful start and stopNotification. It keeps registerBroadcast from
     * registering this receiver twice and sends repeat starts to a refresh instead.
     */
    private var mStarted = false
    private val mPauseIntent: PendingIntent
    private val mPlayIntent: PendingIntent
    private val mNextIntent: PendingIntent
    private val mStopIntent: PendingIntent
    /**
     * Used as the content title, the content text and the custom view's title on every rebuild, so
     * assigning it shows nothing until the next rebuild.
     */
    var mTitle: String? = null
    /**
     * Set only by the service overload of startNotification. ACTION_STOP calls stopSelf on it; it
     * stays null, skipping that call, after the plain overload.
     */
    private var mService: Service? = null

    private val channelName = "Video player"

    private val channelId = "video_media"

    private val importance = NotificationManager.IMPORTANCE_LOW

    /**
     * All four broadcasts share REQUEST_CODE but differ in action, so PendingIntent matching keeps
     * them separate. setPackage limits delivery to this app.
     */
    init {
        mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val packageName = context.packageName
        mPauseIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, Intent(ACTION_PAUSE).setPackage(packageName), PendingIntent.FLAG_UPDATE_CURRENT)
        mPlayIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, Intent(ACTION_PLAY).setPackage(packageName), PendingIntent.FLAG_UPDATE_CURRENT)
        mNextIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, Intent(ACTION_NEXT).setPackage(packageName), PendingIntent.FLAG_UPDATE_CURRENT)
        mStopIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, Intent(ACTION_STOP).setPackage(packageName), PendingIntent.FLAG_UPDATE_CURRENT)
    }

    fun startNotification(title: String) {
        mTitle = title
        if (!mStarted) {
            val notification = createNotification()
            if (notification != null) {
                mNotificationManager?.notify(NOTIFICATION_ID, notification)
                registerBroadcast()
                mStarted = true
            }
        } else {
            resetNotification()
        }
    }

    /**
     * Same flow as the other overload, but the notification is posted through startForeground, and
     * the service is kept so ACTION_STOP can stop it.
     */
    fun startNotification(service: Service, title: String) {
        mTitle = title
        mService = service
        if (!mStarted) {
            val notification = createNotification()
            if (notification != null) {
                service.startForeground(NOTIFICATION_ID, notification)
                registerBroadcast()
                mStarted = true
            }
        } else {
            resetNotification()
        }
    }

    private fun registerBroadcast() {
        val filter = IntentFilter()
        filter.addAction(ACTION_NEXT)
        filter.addAction(ACTION_PAUSE)
        filter.addAction(ACTION_PLAY)
        filter.addAction(ACTION_STOP)
        context.registerReceiver(this, filter)
    }

    /**
     * Does nothing unless started. The receiver is unregistered first, and the cancel and flag
     * reset run only if that call does not throw.
     */
    fun stopNotification() {
        if (mStarted) {
            try {
                context.unregisterReceiver(this)
                mNotificationManager?.cancel(NOTIFICATION_ID)
                mStarted = false
            } catch (ex: IllegalArgumentException) {
            }
        }
    }

    /**
     * Builds a fresh notification on every call. On Android O and later the channel must exist
     * before the builder uses channelId, so it is created here each time. setOnlyAlertOnce and the
     * zero vibration pattern keep the frequent reposts quiet.
     */
    private fun createNotification(): Notification? {
        val builder: NotificationCompat.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(channelId, channelName, importance)
            builder = NotificationCompat.Builder(context, channelId)
        } else {
            builder = NotificationCompat.Builder(context)
        }
        builder
                .setSmallIcon(R.drawable.ic_notification)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setContentIntent(createContentIntent())
                .setContentTitle(mTitle)
                .setContentText(mTitle)
                .setOngoing(true)
                .setVibrate(longArrayOf(0L))
                .setCustomContentView(getRemoteViews())

        return builder.build()
    }


    @TargetApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(channelId: String, channelName: String, importance: Int) {
        val notificationChannel = NotificationChannel(channelId, channelName, importance)
        notificationChannel.enableVibration(false) // 震动开和关
        notificationChannel.vibrationPattern = longArrayOf(0L)
        mNotificationManager?.createNotificationChannel(notificationChannel)
    }

    /**
     * The play/pause button follows the player: while playing it shows the pause icon and fires
     * mPauseIntent, otherwise it shows the play icon and fires mPlayIntent. When isLast() is true,
     * next is disabled, uses the disabled icon and gets no click intent. Exit always sends
     * ACTION_STOP.
     */
    private fun getRemoteViews(): RemoteViews {
        val remoteViews = RemoteViews(context.packageName, R.layout.layout_media_notification)
        remoteViews.setTextViewText(R.id.tv_title, mTitle)
        val textColor = getNotificationTextColor(context)
        remoteViews.setTextColor(R.id.tv_title, textColor)
        if (ExoVideoManager.getInstance().isPlaying) {
            remoteViews.setImageViewResource(R.id.btn_play_pause, R.drawable.bg_btn_media_notification_pause)
            remoteViews.setOnClickPendingIntent(R.id.btn_play_pause, mPauseIntent)
        } else {
            remoteViews.setImageViewResource(R.id.btn_play_pause, R.drawable.bg_btn_media_notification_play)
            remoteViews.setOnClickPendingIntent(R.id.btn_play_pause, mPlayIntent)
        }

        if (ExoVideoManager.getInstance().isLast()) {
            remoteViews.setBoolean(R.id.btn_next, "setEnabled", false)
            remoteViews.setImageViewResource(R.id.btn_next, R.drawable.bg_btn_media_notification_next_disable)
        } else {
            remoteViews.setBoolean(R.id.btn_next, "setEnabled", true)
            remoteViews.setImageViewResource(R.id.btn_next, R.drawable.bg_btn_media_notification_next)
            remoteViews.setOnClickPendingIntent(R.id.btn_next, mNextIntent)
        }
        remoteViews.setOnClickPendingIntent(R.id.btn_exit, mStopIntent)
        return remoteViews
    }

    /**
     * Builds an empty default notification and inflates its contentView layout to copy the
     * system's title colour. Uses android.R.id.title's colour if that view exists, otherwise scans
     * every TextView. Returns black when there is no contentView.
     */
    private fun getNotificationTextColor(context: Context): Int {
        val builder = NotificationCompat.Builder(context).build()
        val contentView = builder.contentView
        if (contentView != null) {
            val notificationContent = LayoutInflater.from(context).inflate(contentView.layoutId, null) as ViewGroup
            val textView = notificationContent.findViewById<TextView>(android.R.id.title)
            textView?.let {
                return it.currentTextColor
            }
            return findTextColor(notificationContent)
        }
        return Color.BLACK
    }


    /**
     * Any TextView with a non-negative size passes the textSize > -1 test, so the colour of the
     * last one collected wins. An empty list gives black.
     */
    private fun findTextColor(notificationLayout: ViewGroup): Int {
        val colorList = ArrayList<TextView>()
        findTextView(notificationLayout, colorList)
        var textColor = Color.BLACK
        for (item in colorList) {
            if (item.textSize > -1) {
                textColor = item.currentTextColor
            }
        }
        return textColor
    }

    /**
     * Depth-first walk that visits children in index order and collects only TextViews; ViewGroups
     * themselves are never added.
     */
    private fun findTextView(view: View, textViewList: MutableList<TextView>) {
        if (view is ViewGroup) {
            for (index in 0 until view.childCount) {
                val child = view.getChildAt(index)
                findTextView(child, textViewList)
            }
        } else if (view is TextView) {
            textViewList.add(view)
        }
    }

    /**
     * Tapping the notification body opens the launcher scheme URI inside this package.
     * FLAG_CANCEL_CURRENT replaces the earlier pending intent on each rebuild.
     */
    private fun createContentIntent(): PendingIntent {
        val openUI = Intent(Intent.ACTION_VIEW, Uri.parse(CommonIntentProxy.getLauncherScheme()))
        openUI.setPackage(context.packageName)
        return PendingIntent.getActivity(context, REQUEST_CODE, openUI, PendingIntent.FLAG_CANCEL_CURRENT)
    }

    /**
     * Each control action updates the player before rebuilding, so the new notification reads the
     * changed isPlaying and isLast state. Stop pauses the player, stops the owning service if
     * there is one, then unregisters and cancels.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            ACTION_PAUSE -> {
                ExoVideoManager.getInstance().onPause()
                resetNotification()
            }

            ACTION_PLAY -> {
                ExoVideoManager.getInstance().onResume()
                resetNotification()
            }

            ACTION_NEXT -> {
                ExoVideoManager.getInstance().switchNext()
                resetNotification()
            }

            ACTION_STOP -> {
                ExoVideoManager.getInstance().onPause()
                mService?.stopSelf()
                stopNotification()
            }
        }
    }

    /**
     * Reposting under the same NOTIFICATION_ID replaces the shown notification in place. It does
     * not check mStarted.
     */
    fun resetNotification() {
        val notification = createNotification()
        if (notification != null) {
            mNotificationManager?.let { manager ->
                if (manager != null) {
                    manager.notify(NOTIFICATION_ID, notification)
                }
            }
        }
    }

    companion object {

        const val NOTIFICATION_ID = 440
        private const val REQUEST_CODE = 100

        private const val ACTION_PAUSE = "com.huawei.it.ilearning.edx.video.pause"
        private const val ACTION_PLAY = "com.huawei.it.ilearning.edx.video.play"
        private const val ACTION_NEXT = "com.huawei.it.ilearning.edx.video.next"
        private const val ACTION_STOP = "com.huawei.it.ilearning.edx.video.stop"
    }
}
