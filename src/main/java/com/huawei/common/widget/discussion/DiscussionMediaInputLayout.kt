/*
 * Holds an input panel with a horizontal strip of chosen image paths and a recorded-voice bubble,
 * and tells one listener when images are added or removed or the voice is deleted. Images come
 * from the album picker or the camera. The host activity must forward its result callback to
 * onPicSelectResult. Between openCamera and that result, the target file waits in
 * mCurrentPhotoFile. Call setActivity before anything that requests permission, opens the camera
 * or album, or deletes voice. showAudioPlayView stores the audio path and length that the play and
 * delete handlers read later.
 */
package com.huawei.common.widget.discussion

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.huawei.common.base.R
import com.huawei.common.base.proxy.CAppProxy
import com.huawei.common.base.proxy.CRouter
import com.huawei.common.utils.CommonRouter
import com.huawei.common.utils.CommonUtils
import com.huawei.common.utils.ScreenUtil
import com.huawei.common.utils.image.FileProviderUtils
import com.huawei.common.utils.other.SdCardManager
import com.huawei.common.widget.dialog.CenterDialogFragment
import com.huawei.common.widget.discussion.image.V2ZonePickPhotoDialog
import com.huawei.common.widget.discussion.image.V2ZoneSelectedAdapter

import java.io.File
import java.util.Locale

import pub.devrel.easypermissions.EasyPermissions

