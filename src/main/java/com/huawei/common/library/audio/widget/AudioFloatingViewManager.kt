/*
 * Holds a single audio floating view as process-wide state and decides when it is attached to or
 * detached from the window. AudioFloatingViewService creates and destroys the view. Both
 * checkFloatWindowPermissionWithDialog and onActivityResult start that service only once overlay
 * permission is granted. Lifecycle hooks then call onActivityVisible, onAppForeground and
 * onAppBackground to show or hide the view. A per-app white list of activity class names marks
 * screens where it stays hidden. The accessor methods pass through to the view and return null or
 * false while it does not exist.
 */
package com.huawei.common.library.audio.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.View

import androidx.fragment.app.FragmentActivity

import com.huawei.common.base.R
import com.huawei.common.base.proxy.CAppProxy
import com.huawei.common.utils.router.CommonIntentProxy
import com.huawei.common.widget.dialog.CenterDialogFragment

@SuppressLint("StaticFieldLeak")
object AudioFloatingViewManager {

    /**
     * 不显示悬浮框的界面白名单
     */
    private val iLearningWhiteActivity = mutableListOf<String>().apply {
        // Starts from the activity names supplied by CommonIntentProxy and then adds fixed
        // entries; the list is built once, when the object is first initialized.
        addAll(CommonIntentProxy.getAudioPlayingList())
        add("com.huawei.common.library.audio.activity.MusicLockScreenActivity")
        // 录播
        add("com.huawei.ralmeren.video.MVideoHomeActivity")
        // 直播
        add("com.huawei.it.ilearning.video.CommonVideoActivity")
        // 课程回顾
        add("com.huawei.common.business.offline.video.OfflineVideoActivity")
        // 单词详情
        add("com.huawei.it.ralmeren.audio.AudioItemDetailActivity")
    }

    /**
     * ralmeRen 悬浮框显示白名单
     */
    private val ralmeRenWhiteActivity = mutableListOf(
        "com.ralmeren.mcourse.views.audio.AudioCoursePlayActivity",
        "com.huawei.common.library.audio.activity.MusicLockScreenActivity",
        "com.ralmeren.mcourse.views.video.MVideoHomeActivity"
    )

    /**
     * Null until createFloatingView runs and null again after destroyAudioFloatingView; every
     * show, hide or accessor call does nothing while it is null.
     */
    private var audioFloatingView: AudioFloatingView? = null

    fun createFloatingView(context: Context) {
        // Stops a repeated call from replacing a view that already exists, so any later Context
        // passed in is ignored.
        if (audioFloatingView == null) {
            audioFloatingView = AudioFloatingView(context)
        }
    }

    fun destroyAudioFloatingView() {
        // Detaches the view before calling onViewDestroy, then drops the reference, so later show
        // calls do nothing until a new view is created.
        removeAudioFloatingView()
        audioFloatingView?.onViewDestroy()
        audioFloatingView = null
    }

    fun removeAudioFloatingView() {
        audioFloatingView?.detachFromWindow()
    }

    fun showFloatingView() {
        audioFloatingView?.attach2Window()
    }

    fun checkFloatWindowPermissionWithDialog(context: Context?) {
        // Only a FragmentActivity can host the dialog, so any other context, including null, makes
        // this call do nothing.
        if (context is FragmentActivity) {
            if (checkFloatWindowPermission(context)) {
                startAudioFloatingService(context)
            } else {
                val msg =
                    context.resources.getString(R.string.permission_window_alert)
                val centerDialog = CenterDialogFragment.newInstance(msg, onlyPositive = true)
                // The positive button opens the system overlay settings; the result arrives in the
                // hosting activity's onActivityResult under REQUEST_PERMISSION_CODE.
                centerDialog.setPositiveClick(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        applyPermission(context)
                    }
                })
                centerDialog.show(context.supportFragmentManager, "dialog")
            }
        }
    }

    fun checkFloatWindowPermission(context: Context?): Boolean {
        // Before API 23, overlay permission is granted at install time, so the method returns true
        // without checking.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.canDrawOverlays(context)
        } else true
    }

    fun applyPermission(context: Context) {
        // Below API 23 nothing happens; the cast needs the context to be an Activity, otherwise it
        // throws ClassCastException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
            intent.data = Uri.parse("package:" + context.getPackageName())
            (context as Activity).startActivityForResult(intent, REQUEST_PERMISSION_CODE)
        }
    }

    fun onActivityResult(
        context: Context?,
        requestCode: Int,
        onOverLayPermission: (Boolean) -> Unit
    ) {
        // Other request codes are ignored, and below API 23 the callback is never invoked; the
        // service starts only when permission is granted and the context is not null.
        if (requestCode == REQUEST_PERMISSION_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val has = checkFloatWindowPermission(context)
                if (has && context != null) startAudioFloatingService(context)
                onOverLayPermission.invoke(has)
            }
        }
    }

    fun startAudioFloatingService(context: Context) {
        context.startService(Intent(context, AudioFloatingViewService::class.java))
    }

    fun stopAudioFloatingService(context: Context) {
        context.stopService(Intent(context, AudioFloatingViewService::class.java))
    }

    fun onActivityVisible(activityName: String?) {
        // A null or empty name hides the view, and so does a white-listed activity; any other name
        // attaches it.
        if (activityName.isNullOrEmpty()) {
            removeAudioFloatingView()
        } else if (activityInWhiteList(activityName)) {
            removeAudioFloatingView() // 在此界面内不显示
        } else {
            showFloatingView()
        }
    }

    fun onAppForeground() {
        showFloatingView()
    }

    fun onAppBackground() {
        removeAudioFloatingView()
    }

    @Suppress("RedundantIf")
    fun activityInWhiteList(activityName: String?): Boolean {
        Log.i("AudioFloatingWhiteList", "checkActivityName: $activityName")
        return if (activityName != null) {
            if (CAppProxy.isRalmeRen()) {
                ralmeRenWhiteActivity.contains(activityName)
            } else {
                iLearningWhiteActivity.contains(activityName)
            }
        } else false
    }

    /**
     * The lists allow duplicates, so a name added twice needs two removals before it stops
     * matching.
     */
    fun addActivity2WhiteList(activityName: String?) {
        if (activityName == null) {
            return
        }
        if (CAppProxy.isRalmeRen()) {
            ralmeRenWhiteActivity.add(activityName)
        } else {
            iLearningWhiteActivity.add(activityName)
        }
    }

    fun removeActivityFromWhiteList(activityName: String?) {
        if (activityName == null) {
            return
        }
        if (CAppProxy.isRalmeRen()) {
            ralmeRenWhiteActivity.remove(activityName)
        } else {
            iLearningWhiteActivity.remove(activityName)
        }
    }

    fun getFloatingViewPointInWindow(): Point? {
        return audioFloatingView?.getFloatingViewPointInWindow()
    }

    fun getCoverRotateAnimationValue(): Float? {
        return audioFloatingView?.getCoverRotateAnimationValue()
    }

    fun progressValue(): IntArray? {
        return audioFloatingView?.progressValue()
    }

    fun isViewInWindowManager(): Boolean {
        // Returns false both when no view exists and when the view reports that it is not in the
        // window manager.
        return audioFloatingView?.isViewInWindowManager() == true
    }

    /**
     * Request code sent with the overlay settings intent and checked again in onActivityResult.
     */
    const val REQUEST_PERMISSION_CODE = 0x110
    const val PROGRESS_UPDATE_INTERNAL = 1000L
}
