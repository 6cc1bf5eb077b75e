package com.ralmeren.mcourse.views.dashboard.note.listener

import com.huawei.common.base.model.other.NoteItem

/**
 * Called when the note editor closes, whether or not it was saved.
 */
interface OnEditDismissListener {
    /**
     * @param sent - 是否点击"发送" / "保存"
     * @param isEdit - true:编辑 false:新增
     */
    fun onDismissed(noteItem: NoteItem?, sent: Boolean, isEdit: Boolean)
}
