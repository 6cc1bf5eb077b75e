/*
 * Binds DownloadEntity rows for one course's downloadable resources. Each row shows the name, then
 * either a type label or a playing animation for the audio whose resourceId matches
 * playingMediaId, then a selection icon, and it is dimmed when already added to download.
 * Selection lives in checkList, indexed by adapter position and filled by the caller to match the
 * data. resetCheckStatus flips one entry and redraws only that row, while setting playingMediaId
 * redraws every row.
 */
package com.huawei.common.library.download.adapter

import android.view.View
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.huawei.common.base.R
import com.huawei.common.library.download.model.DownloadEntity
import kotlinx.android.synthetic.main.row_download_video_item.view.*

class CourseDownloadAdapter(layoutResId: Int = R.layout.row_download_video_item) :
    BaseQuickAdapter<DownloadEntity, BaseViewHolder>(layoutResId) {

    // Indexed by adapter position; a position past the end reads as unselected in convert and is
    // ignored by resetCheckStatus.
    var checkList = mutableListOf<Boolean>()

    var playingMediaId: String? = null
        set(value) {
            field = value
            // A full refresh is needed because both the previously playing row and the newly
            // playing row must be redrawn.
            notifyDataSetChanged()
        }

    fun resetCheckStatus(position: Int) {
        // getOrNull turns an out-of-range position into a no-op instead of an
        // IndexOutOfBoundsException.
        checkList.getOrNull(position)?.let { selected ->
            checkList[position] = !selected
            notifyItemChanged(position)
        }
    }

    override fun convert(helper: BaseViewHolder, item: DownloadEntity?) {
        item?.apply {
            val resourceTypeTxt = getResourceType(this.resourceType ?: "")
            // adapterPosition can be RecyclerView.NO_POSITION (-1), which getOrNull maps to null
            // and so to unselected.
            val isSelected = checkList.getOrNull(helper.adapterPosition) ?: false
            // Items already added to download always show the selected icon, whatever checkList
            // holds for them.
            val imgRes = if (this.isAddToDownload || isSelected) {
                R.drawable.icon_sel_yes
            } else {
                R.drawable.icon_sel_nor
            }
            with(helper.itemView) {
                tv_resource_name.text = this@apply.resourceName

                // 1. Highlight the audio that is currently playing
                if (this@apply.resourceType == "audio" && playingMediaId == this@apply.resourceId) {
                    tv_resource_name.setTextColor(ContextCompat.getColor(mContext, R.color.edx_brand_primary_base))
                    tv_resource_type.visibility = View.GONE
                    img_playing.visibility = View.VISIBLE
                    img_playing.startMusicPlayAnimation()
                } else {
                    // Both branches set colour, visibility and animation because recycled views
                    // keep the previous row's state.
                    tv_resource_name.setTextColor(ContextCompat.getColor(mContext, R.color.x333333))
                    img_playing.visibility = View.GONE
                    img_playing.stopMusicPlayAnimation()
                    tv_resource_type.visibility = View.VISIBLE
                    tv_resource_type.text = resourceTypeTxt
                }

                // 2. UI for checkbox
                check_state.setImageResource(imgRes)

                // 3. UI for already in download
                if (this@apply.isAddToDownload) {
                    // Half transparency and no clicks mark a row that is already queued and can't
                    // be picked again.
                    this.alpha = 0.5f
                    isClickable = false
                } else {
                    this.alpha = 1f
                    isClickable = true
                }
            }
        }
    }

    private fun getResourceType(resourceType: String): String {
        // Any value other than "audio" or "pdf", including the empty string passed for a null
        // type, is labelled as video.
        return when (resourceType) {
            "audio" -> mContext.getString(R.string.audio)
            "pdf" -> mContext.getString(R.string.document)
           else -> mContext.getString(R.string.video)
        }
    }
}
