/*
 * Binds CourseItem rows that show a cover image, a course name and a summary of downloaded file
 * counts. It also keeps a separate Boolean list, indexed by adapter position, that records which
 * rows are selected. The per-row checkbox is visible only while isEditing is true. Switching edit
 * mode or resetting every check redraws all rows, while toggling one position redraws just that
 * row.
 */
package com.ralmeren.mcourse.views.downloadmanager.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralmeren.mcourse.R
import com.huawei.common.library.db.entity.CourseItem
import com.ralmeren.utils.common.GlideUtils
import java.util.Locale

class MyDownloadAdapter(layoutResId: Int = R.layout.item_my_download) :
    BaseQuickAdapter<CourseItem, BaseViewHolder>(layoutResId) {
    /**
     * Setting this redraws every row, so each checkbox appears or disappears at once.
     */
    var isEditing = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Must match the adapter data in length and order; a position past its end reads as unchecked
     * in convert and is ignored by changeCheckStatus.
     */
    var checkList = mutableListOf<Boolean>()

    fun resetCheckList(isChecked: Boolean) {
        for ((index) in checkList.withIndex()) {
            checkList[index] = isChecked
        }
        notifyDataSetChanged()
    }

    fun changeCheckStatus(position: Int) {
        checkList.getOrNull(position)?.let { checked ->
            checkList[position] = !checked
            notifyItemChanged(position)
        }
    }

    /**
     * Counts the true entries; an empty list gives 0.
     */
    fun getCheckedCount() = checkList.filter { it }.size

    override fun convert(helper: BaseViewHolder, item: CourseItem?) {
        item ?: return
        // Reads the row's current adapter position on each bind, so a missing entry falls back to
        // unchecked.
        val isChecked = checkList.getOrNull(helper.adapterPosition) ?: false
        val recordImage = helper.getView<ImageView>(R.id.record_image)
        GlideUtils.loadIamgeViewWithCornerRadius(mContext, item.courseCover, recordImage)
        helper.setGone(R.id.download_select, isEditing)
            ?.setText(R.id.record_title, item.courseName)
            ?.setText(R.id.record_num, getDownloadCountStr(item))
            ?.setChecked(R.id.download_select, isChecked)
    }

    private fun getDownloadCountStr(courseItem: CourseItem): String {
        // Example: completeAudioCount 2 and completCount 5 give coursewareCount 2 and audioCount
        // 3, which reach the else branch.
        val coursewareCount = courseItem.completeAudioCount
        val audioCount = courseItem.completCount - coursewareCount
        return when {
            audioCount == 0 && coursewareCount == 0 -> {
                mContext.getString(R.string.no_downloaded_file)
            }
            // When only audioCount is nonzero, it fills the downloaded_only_coursewares_count
            // string.
            audioCount != 0 && coursewareCount == 0 -> {
                String.format(Locale.US, mContext.getString(R.string.downloaded_only_coursewares_count), audioCount)
            }
            audioCount == 0 -> {
                String.format(Locale.US, mContext.getString(R.string.downloaded_only_audios_count), coursewareCount)
            }
            else -> {
                val format = mContext.getString(R.string.downloaded_only_coursewares_and_audios_count)
                // Locale.US keeps the digits in ASCII form whatever the device locale is.
                String.format(Locale.US, format, audioCount, coursewareCount)
            }
        }
    }
}
