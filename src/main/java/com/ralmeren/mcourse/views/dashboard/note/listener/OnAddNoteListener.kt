/*
 * Callbacks a note view uses to jump to a range or add a note.
 */
package com.ralmeren.mcourse.views.dashboard.note.listener

interface OnAddNoteListener{
    /**
     * 跳转到指定范围
     */
    fun jumpPosition(positionStr :String)

    /**
     * 添加笔记
     */
    fun addNote()
}
