/*
 * Binds PreviewItem entries to one of two row layouts chosen by item type: LIST rows show an icon
 * for the component's type, and other rows show a text label for it. Both kinds show the
 * component's display name and highlight the row whose holder position equals selectedPosition.
 * Changing selectedPosition rebinds every row, which clears the old highlight and draws the new
 * one.
 */
package com.ralmeren.mcourse.views.preview.adapter

import android.graphics.Color

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.base.model.course.BlockType
import com.huawei.common.base.model.course.VideoData
import com.huawei.common.base.model.course.video_block_set
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.views.preview.model.PreviewItem

class PreviewOutlineAdapter(data: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
    /**
     * Starts at 0, so the first row is highlighted until a caller sets it; the setter calls
     * notifyDataSetChanged so every row repaints its selection color.
     */
    var selectedPosition = 0
        set (value) {
            field = value
            notifyDataSetChanged()
        }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        // Compared with the holder's adapter position, not an index into the data list, so callers
        // must set selectedPosition in the same position terms.
        val isSelected = selectedPosition == helper.adapterPosition
        // A null item returns before any view is set, so the holder keeps whatever it showed from
        // an earlier bind.
        item ?: return
        // Every entry is treated as a PreviewItem; any other MultiItemEntity throws
        // ClassCastException here.
        item as PreviewItem
        val courseComponent = item.courseComponent
        when (item.itemType) {
            LIST -> {
                // The first matching branch wins: containers take icon_type_dir before any type is
                // checked, and unmatched types fall back to s_icon_file.
                helper.setImageResource(R.id.img_icon, when {
                    courseComponent.isContainer -> R.drawable.icon_type_dir
                    // A video-typed block gets the movie icon only when its data is VideoData;
                    // otherwise it falls through to the later checks.
                    video_block_set.contains(courseComponent.type) && courseComponent.data is VideoData -> R.drawable.s_icon_movie
                    // POLL shares the file icon here but gets its own label in the popup row.
                    courseComponent.type in listOf(BlockType.POLL, BlockType.PDF, BlockType.HTML)-> R.drawable.s_icon_file
                    courseComponent.type == BlockType.PROBLEM -> R.drawable.s_icon_html
                    courseComponent.type == BlockType.DISCUSSION -> R.drawable.s_icon_discussion
                    courseComponent.type == BlockType.EDX_SGA -> R.drawable.s_icon_sga
                    courseComponent.type == BlockType.SATISFACTION_SURVEY -> R.drawable.s_icon_satisfaction_survey
                    courseComponent.type == BlockType.OPENASSESSMENT -> R.drawable.s_icon_peer_response
                    courseComponent.type == BlockType.EXAM -> R.drawable.s_icon_exam
                    courseComponent.type == BlockType.TIME_EXAM -> R.drawable.s_icon_exam
                    else -> R.drawable.s_icon_file
                }).setText(R.id.tv_item, courseComponent.displayName?:"")
                        .setTextColor(R.id.tv_item, Color.parseColor(if(isSelected) "#02bffc" else "#333333"))
            }
            else -> {
                // Popup rows show a type label instead of an icon, and containers get no separate
                // branch here, so they are labelled by their type alone.
                helper.setText(R.id.tvw_type, mContext.resources.getString(
                        when {
                            // As with the icon, video needs both a video block type and VideoData;
                            // the else branch also yields the video label.
                            video_block_set.contains(courseComponent.type) && courseComponent.data is VideoData -> R.string.video
                            courseComponent.type in listOf(BlockType.PDF, BlockType.HTML) -> R.string.document
                            courseComponent.type == BlockType.DISCUSSION -> R.string.discussion
                            courseComponent.type == BlockType.PROBLEM -> R.string.test
                            courseComponent.type == BlockType.EDX_SGA -> R.string.sga
                            courseComponent.type == BlockType.POLL -> R.string.poll
                            courseComponent.type == BlockType.OPENASSESSMENT -> R.string.openassessment
                            courseComponent.type == BlockType.SATISFACTION_SURVEY -> R.string.satification_survey
                            courseComponent.type == BlockType.EXAM -> R.string.exam
                            courseComponent.type == BlockType.TIME_EXAM -> R.string.exam
                            else -> R.string.video
                        })
                ).setText(R.id.tv_item, courseComponent.displayName?:"")
                    .setTextColor(R.id.tv_item, if(isSelected)Color.parseColor("#02bffc")else Color.WHITE)
            }
        }
    }


    /**
     * Item type values registered in init; PreviewItem.type should hold one of these, and convert
     * binds any value other than LIST through the popup branch.
     */
    companion object {
        const val LIST   = 1
        const val POPUP_WINDOW = 2
    }
    /**
     * Registers the row layout for each item type; the parent adapter picks a layout per item from
     * getItemType.
     */
    init {
        addItemType(LIST, R.layout.row_preview_outlin)
        addItemType(POPUP_WINDOW, R.layout.row_preview_outline_pop)
    }
}
