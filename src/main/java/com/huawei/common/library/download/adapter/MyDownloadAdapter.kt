/*
 * Lists downloaded courses as CourseItem rows, each with a cover, a title and a summary of
 * finished downloads. A selection checkbox appears only in edit mode. Selection is the checkList
 * of flags indexed by position and kept in step with the data by the caller. resetCheckList sets
 * every flag, changeCheckStatus flips one, and getCheckedCount counts the true ones. Changing
 * isEditing redraws every row so the checkboxes appear or vanish together.
 */
package com.huawei.common.library.download.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.huawei.common.base.R
import com.huawei.common.library.db.entity.CourseItem
import com.huawei.common.utils.image.GlideUtils
import java.util.Locale

class MyDownloadAdapter(layoutResId: Int = R.layout.item_my_download) : BaseQuickAdapter<CourseItem, BaseViewHolder>(layoutResId) {

    var checkList = mutableListOf<Boolean>()

    var isEditing: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun resetCheckList(isChecked: Boolean) {
        // Only existing entries are overwritten; the list keeps the size the caller gave it.
        for (i in checkList.indices) {
            checkList[i] = isChecked
        }
        notifyDataSetChanged()
    }

    fun changeCheckStatus(position: Int) {
        // An out-of-range position is silently ignored, as getOrNull returns null.
        checkList.getOrNull(position)?.let { selected ->
            checkList[position] = !selected
            notifyItemChanged(position)
        }
    }

    fun getCheckedCount(): Int {
        return checkList.count { it }
    }

    override fun convert(helper: BaseViewHolder, item: CourseItem?) {
        item?.apply {
            val isSelected = checkList.getOrNull(helper.adapterPosition) ?: false

            val courseCover = helper.getView<ImageView>(R.id.record_image)
            // Courses of type "early_bus" use a fixed local banner instead of loading the
            // courseCover image.
            if ("early_bus" == this.type) {
                courseCover.setImageResource(R.drawable.bg_bus_banner)
            } else {
                GlideUtils.loadIamgeViewWithCornerRadius(mContext, this.courseCover, courseCover)
            }

            // The checkbox is shown only while isEditing is true; otherwise it is hidden with
            // GONE.
            helper.setGone(R.id.download_select, isEditing)
                    ?.setText(R.id.record_title, this.courseName)
                    ?.setText(R.id.record_num, getDownloadCountStr(this))
                    ?.setChecked(R.id.download_select, isSelected)
        }
    }

    private fun getDownloadCountStr(courseItem: CourseItem): String {
        // Coursewares (videos and PDFs) are the completed total minus audios, so 5 completed
        // with 2 audios gives 3 coursewares and 2 audios.
        val videoCount = courseItem.completCount - courseItem.completeAudioCount
        val audioCount = courseItem.completeAudioCount
        // Branch order matters: the third case is reached only when audioCount is non-zero, so
        // videoCount == 0 there means audios only. For example, 4 completed with 0 audios gives
        // coursewares only (4), and 2 completed with 2 audios gives audios only (2).
        var string: String = when {
            videoCount == 0 && audioCount == 0 -> {
                mContext.getString(R.string.no_downloaded_file)
            }
            videoCount != 0 && audioCount == 0 -> {
                // Locale.US keeps the numbers in ASCII digits whatever the device locale is.
                String.format(Locale.US, mContext.getString(R.string.downloaded_only_coursewares_count), videoCount)
            }
            videoCount == 0 -> {
                String.format(Locale.US, mContext.getString(R.string.downloaded_only_audios_count), audioCount)
            }
            else -> {
                String.format(Locale.US, mContext.getString(R.string.downloaded_only_coursewares_and_audios_count), videoCount, audioCount)
            }
        }
        return string
    }
}
