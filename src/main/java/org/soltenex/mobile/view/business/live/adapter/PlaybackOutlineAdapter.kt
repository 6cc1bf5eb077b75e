/*
 * Binds PlaybackOutlineItem rows into one of two layouts chosen by item type: LIST for the in-page
 * list and POPUP_WINDOW for the popup row. Each row shows the video title. It is colored as
 * highlighted when selectedPosition equals the holder's adapter position, so changing the
 * selection recolors rows by rebinding them.
 */
package org.soltenex.mobile.view.business.live.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import org.soltenex.mobile.R
import org.soltenex.mobile.view.business.live.model.PlaybackOutlineItem

class PlaybackOutlineAdapter(data: List<MultiItemEntity>) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    companion object {
        const val LIST: Int = 1
        const val POPUP_WINDOW: Int = 2
    }

    /**
     * The setter clamps negative values to 0, so -1 highlights the first row. It then calls
     * notifyDataSetChanged so every bound row compares its position again and updates its color.
     */
    var selectedPosition: Int = 0
        set(value) {
            field = if (value < 0) 0 else value
            notifyDataSetChanged()
        }

    init {
        addItemType(LIST,R.layout.row_playback_outline)
        addItemType(POPUP_WINDOW,R.layout.row_playback_outline_pop)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        item?.let {
            // The data must contain only PlaybackOutlineItem entries, because any other
            // MultiItemEntity fails this cast.
            val item: PlaybackOutlineItem = item as PlaybackOutlineItem
            val isSelected: Boolean = selectedPosition == helper.adapterPosition
            when (item.itemType) {
                LIST -> {
                    helper.setText(R.id.tv_item,item.playbackVideo.videoTitle)
                        .setTextColor(R.id.tv_item, if (isSelected) Color.parseColor("#02bffc") else Color.parseColor("#333333"))
                }
                else -> {
                    helper.setText(R.id.tv_item,item.playbackVideo.videoTitle)
                        .setTextColor(R.id.tv_item, if (isSelected) Color.parseColor("#02bffc") else Color.WHITE)
                }
            }

        }
    }

}
