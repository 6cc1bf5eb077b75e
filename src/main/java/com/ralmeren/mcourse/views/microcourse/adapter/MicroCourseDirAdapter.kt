/*
 * Binds a two-level course directory: MicroUnit rows are headers whose arrow follows their
 * expanded state, and MicroItem rows show a type icon, a completion mark, a highlight when
 * current, and an indent when nested. Both row kinds use one layout and its tv_item view, and
 * convert picks the binding from the view type each entity returns from getItemType.
 */
package com.ralmeren.mcourse.views.microcourse.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.base.adapter.ExpandOneQuickAdapter
import com.huawei.common.base.model.course.BlockType
import com.huawei.common.base.model.course.VideoData
import com.huawei.common.base.model.course.video_block_set
import com.huawei.common.utils.ScreenUtil
import com.ralmeren.mcourse.R

class MicroCourseDirAdapter(data: List<MultiItemEntity>) :
    ExpandOneQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * These are the ids that MicroUnit.getItemType and MicroItem.getItemType return, and they
     * choose the branch taken in convert.
     */
    companion object {
        const val TYPE_MICRO_UNIT = 0
        const val TYPE_MICRO_ITEM = 1
    }

    init {
        addItemType(TYPE_MICRO_UNIT, R.layout.item_micro_course_dir)
        addItemType(TYPE_MICRO_ITEM, R.layout.item_micro_course_dir)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        if (helper.itemViewType == TYPE_MICRO_UNIT) {
            // A null item gets an empty title and the down arrow, because the when below treats
            // null like false; any other entity type at this view type throws on the cast.
            val microUnit: MicroUnit?
            microUnit = item as MicroUnit?
            helper.itemView.findViewById<TextView>(R.id.tv_item).text =
                if (microUnit?.courseComponent?.displayName != null) microUnit.courseComponent!!.displayName else ""
            //根据展开状态切换箭头图标
            when (microUnit?.isExpanded) {
                true -> {
                    // This is the non-relative setter, so the folder icon stays on the left and
                    // the arrow on the right in every layout direction; 0 leaves a side empty.
                    helper.itemView.findViewById<TextView>(R.id.tv_item)
                        .setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.icon_type_dir,
                            0,
                            R.drawable.icon_up_arrow,
                            0
                        )
                }
                else -> {
                    helper.itemView.findViewById<TextView>(R.id.tv_item)
                        .setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.icon_type_dir,
                            0,
                            R.drawable.icon_down_arrow,
                            0
                        )
                }
            }
        } else if (helper.itemViewType == TYPE_MICRO_ITEM) {

            val microItem: MicroItem? = item as MicroItem?

            val courseComponentType: Int = when {
                // Order matters here: a missing component gives 0, which means no start icon, and
                // containers are matched before any block-type check.
                microItem?.courseComponent == null -> 0

                microItem.courseComponent.isContainer -> R.drawable.icon_type_dir

                // Both a video block type and a VideoData payload are needed; a video type with
                // other data falls through to the file icon.
                video_block_set.contains(microItem.courseComponent.type)
                        && microItem.courseComponent.data is VideoData -> R.drawable.s_icon_movie

                microItem.courseComponent.type == BlockType.POLL
                        || microItem.courseComponent.type == BlockType.PDF
                        || microItem.courseComponent.type == BlockType.HTML -> R.drawable.s_icon_file

                microItem.courseComponent.type == BlockType.PROBLEM -> R.drawable.s_icon_html

                microItem.courseComponent.type == BlockType.DISCUSSION -> R.drawable.s_icon_discussion

                microItem.courseComponent.type == BlockType.EDX_SGA -> R.drawable.s_icon_sga

                microItem.courseComponent.type == BlockType.SATISFACTION_SURVEY -> R.drawable.s_icon_satisfaction_survey

                microItem.courseComponent.type == BlockType.OPENASSESSMENT -> R.drawable.s_icon_peer_response

                microItem.courseComponent.type == BlockType.EXAM -> R.drawable.s_icon_exam

                microItem.courseComponent.type == BlockType.TIME_EXAM -> R.drawable.s_icon_exam

                else -> R.drawable.s_icon_file

            }
            when {
                // The float is compared exactly, so only 1.0f gets the mark; 0.99f or a null
                // progress gives 0, which clears any mark left on a recycled view.
                microItem?.courseComponent?.progress == 1.0f -> R.drawable.icon_completed

                else -> 0
            }.let {
                helper.itemView.findViewById<TextView>(R.id.tv_item).text =
                    if (microItem?.courseComponent?.displayName != null) microItem.courseComponent!!.displayName else ""


                helper.itemView.findViewById<TextView>(R.id.tv_item)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(
                        courseComponentType,
                        0, it, 0
                    )

                // Both branches set a color, so a recycled view never keeps an earlier highlight.
                if (microItem?.isCurrent == true) {
                    helper.itemView.findViewById<TextView>(R.id.tv_item)
                        .setTextColor(Color.parseColor("#02bffc"))
                } else {
                    helper.itemView.findViewById<TextView>(R.id.tv_item)
                        .setTextColor(Color.parseColor("#333333"))
                }

                val gapMargin: Int = ScreenUtil.dip2px(mContext, 30f)
                // The indent is rebuilt from paddingEnd, which these calls leave unchanged, so
                // rebinding never stacks it: with 20px end padding and a 60px gap, every bind sets
                // 80px.
                val startPadding: Int = helper.itemView.findViewById<TextView>(R.id.tv_item).paddingEnd
                val topPadding:Int = helper.itemView.findViewById<TextView>(R.id.tv_item).paddingTop

                // First-level items show the divider and keep even padding; nested ones hide it
                // and shift by the 30dp gap.
                if (microItem?.isFirstLevel == true) {
                    helper.itemView.findViewById<View>(R.id.divider).visibility = View.VISIBLE
                    helper.itemView.findViewById<TextView>(R.id.tv_item)
                        .setPadding(startPadding, topPadding, startPadding, topPadding)
                } else {
                    helper.itemView.findViewById<View>(R.id.divider).visibility = View.GONE
                    helper.itemView.findViewById<TextView>(R.id.tv_item)
                        .setPadding(startPadding + gapMargin, topPadding, startPadding, topPadding)
                }

            }
        }
    }

}