class DiscussionMediaInputLayout @JvmOverloads constructor(context: Context,
                                              attrs: AttributeSet? = null,
                                              defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr),
    View.OnClickListener, V2ZonePickPhotoDialog.PhotoPickListener {

    private var mContentView: View? = null
    private var mActivity: AppCompatActivity? = null


    var audioFilePath: String? = null
        private set
    var audioRecordLength: Float = 0.toFloat()
        private set
    private var mOnMediaInputChangeListener: OnMediaInputStateChangeListener? = null

    /**
     * The adapter and selectedImagePaths share this one list, so every change here shows through
     * both without copying.
     */
    private val mSelectedImagePaths: ArrayList<String> = ArrayList()
    private var mSelectedImageAdapter: V2ZoneSelectedAdapter? = null
    private var mScrollView: ScrollView? = null
    /**
     * Set to false once the ancestor search finds no ScrollView, so later scrolls don't walk the
     * view tree again.
     */
    private var mHasScrollView = true
    /**
     * Built on first show; this layout is its listener and receives openCamera and openAlbum.
     */
    private val pickDialog: V2ZonePickPhotoDialog by lazy {
        V2ZonePickPhotoDialog(context, this)
    }


    val selectedImagePaths: List<String>
        get() = mSelectedImagePaths


    /**
     * Written in openCamera and read in onPicSelectResult, so the camera result can check that the
     * photo was actually written.
     */
    private var mCurrentPhotoFile: File? = null


    init {
        // Inflated without a parent, then added with MATCH_PARENT width and WRAP_CONTENT height.
        mContentView = LayoutInflater.from(context).inflate(R.layout.layout_discussion_input, null, false)
        addView(mContentView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // Must run before initListener, which attaches the item listener to the adapter created
        // here; in the other order the ?. call would skip it silently.
        initWidgets()
        initListener()
    }

    fun setActivity(activity: AppCompatActivity) {
        mActivity = activity
    }


    private fun initWidgets() {
        mSelectedImageAdapter = V2ZoneSelectedAdapter(context, mSelectedImagePaths)

        mContentView?.apply {
            findViewById<RecyclerView>(R.id.rv_images_selected)?.let {
                it.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            }
        }

        mContentView?.apply {
            findViewById<RecyclerView>(R.id.rv_images_selected)?.let {
                it.adapter = mSelectedImageAdapter
            }
        }
    }

    private fun initListener() {
        mContentView?.apply {
            findViewById<LinearLayout>(R.id.ll_play_sound)?.let {
                it.setOnClickListener(this@DiscussionMediaInputLayout)
            }
            findViewById<ImageView>(R.id.iv_voice_delete)?.let {
                it.setOnClickListener(this@DiscussionMediaInputLayout)
            }
            findViewById<LinearLayout>(R.id.ll_play_sound)?.let {
                it.setOnClickListener(this@DiscussionMediaInputLayout)
            }
            findViewById<ImageView>(R.id.iv_voice_delete)?.let {
                it.setOnClickListener(this@DiscussionMediaInputLayout)
            }
        }

        mSelectedImageAdapter?.setOnItemClickListener(object : V2ZoneSelectedAdapter.OnItemClickListener{
            override fun itemClick(pos: Int) {
                // Only the position one past the last image opens the picker, and only below
                // SELECTED_MAX_NUM. With 3 images, positions 0–2 are images and pos 3 opens it.
                if (pos == mSelectedImagePaths.size && mSelectedImagePaths.size < CommonUtils.SELECTED_MAX_NUM) {
                    handleImageSelect()
                }
            }

            override fun itemDelete(pos: Int) {
                // Positions at or past the list size are not images, so they are never removed.
                if (pos < mSelectedImagePaths.size) {
                    mSelectedImagePaths.removeAt(pos)
                    mSelectedImageAdapter?.refresh(mSelectedImagePaths)

                    mContentView?.apply {
                        findViewById<RecyclerView>(R.id.rv_images_selected)?.let {
                            // Hides the strip when the last image is removed.
                            it.isVisible = mSelectedImagePaths.isNotEmpty()
                        }
                    }
                    mOnMediaInputChangeListener?.onMediaInputStateChange()
                }
            }
        })
    }

    override fun onClick(v: View) {
        if (v.id == R.id.ll_play_sound) {
            handlePlaySound()
        } else if (v.id == R.id.iv_voice_delete) {
            handleVoiceDelete()
        }
    }

    fun handleImageSelect() {
        // The rationale and request go through mActivity, which must already be set; the
        // permission result reaches the host activity and does not re-enter this method.
        if (EasyPermissions.hasPermissions(context, Manifest.permission.CAMERA)) {
            showImagePopWindow()
        } else {
            EasyPermissions.requestPermissions(
                mActivity!!,
                context.resources.getString(R.string.wecamera_runtime_perm_camera_and_microphone_rationale),
                CommonUtils.REQUEST_CODE_CAMERA,
                Manifest.permission.CAMERA)
        }
    }

    fun showImagePopWindow() {
        pickDialog.show()
    }

    fun showAudioPlayView(seconds: Float, filePath: String) {
        mContentView?.apply {
            findViewById<RelativeLayout>(R.id.rl_play_voice)?.visibility = View.VISIBLE
        }

        audioRecordLength = seconds
        audioFilePath = filePath
        mContentView?.apply {
            // Shows whole seconds, truncated: 12.7 becomes "12''".
            findViewById<TextView>(R.id.tv_record_time)?.text = String.format(Locale.US, "%d''", audioRecordLength.toInt())
        }
        val iSeconds = seconds.toInt()
        val params = mContentView?.findViewById<ImageView>(R.id.iv_bubble_box)?.layoutParams

        // Width grows linearly, 77dp at 0s plus 109dp per 60s, with no upper clamp. For 30s that
        // is 77 + 54.5 = 131.5dp, and the container below is 191.5dp.
        val width: Float = (77 + iSeconds * 1.0 * 109 / 60).toFloat()
        params?.width = ScreenUtil.dip2px(context, width)
        mContentView?.findViewById<ImageView>(R.id.iv_bubble_box)?.layoutParams = params

        val relativeParams = mContentView?.findViewById<RelativeLayout>(R.id.rl_play_voice)?.layoutParams
        relativeParams?.width = ScreenUtil.dip2px(context, width + 60)
        mContentView?.findViewById<RelativeLayout>(R.id.rl_play_voice)?.layoutParams = relativeParams
    }

    private fun handlePlaySound() {
        // isNullOrEmpty covers both a path never set and the "" left after deletion, so playback
        // stays disabled after delete.
        audioFilePath.let {
            if (!it.isNullOrEmpty() && audioRecordLength > 0) {
                MediaManager.playSound(it, mContentView?.findViewById<ImageView>(R.id.iv_play_sound))
            }
        }
    }

    private fun handleVoiceDelete() {
        // Without an activity there is no fragment manager to show the confirmation, so the click
        // does nothing.
        if (mActivity == null) return
        val message = resources.getString(R.string.sure_to_delete)
        val centerDialogFragment = CenterDialogFragment.newInstance(message)
        centerDialogFragment.setPositiveClick(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Everything in this block runs only on the positive button. audioRecordLength is
                // kept, but the empty path already blocks playback.
                deleteFile(audioFilePath)
                audioFilePath = ""
                mContentView?.apply {
                    findViewById<RelativeLayout>(R.id.rl_play_voice)?.visibility = View.GONE
                }

                // Playback is reset and its icon restored only when something is playing.
                if (MediaManager.isPlaying()) {
                    mContentView?.apply {
                        findViewById<ImageView>(R.id.iv_play_sound)?.setImageResource(R.drawable.voice)
                    }
                    MediaManager.reset()
                }
                mOnMediaInputChangeListener?.onMediaInputStateChange()
            }
        })
        centerDialogFragment.show(mActivity!!.supportFragmentManager, TAG)
    }

    private fun deleteFile(filePath: String?) {
        filePath?.apply {
            val file = File(filePath)
            // Only existing regular files are deleted; directories and missing paths are left
            // alone, and the delete result is not checked.
            if (!file.isFile || !file.exists()) {
                return
            }
            file.delete()
        }
    }

    override fun openCamera(fileName: String) {
        mCurrentPhotoFile = File(SdCardManager.PHOTO_DIR, fileName)

        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE, null)
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
            mCurrentPhotoFile?.let { FileProviderUtils.getUriFromFile(mActivity, it, CAppProxy.environment?.applicationId) })
        mActivity?.startActivityForResult(cameraIntent, CommonRouter.REQ_OPEN_CAMERA)
    }

    override fun openAlbum() {
        // The current selection goes to the picker, which returns its result to the activity under
        // REQ_OPEN_ALBUM.
        mActivity?.let { CRouter.showPictureSelectorActivity(it, CommonRouter.REQ_OPEN_ALBUM, CommonUtils.OPENALBUMTYPE, mSelectedImagePaths) }
    }

    fun onPicSelectResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results other than RESULT_OK are ignored. Album paths come from the "selectedPicPaths"
        // string-list extra.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                CommonRouter.REQ_OPEN_ALBUM -> addImages(data?.getStringArrayListExtra("selectedPicPaths"))
                CommonRouter.REQ_OPEN_CAMERA -> mCurrentPhotoFile?.apply {
                    // The camera can report OK without writing the file; then nothing is added and
                    // the listener is not notified.
                    if (!exists()) return
                    addImages(arrayListOf(absolutePath))
                }
            }
        }
    }

    fun addImages(paths: List<String>?) {
        paths?.forEach {
            // Duplicate paths are skipped and order is kept. A null list adds nothing but still
            // refreshes, notifies and scrolls.
            if (!mSelectedImagePaths.contains(it)) {
                mSelectedImagePaths.add(it)
            }
        }

        mContentView?.apply {
            findViewById<RecyclerView>(R.id.rv_images_selected)?.apply {
                isVisible = mSelectedImagePaths.isNotEmpty()
            }
        }
        mSelectedImageAdapter?.refresh(mSelectedImagePaths)
        mOnMediaInputChangeListener?.onMediaInputStateChange()
        scrollToBottom()
    }


    private fun scrollToBottom() {
        if (mScrollView == null && mHasScrollView) {
            findScrollView()
        }
        if (mScrollView != null) {
            // Posted so the scroll happens after the new items have been laid out.
            post(object : Runnable {
                override fun run() {
                    mScrollView!!.fullScroll(ScrollView.FOCUS_DOWN)
                }
            })
        }
    }

    private fun findScrollView() {
        var view: View = this
        // Climbs parents until the first ScrollView ancestor, stopping at a parent that is not a
        // View.
        while (view.parent != null) {
            if (view.parent is ScrollView) {
                mScrollView = view.parent as ScrollView
                break
            }
            if (view.parent is View) {
                view = view.parent as View
            } else {
                // the top of the view tree has a parent that is not a View
                break
            }
        }
        if (mScrollView == null) {
            mHasScrollView = false
        }
    }

    /**
     * Only restores the idle icon; it does not stop MediaManager.
     */
    fun pauseAudioPlay() {
        mContentView?.apply {
            findViewById<ImageView>(R.id.iv_play_sound)?.setImageResource(R.drawable.voice)
        }
    }

    /**
     * Keeps a single listener and replaces any earlier one. It is called after image add or
     * removal and after voice deletion, but not by showAudioPlayView.
     */
    fun setOnAudioRecordFinishListener(listener: OnMediaInputStateChangeListener) {
        mOnMediaInputChangeListener = listener
    }

    interface OnMediaInputStateChangeListener {
        fun onMediaInputStateChange()
    }

    companion object {
        private val TAG = "DiscussionInputLayout"
    }
}
