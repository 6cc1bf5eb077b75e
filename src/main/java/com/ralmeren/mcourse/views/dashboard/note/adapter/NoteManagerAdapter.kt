/*
 * Binds note rows for a note management list that has a selection mode. checkList holds one
 * checked flag per position and is filled by callers; resetCheckList, changeCheckStatus and
 * getCheckedCount read or change it, and convert shows it in each row's checkbox. Setting
 * isEditing rebinds every row, so all the checkboxes appear or disappear together.
 */
package com.ralmeren.mcourse.views.dashboard.note.adapter

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.huawei.common.base.model.other.NoteItem
import com.huawei.common.utils.other.NumberHelper
import com.ralmeren.mcourse.R
import com.ralmeren.utils.base.DateUtil

class NoteManagerAdapter(layoutResId: Int = R.layout.layout_note_item) :
    BaseQuickAdapter<NoteItem, BaseViewHolder>(layoutResId) {
    private val localCurrentTime = System.currentTimeMillis()
    var isCourseNote = true
    /**
     * Every assignment, even of the same value, calls notifyDataSetChanged and rebinds all rows.
     */
    var isEditing: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * This adapter never sizes the list; a position without an entry binds as unchecked and is
     * ignored by changeCheckStatus.
     */
    var checkList: MutableList<Boolean> = mutableListOf()

    /**
     * Sets every existing entry, for example to select all or clear all, without changing the
     * list's length.
     */
    fun resetCheckList(isChecked: Boolean) {
        checkList.forEachIndexed { index, _ ->
            checkList[index] = isChecked
        }
        notifyDataSetChanged()
    }

    fun changeCheckStatus(position: Int) {
        if (checkList.getOrNull(position) != null) {
            checkList[position] = !checkList[position]
            notifyItemChanged(position)
        }
    }

    fun getCheckedCount(): Int {
        return checkList.filter { it }.size
    }

    override fun convert(helper: BaseViewHolder, item: NoteItem?) {
        if (item == null) return
        //课程笔记时去掉tv_position的图标
        if (isCourseNote)
            helper.getView<TextView>(R.id.tv_position).setCompoundDrawables(null, null, null, null)

        val positionStr = getPositionStr(item.usageId, item.quote)
        val showPosition = positionStr.isNotEmpty()
        // Uses the creation time, measured against the reference time captured at construction.
        val time = DateUtil.formatNoteTimeString(item.created, mContext, localCurrentTime)
        val itemCheckStatus = checkList.getOrNull(helper.adapterPosition) ?: false
        val showTag = item.tags?.isNotEmpty() == true
        // setGone shows a view only when its flag is true, so the type label and unit appear only
        // for course notes and the checkbox only while editing; tv_edit is always INVISIBLE.
        helper.setGone(R.id.tv_type, isCourseNote)
            .setText(R.id.tv_type, getTypeText(item.usageId))
            .setText(R.id.tv_note, item.text)
            .setText(R.id.tv_position, positionStr)
            .setGone(R.id.tv_position, showPosition)
            .setText(R.id.tv_time, time)
            .setVisible(R.id.tv_edit, false)
            .setGone(R.id.tv_unit, isCourseNote)
            .setText(R.id.tv_unit, item.unit?.displayName)
            .setGone(R.id.note_select, isEditing)
            .setChecked(R.id.note_select, itemCheckStatus)
            .setGone(R.id.flex_tag, showTag)

        val rlTag = helper.getView<RecyclerView>(R.id.flex_tag)
        val tagAdapter = TagItemAdapter(false)
        val layoutManager = FlexboxLayoutManager(mContext).apply {
            // 设置 alignItems 属性，可选值为：ALIGN_ITEMS_FLEX_START（顶部对齐）、ALIGN_ITEMS_FLEX_END（底部对齐）、
            //ALIGN_ITEMS_CENTER（居中对齐）、ALIGN_ITEMS_BASELINE（基线对齐）、ALIGN_ITEMS_STRETCH（拉伸对齐）
            alignItems = AlignItems.STRETCH
            // 设置 justifyContent 属性，可选值为：JUSTIFY_CONTENT_FLEX_START（左边对齐）、JUSTIFY_CONTENT_FLEX_END（右边对齐）、
            //JUSTIFY_CONTENT_CENTER（居中对齐）、JUSTIFY_CONTENT_SPACE_AROUND（平均分配元素，每个元素两侧的间隔相等LR1/2）、
            //JUSTIFY_CONTENT_SPACE_BETWEEN（空间均匀分配，并且不边缘没有间距）
            justifyContent = JustifyContent.FLEX_START
        }
        rlTag.adapter = tagAdapter
        rlTag.layoutManager = layoutManager
        val tags: List<String>? = item.tags?.filter {
            it.isNotEmpty()
        }
        tagAdapter.setNewData(tags)
    }

    /**
     * Matches in the same order as getPositionStr: "pdf" first, then the two player names;
     * anything else, including a null id, is labelled as text.
     */
    private fun getTypeText(usageId: String?): String {
        usageId?.also {
            if (it.contains("pdf")) {
                return "PDF"
            } else if (it.contains("videojs") || it.contains("flowplayer")) {
                return mContext.getString(R.string.video)
            }
        }
        return mContext.getString(R.string.text)
    }

    /**
     * Returns the formatted PDF position or, for videos, the quote parsed as a number (with a
     * fallback of 0) and passed to DateUtil.getTime; otherwise it returns an empty string, which
     * hides tv_position.
     */
    private fun getPositionStr(usageId: String?, quote: String?): String {
        usageId?.also {
            if (it.contains("pdf")) {
                return String.format(mContext.getString(R.string.pdf_position), quote)
            } else if (it.contains("videojs") || it.contains("flowplayer")) {
                return DateUtil.getTime(NumberHelper.parseLong(quote, 0))
            }
        }
        return ""
    }
}
