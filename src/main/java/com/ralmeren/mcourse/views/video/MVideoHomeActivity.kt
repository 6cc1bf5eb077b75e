/*
 * Adds course notes to the video home screen. showNoteManager opens a note manager dialog, and
 * tapping a note's timestamp there seeks the playing video. showPopWindow opens a side popup of
 * one block's notes, fetching and caching them first when the cache has none. noteFragment holds
 * the latest dialog, which isDialogShow checks and a configuration change dismisses. mPopwindow is
 * one popup reused for every block.
 */
package com.ralmeren.mcourse.views.video

import android.content.res.Configuration
import android.view.Gravity
import com.huawei.common.business.cache.NoteManager
import com.huawei.common.business.dashboard.videohome.VideoHomeActivity
import com.huawei.common.business.dashboard.videohome.fragment.VideoHomeFragment
import com.huawei.common.utils.other.NumberHelper
import com.ralmeren.mcourse.api.CourseAPI
import com.ralmeren.mcourse.views.dashboard.note.fragment.NoteManagerFragment
import com.ralmeren.mcourse.views.dashboard.note.widget.NotePopupWindow

class MVideoHomeActivity : VideoHomeActivity() {

    private val courseAPI: CourseAPI by lazy {
        CourseAPI.getInstance()
    }

    /**
     * Replaced on every showNoteManager call, so only the most recent dialog is tracked.
     */
    private var noteFragment: NoteManagerFragment? = null

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Dismissing on rotation or other configuration changes means the dialog is not left over
        // the rebuilt layout.
        noteFragment?.dismiss()
    }

    override fun showNoteManager(noteType: String, courseId: String?, blockId: String?, position: String) {
        noteFragment = NoteManagerFragment.newInstance(noteType, courseId, blockId, position)
        noteFragment?.show(supportFragmentManager, TAG)

        // A timestamp that does not parse becomes 0, which seeks to the start. The seek only
        // happens when the playing fragment is a VideoHomeFragment.
        noteFragment?.noteJumpListener = { timeStamp ->
            val seconds = NumberHelper.parseLong(timeStamp, 0)
            if (playingFragment is VideoHomeFragment) {
                (playingFragment as VideoHomeFragment).startSeekLastPosition(seconds)
            }
        }
    }

    private val mPopwindow by lazy {
        NotePopupWindow(this)
    }

    override fun showPopWindow(courseId: String?, blockId: String) {
        val blockNotes = NoteManager.getInstance().getBlockNotesById(blockId)
        // A null result means this block has not been cached. The popup is then shown only after
        // getNoteByBlock succeeds.
        if (blockNotes == null) {
            showWaitDialog()
            getNoteByBlock(courseId, blockId)
        } else {
            mPopwindow.setBlockId(blockId)
            mPopwindow.showAtLocation(getParentRoot(), Gravity.END, 0, 0)
        }
    }

    fun onDialogDismiss() {
        if (playingFragment is VideoHomeFragment) {
            playingFragment?.onResume()
        }
    }

    override fun isDialogShow(): Boolean {
        return noteFragment?.isVisible ?: false
    }

    private fun getNoteByBlock(courseId: String?, blockId: String) {
        // The subscription is added to mCompositeDisposable. On error the wait dialog closes and
        // the popup stays hidden, so a later call retries the fetch because nothing was cached.
        mCompositeDisposable.add(courseAPI.getBlockNote(courseId, blockId)
                .subscribe({ notes ->
                    NoteManager.getInstance().cacheBlockNotes(blockId, notes)
                    dismissWaitDialog()
                    //根据块id进行赋值
                    mPopwindow.setBlockId(blockId)
                    mPopwindow.showAtLocation(getParentRoot(), Gravity.END, 0, 0)
                }, {
                    dismissWaitDialog()
                })
        )
    }

    companion object {
        private const val TAG = "MVideoHomeActivity"
    }
}
