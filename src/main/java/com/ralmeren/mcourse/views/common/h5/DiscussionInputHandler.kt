package com.ralmeren.mcourse.views.common.h5

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.huawei.common.base.proxy.CRouter
import com.huawei.common.utils.CommonUtils
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.widget.discussion.audio.AudioRecordView
import com.ralmeren.mcourse.R
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

/**
 * The native input of the H5 discussion pages: voice recording and picture selection for a post or
 * reply. It works on the H5 container that is in front (attach/detach) and keeps the pictures
 * chosen so far for the page being written.
 */
class DiscussionInputHandler private constructor() {

    interface OnAudioRecordFinishListener {
        fun onFinish(path: String, length: Int)
    }

    interface OnPicSelectListener {
        fun onFinish(paths: MutableList<String>)
    }

    companion object {
        private const val MAX_PICTURES = 9
        private const val REQUEST_CODE_RECORD_PERMISSION = 0x110

        @Volatile
        private var instance: DiscussionInputHandler? = null

        @JvmStatic
        fun getInstance(): DiscussionInputHandler {
            return instance ?: synchronized(DiscussionInputHandler::class.java) {
                instance ?: DiscussionInputHandler().also { instance = it }
            }
        }
    }

    private var activityRef: WeakReference<FragmentActivity>? = null
    private var onAudioRecordFinishListener: OnAudioRecordFinishListener? = null
    private var onPicSelectListener: OnPicSelectListener? = null
    private val selectedImagePaths = ArrayList<String>()
    private var recordContainer: View? = null

    /** The container in front takes the input; the pictures of another page are dropped. */
    fun attach(activity: FragmentActivity) {
        if (activityRef?.get() !== activity) {
            activityRef = WeakReference(activity)
            selectedImagePaths.clear()
            recordContainer = null
        }
    }

    fun detach(activity: FragmentActivity) {
        if (activityRef?.get() === activity) {
            (recordContainer?.findViewById<AudioRecordView>(R.id.ar_view))?.releaseAudioResource()
            activityRef = null
            recordContainer = null
        }
    }

    fun setOnAudioRecordFinishListener(listener: OnAudioRecordFinishListener?) {
        onAudioRecordFinishListener = listener
    }

    fun setOnPicSelectListener(listener: OnPicSelectListener?) {
        onPicSelectListener = listener
    }

    /**
     * Shows the recorder over the page; the finished recording's path and length in seconds go to
     * the listener. Without the microphone permission it is asked for and nothing is recorded.
     */
    fun handleStartVoiceRecord() {
        val activity = activityRef?.get() ?: return
        activity.runOnUiThread {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.RECORD_AUDIO), REQUEST_CODE_RECORD_PERMISSION)
                ToastUtils.toastShort(activity, activity.getString(R.string.record_no_permission))
                return@runOnUiThread
            }
            showRecorder(activity)
        }
    }

    private fun showRecorder(activity: FragmentActivity) {
        var container = recordContainer
        if (container == null) {
            val root = activity.findViewById<FrameLayout>(android.R.id.content)
            container = LayoutInflater.from(activity).inflate(R.layout.layout_record_view, root, false)
            root.addView(container)
            val recorder = container.findViewById<AudioRecordView>(R.id.ar_view)
            recorder.setAudioFinishedListener { seconds: Float, filePath: String? ->
                recordContainer?.visibility = View.GONE
                if (!filePath.isNullOrEmpty()) {
                    onAudioRecordFinishListener?.onFinish(filePath, seconds.roundToInt())
                }
            }
            // A tap beside the recorder closes it, unless a recording is running.
            container.findViewById<View>(R.id.rl_audio_view).setOnClickListener {
                if (!recorder.isARRecording) {
                    recorder.setARGone()
                    recordContainer?.visibility = View.GONE
                }
            }
            recordContainer = container
        }
        container!!.findViewById<AudioRecordView>(R.id.ar_view).setARVisible()
        container.visibility = View.VISIBLE
    }

    /** Opens the picture selector with the pictures chosen so far. */
    fun handleImageSelect() {
        val activity = activityRef?.get() ?: return
        activity.runOnUiThread {
            CRouter.showPictureSelectorActivity(activity, REQUEST_CODE_GETIMAGE_BYSDCARD, CommonUtils.OPENALBUMTYPE,
                    ArrayList(selectedImagePaths), MAX_PICTURES, null)
        }
    }

    fun removeSelectedImagePath(index: Int) {
        if (index in selectedImagePaths.indices) {
            selectedImagePaths.removeAt(index)
        }
    }

    /**
     * The picture selector's answer, passed on by the container; true when it was one.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != REQUEST_CODE_GETIMAGE_BYSDCARD) {
            return false
        }
        if (resultCode == Activity.RESULT_OK) {
            data?.getStringArrayListExtra("selectedPicPaths")?.forEach {
                if (!selectedImagePaths.contains(it)) {
                    selectedImagePaths.add(it)
                }
            }
            onPicSelectListener?.onFinish(ArrayList(selectedImagePaths))
        }
        return true
    }
}
