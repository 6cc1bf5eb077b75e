/*
 * Extends the unit video fragment with note-taking. It shows a note icon when notes are enabled
 * for the course. Tapping the icon opens a popup in landscape. In portrait it pauses playback and
 * opens the note manager at the current video position. Resume and pause toggle
 * setStartAfterPrepared, so playback starts on its own only while resumed. While the host reports
 * an open dialog, a resume is handled as a pause.
 */
package com.ralmeren.mcourse.views.unit

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView

import com.huawei.common.business.cache.NoteManager
import com.huawei.common.library.videoplayer.fragment.UnitVideoFragment
import com.huawei.common.library.videoplayer.manager.ExoVideoManager
import com.ralmeren.mcourse.R

class VideoNoteFragment: UnitVideoFragment() {
    /**
     * Read from the "block_id" argument in onViewCreated. Used to tag notes, and replaced by ""
     * when absent.
     */
    private var blockId: String? = null
    companion object {
        fun newInstance(bundle: Bundle): VideoNoteFragment {
            val fragment = VideoNoteFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onResume() {
        if (isDialogShow()) {
            // While a dialog is showing, the pause path runs instead, keeping the video stopped
            // behind the dialog.
            super.onPause()
        } else {
            videoView?.setStartAfterPrepared(true)
            super.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        videoView?.setStartAfterPrepared(false)
    }

    private fun isDialogShow(): Boolean {
        if (activity is CourseUnitNavigationActivity) {
            return (activity as CourseUnitNavigationActivity).isDialogShow()
        }
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            blockId = it.getString("block_id")
        }
    }

    override fun initViews(view: View) {
        super.initViews(view)
        val courseId = arguments?.getString("videoCourseId")
        // A missing course id is checked as "", so the icon stays hidden unless notes are enabled
        // for that id.
        if (NoteManager.getInstance().isCourseNoteEnable(courseId?:"")) {
            val noteIcon = unitTopBar.findViewById<ImageView>(R.id.iv_note)
            noteIcon.visibility = View.VISIBLE
        }
    }

    override fun initListener() {
        super.initListener()
        val noteIcon = unitTopBar.findViewById<ImageView>(R.id.iv_note)
        noteIcon.setOnClickListener {
            // Orientation is judged by comparing display width to height. With no activity this
            // gives false, which takes the portrait branch.
            val isLandscape = activity?.run {
                val outMetrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(outMetrics)
                outMetrics.widthPixels > outMetrics.heightPixels
            } ?: false
            if (isLandscape) {
                // Player controls are hidden first so they do not stay over the popup.
                ExoVideoManager.getInstance().listener()?.playerView?.hideController()
                (activity as CourseUnitNavigationActivity).showPopWindow(blockId ?: "")
            } else {
                // Uses this class's onPause, which also clears start-after-prepared before the
                // note manager opens.
                onPause()
                (activity as CourseUnitNavigationActivity).showNoteManager("note_type_video", blockId, videoPosition.toString())
            }
        }
    }
}
