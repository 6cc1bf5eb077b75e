/*
 * A video player fragment for VideoHomeActivity, built on UnitVideoFragment, that reads a block id
 * from its arguments and wires the top bar's menu and note buttons. Auto-start is tied to the
 * lifecycle: resume turns on start-after-prepared unless the host activity reports an open dialog,
 * and pause turns it off. Moving to the next video goes through the inherited callback, and both
 * HTTP and local playback call startPlayOnBackground after the base start. The note button opens a
 * popup in landscape, or pauses and opens the note manager in portrait.
 */
package com.huawei.common.business.dashboard.videohome.fragment

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import com.huawei.common.base.R
import com.huawei.common.base.proxy.CAppProxy
import com.huawei.common.business.cache.NoteManager
import com.huawei.common.business.dashboard.videohome.VideoHomeActivity
import com.huawei.common.library.videoplayer.fragment.UnitVideoFragment

class VideoHomeFragment : UnitVideoFragment() {

    /**
     * Set from the "block_id" argument in onViewCreated and passed to the activity when the note
     * button is tapped; the landscape popup gets an empty string when it is null.
     */
    private var blockId: String? = null

    companion object {
        fun newInstance(bundle: Bundle?): VideoHomeFragment {
            val fragment = VideoHomeFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bundle = this.arguments
        if (bundle != null) {
            blockId = bundle.getString("block_id")
        }
        // The note icon is shown only when the proxy flag and the per-course note setting are both
        // on; a null course id is looked up as an empty string.
        val isOpenNote = NoteManager.getInstance().isCourseNoteEnable(presenter?.videoCourseId?:"")
        if (CAppProxy.isRalmeRen && isOpenNote){
            val noteView = unitTopBar.findViewById<ImageView>(R.id.iv_note)
            noteView?.visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        // With a dialog open, resume is sent to the base onPause so the video stays stopped behind
        // the dialog; otherwise start-after-prepared is enabled before the base resume.
        if (isDialogShow()){
            super.onPause()
        }else{
            videoView?.setStartAfterPrepared(true)
            super.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        // Clearing the flag after pausing keeps a video that finishes preparing while paused from
        // starting on its own.
        videoView?.setStartAfterPrepared(false)
    }

    private fun isDialogShow(): Boolean {
        // A host other than VideoHomeActivity is treated as having no dialog.
        return if (activity is VideoHomeActivity) {
            (activity as VideoHomeActivity).isDialogShow()
        } else {
            false
        }
    }

    override fun initViews(view: View) {
        super.initViews(view)
        val menuView = unitTopBar.findViewById<ImageView>(R.id.iv_video_menu)
        menuView?.setOnClickListener {
            clickListener?.onClick(it)
        }
        val noteView = unitTopBar.findViewById<ImageView>(R.id.iv_note)
        noteView?.setOnClickListener {
            val courseId = presenter?.videoCourseId
            var isPortraitMode = true
            if (activity != null){
                val dm = DisplayMetrics()
                val defaultDisplay = activity!!.windowManager
                defaultDisplay.defaultDisplay.getMetrics(dm)
                // For example, 1080x2340 pixels counts as portrait and 2340x1080 as landscape; a
                // square screen, or a missing activity, counts as portrait.
                isPortraitMode = dm.widthPixels <= dm.heightPixels
            }
            if (!isPortraitMode){
                videoView?.playerView?.hideController()
                (activity as VideoHomeActivity).showPopWindow(courseId, blockId ?: "")
            }else {
                    // Calls this fragment's onPause, so start-after-prepared is cleared too,
                    // before the note manager gets the current position as a string.
                    onPause()
                    (activity as VideoHomeActivity).showNoteManager("note_type_video",courseId,blockId,
                        videoPosition.toString())
            }
        }
        // The next button appears under the same rule as hasNextVideo: a callback exists and the
        // current video is not the last.
        videoView?.mediaControlView?.setShowNavigation(callback != null && !callback!!.isLast())
    }

    override fun setTopVisibility(visibility: Int) {
        super.setTopVisibility(visibility)
        unitTopBar.findViewById<ImageView>(R.id.iv_video_menu)?.visibility = visibility
    }



    override fun hasNextVideo(): Boolean {
        // With no callback there is never a next video.
        return callback?.let { !it.isLast() }?:false
    }

    override fun playNextVideo() {
        callback?.switchNext()
    }

    override fun startPlayHttp(url: String?,newCaptionUrl : String?) {
        super.startPlayHttp(url,newCaptionUrl)
        startPlayOnBackground()
    }

    override fun startPlayLocale(path: String?, csbUrl: String?, guideType: Int) {
        super.startPlayLocale(path, csbUrl, guideType)
        startPlayOnBackground()
    }
}
