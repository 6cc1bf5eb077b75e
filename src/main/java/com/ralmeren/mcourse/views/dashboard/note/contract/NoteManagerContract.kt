/*
 * Pairs the note manager's view and presenter roles: the presenter starts from a Bundle, and the
 * view shows notes for a block or reports empty and loading states.
 */
package com.ralmeren.mcourse.views.dashboard.note.contract

import android.os.Bundle
import com.huawei.common.base.model.other.NoteItem

interface NoteManagerContract {
    interface View {

        fun setResultData(blockId: String?, noteItems: MutableList<NoteItem>)

        fun updateNote(noteItem: NoteItem)

        fun addNote(noteItem: NoteItem)

        fun deleteNote(position: Int)

        fun showEmpty()

        fun showLoading()
    }

    interface Presenter {
        fun initData(bundle: Bundle?)
    }
}
