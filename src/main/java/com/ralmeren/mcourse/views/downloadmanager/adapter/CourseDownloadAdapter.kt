/*
 * Binds download rows to a list layout showing the name, a localized type label and a selected or
 * unselected icon. Selection lives in checkList, indexed by adapter position alongside the data;
 * resetCheckStatus flips an entry and rebinds that row through convert.
 */
package com.ralmeren.mcourse.views.downloadmanager.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.views.downloadmanager.model.DownloadEntity

class CourseDownloadAdapter(layoutResId: Int = R.layout.row_download_video_item) :
    BaseQuickAdapter<DownloadEntity, BaseViewHolder>(layoutResId) {
    /**
     * Filled by the caller, not by the adapter; positions past its size read as unchecked and
     * cannot be toggled.
     */
    var checkList: MutableList<Boolean> = ArrayList()

    fun resetCheckStatus(position: Int) {
        // getOrNull makes an out-of-range position a silent no-op rather than an exception.
        val element = checkList.getOrNull(position)
        if (element != null) {
            checkList[position] = !element
            notifyItemChanged(position)
        }
    }

    override fun convert(helper: BaseViewHolder, item: DownloadEntity?) {
        item?.let {
            val resourceTypeRaw = it.resourceType ?: ""
            val resourceType = getResourceType(resourceTypeRaw)
            val isChecked = checkList.getOrNull(helper.adapterPosition) == true
            // Items already added to download always show as selected, whatever checkList holds.
            val checkBoxResId = if (it.isAddToDownload || isChecked) {
                R.drawable.icon_sel_yes
            } else R.drawable.icon_sel_nor

            helper.itemView.apply {
                findViewById<TextView>(R.id.tv_resource_name).text = it.resourceName
                findViewById<TextView>(R.id.tv_resource_type).text = resourceType
                findViewById<ImageView>(R.id.check_state).setImageResource(checkBoxResId)
                if (it.isAddToDownload) {
                    this.alpha = 0.5f
                    this.isClickable = false
                } else {
                    this.alpha = 1f
                    this.isClickable = true
                }
            }
        }
    }

    /**
     * Any other value, including the empty string used for a null type, falls back to the video
     * label.
     */
    private fun getResourceType(resourceTypeRaw: String): String {
        return when (resourceTypeRaw) {
            "pdf" -> mContext.getString(R.string.document)
            "audio" -> mContext.getString(R.string.audio)
            else -> mContext.getString(R.string.video)
        }
    }
}
