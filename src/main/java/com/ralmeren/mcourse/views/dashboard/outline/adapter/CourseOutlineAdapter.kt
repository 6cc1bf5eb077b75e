/*
 * Binds a flat, mixed list of course-outline rows (chapters, sections, items) and video-outline
 * rows (chapters, sections, verticals, videos) to seven row layouts. convert picks the branch from
 * the holder's view type, casts the item to the matching model and fills the views. Setting
 * courseCover or states redraws every row. recentSectionId is only read when section rows bind.
 * Section dotted lines and item separators depend on the neighbouring rows, looked up by index
 * into mData after subtracting the header count.
 */
package com.ralmeren.mcourse.views.dashboard.outline.adapter

import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.base.adapter.ExpandOneQuickAdapter
import com.huawei.common.base.model.course.BlockType
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.model.course.VideoData
import com.huawei.common.base.model.course.video_block_set
import com.huawei.common.widget.other.PieProgressView
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.utils.getText
import com.ralmeren.mcourse.views.dashboard.outline.model.CourseChapter
import com.ralmeren.mcourse.views.dashboard.outline.model.CourseItem
import com.ralmeren.mcourse.views.dashboard.outline.model.CourseSection
import com.ralmeren.mcourse.views.dashboard.outline.model.VideoChapter
import com.ralmeren.mcourse.views.dashboard.outline.model.VideoItem
import com.ralmeren.mcourse.views.dashboard.outline.model.VideoSection
import com.ralmeren.mcourse.views.dashboard.outline.model.VideoVertical
import com.ralmeren.utils.common.GlideUtils
import kotlin.math.roundToInt

/**
 * Func:课程大纲列表 adapter
 */

class CourseOutlineAdapter(data: MutableList<out MultiItemEntity>) :
    ExpandOneQuickAdapter<MultiItemEntity, BaseViewHolder>(
    data
) {
    /**
     * Each constant is registered to exactly one layout in init, and convert switches on the same
     * values, so a new row type needs an entry in both places.
     */
    companion object {
        const val TYPE_COURSE_CHAPTER = 0
        const val TYPE_COURSE_SECTION = 1
        const val TYPE_COURSE_ITEM = 2
        const val TYPE_VIDEO_CHAPTER = 3
        const val TYPE_VIDEO_SECTION = 4
        const val TYPE_VIDEO_VERTICAL = 5
        const val TYPE_VIDEO_ITEM = 6
    }

    init {
        addItemType(TYPE_COURSE_CHAPTER, R.layout.row_chapter_view)
        addItemType(TYPE_COURSE_SECTION, R.layout.row_section_view)
        addItemType(TYPE_COURSE_ITEM, R.layout.row_course_item)

        addItemType(TYPE_VIDEO_CHAPTER, R.layout.row_video_chapter)
        addItemType(TYPE_VIDEO_SECTION, R.layout.row_video_section)
        addItemType(TYPE_VIDEO_VERTICAL, R.layout.row_video_vertical)
        addItemType(TYPE_VIDEO_ITEM, R.layout.row_course_outline_video)
    }

    /**
     * The setter calls notifyDataSetChanged so video rows that are already bound reload with the
     * new cover.
     */
    var courseCover: String? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Unlike the other two properties, assigning this does not redraw rows; only sections bound
     * afterwards use the new value.
     */
    var recentSectionId: String? = null

    /**
     * Maps a block id to whether the video row shows its local_state marker; a null map or a
     * missing id hides the marker. Assigning it redraws every row.
     */
    var states: Map<String?, Boolean>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        when (helper.itemViewType) {
            TYPE_COURSE_CHAPTER -> {
                val chapterItem = item as CourseChapter?
                val imageId = if (chapterItem?.isExpanded == true) {
                    R.drawable.icon_up_arrow
                } else {
                    R.drawable.icon_down_arrow
                }
                // Progress is a fraction scaled to a whole percent for the pie, e.g. 0.456f
                // becomes 45.6 and rounds to 46; a missing component counts as 0.
                val progress = chapterItem?.courseComponent?.progress ?: 0f
                helper.getView<PieProgressView>(R.id.progress).setProgress((progress * 100).roundToInt())
                helper.setText(R.id.chapter_name, chapterItem?.courseComponent?.displayName)
                    .setImageResource(R.id.iv_fold, imageId)
            }
            TYPE_COURSE_SECTION -> {
                val sectionItem = item as CourseSection?
                val component = sectionItem?.courseComponent
                // The text colour comes from getTextColorId, so the recent section and finished
                // sections stand out from the rest.
                val colorId = ContextCompat.getColor(mContext, getTextColorId(component))
                helper.setText(R.id.vertical_text, component?.displayName)
                    ?.setTextColor(R.id.vertical_text, colorId)
                // Whether the dotted connectors show depends on the rows on either side of this
                // one.
                setDottedLineVisible(helper)

                val progress = component?.progress ?: 0f
                helper.getView<PieProgressView>(R.id.progress).setProgress((progress * 100).roundToInt())
            }
            TYPE_COURSE_ITEM -> {
                val itemInfo = item as CourseItem?
                val component = itemInfo?.courseComponent
                // An item counts as read only when progress is exactly 1f, whereas video rows
                // below treat any value of 1 or more as finished.
                val isRead = component?.progress == 1f
                // Order matters here: a null component gives resource 0, and containers get the
                // folder icon before any type is checked. Video blocks need both a video type and
                // VideoData payload. EXAM and TIME_EXAM share one icon, and unlisted types fall
                // back to the file icon.
                val itemType = if (component == null) {
                    0
                } else if (component.isContainer) {
                    R.drawable.icon_type_dir
                } else if (component.type in video_block_set && component.data is VideoData) {
                    // 这里直接用 data 类型判断是否为视频类型
                    R.drawable.s_icon_movie
                } else if (component?.type == BlockType.POLL || component?.type == BlockType.PDF || component?.type == BlockType.HTML) {
                    R.drawable.s_icon_file
                } else if (component?.type == BlockType.PROBLEM) {
                    R.drawable.s_icon_html
                } else if (component?.type == BlockType.DISCUSSION) {
                    R.drawable.s_icon_discussion
                } else if (component?.type == BlockType.EDX_SGA) {
                    R.drawable.s_icon_sga
                } else if (component?.type == BlockType.SATISFACTION_SURVEY) {
                    R.drawable.s_icon_satisfaction_survey
                } else if (component?.type == BlockType.OPENASSESSMENT) {
                    R.drawable.s_icon_peer_response
                } else if (component?.type == BlockType.EXAM) {
                    R.drawable.s_icon_exam
                } else if (component?.type == BlockType.TIME_EXAM) {
                    R.drawable.s_icon_exam
                } else {
                    R.drawable.s_icon_file
                }
                // Separators depend on the type of the following row.
                setDividerVisible(helper)
                val title = component?.displayName
                // A non-blank displayName wins; otherwise a generic label is chosen by block type,
                // unmatched types get an empty string, and a null component leaves the text null.
                val itemTitle = if (component == null) {
                    null
                } else if (!title.isNullOrBlank()) {
                    title
                } else if (component.type in video_block_set && component.data is VideoData) {
                    getText(R.string.video)
                } else if (component?.type == BlockType.PDF || component?.type == BlockType.HTML) {
                    getText(R.string.document)
                } else if (component?.type == BlockType.DISCUSSION) {
                    getText(R.string.discussion)
                } else if (component?.type == BlockType.PROBLEM) {
                    getText(R.string.test)
                } else if (component?.type == BlockType.EDX_SGA) {
                    getText(R.string.sga)
                } else if (component?.type == BlockType.POLL) {
                    getText(R.string.poll)
                } else if (component?.type == BlockType.OPENASSESSMENT) {
                    getText(R.string.openassessment)
                } else if (component?.type == BlockType.SATISFACTION_SURVEY) {
                    getText(R.string.satification_survey)
                } else
                    ""
                // The read tick and type icon are set on every bind so recycled rows do not keep a
                // previous item's state.
                helper.setText(
                    R.id.course_item_name, itemTitle
                ).setVisible(R.id.icon_read, isRead).setImageResource(R.id.row_type, itemType)
            }
            TYPE_VIDEO_CHAPTER -> {
                // The divider is hidden only for adapter position 0, which counts header views
                // too.
                val videoChapter = item as VideoChapter?
                helper.setText(R.id.chapter_title, videoChapter?.title)?.setVisible(R.id.divider, helper.adapterPosition > 0)
            }
            TYPE_VIDEO_SECTION -> {
                val videoSection = item as VideoSection?
                helper.setText(R.id.section_title, videoSection?.title)
            }
            TYPE_VIDEO_VERTICAL -> {
                val videoVertical = item as VideoVertical?
                helper.setText(R.id.vertical_title, videoVertical?.title)
            }
            TYPE_VIDEO_ITEM -> {
                val videoItem = item as VideoItem?
                val component = videoItem?.courseComponent
                // A missing component counts as progress 0, so it is shown as unfinished.
                val isFinished = (component?.progress ?: 0f) >= 1
                val duration = getDuration(component)

                // A missing block id or a null states map reads as false.
                val isInWatched = states?.get(component?.blockId) ?: false
                // Finished videos use the secondary font colour for their title.
                val color = ContextCompat.getColor(mContext, if (isFinished) R.color.edx_font_secondary else R.color.edx_font_primary)

                // 视频封面图
                val ivCover: ImageView = helper.getView(R.id.video_cover)
                // The cover is loaded only when a URL is set. Every video row shows the same
                // course cover.
                if (!courseCover.isNullOrEmpty()) {
                    GlideUtils.loadIamgeView(mContext, courseCover, ivCover)
                }

                helper.setText(R.id.video_title, component?.displayName)
                    ?.setText(R.id.video_duration, duration)
                    ?.setTextColor(R.id.video_title, color)
                    ?.setVisible(R.id.progress_view, isFinished)
                    ?.setVisible(R.id.local_state, isInWatched)
            }
        }
    }

    /**
     * The recent section is highlighted before completion is considered. Otherwise a progress of
     * at least 1f greys the text and anything lower uses the primary font colour. A null component
     * compared with a null recentSectionId also matches, giving the brand colour.
     */
    private fun getTextColorId(component: CourseComponent?): Int {
        return if (component?.id == recentSectionId) {
            R.color.edx_brand_primary_base
        } else {
            val progress = component?.progress ?: 0f
            if (progress >= 1f) {
                R.color.xcccccc
            } else
                R.color.edx_font_primary
        }
    }

    /**
     * Builds the duration label from audioDuration in seconds. For example, 3725 gives hours 1,
     * minutes 02 and seconds 05, so "01:02:05". 125 gives "02:05" with the hour part dropped. Zero
     * seconds or a component without VideoData gives an empty string.
     */
    private fun getDuration(component: CourseComponent?): String {
        val data = component?.data
        return if (data is VideoData) {
            val totalSeconds = data.audioDuration.toInt()
            if (totalSeconds == 0) {
                return ""
            }
            val seconds = String.format("%02d", totalSeconds % 60)
            // The remainder after whole hours is taken before dividing, so minutes stay below 60.
            val minutes = String.format("%02d", totalSeconds % 3600 / 60)
            val hours = totalSeconds / 3600
            if (hours > 0) {
                String.format("%02d", hours) + ":" + minutes + ":" + seconds
            } else {
                minutes + ":" + seconds
            }
        } else ""
    }

    private fun setDottedLineVisible(helper: BaseViewHolder?) {
        // Converts the adapter position into an index into mData by removing header rows; a null
        // holder falls back to index 0.
        val index = (helper?.adapterPosition ?: headerLayoutCount) - headerLayoutCount
        // The first data row has no previous row, so its top line is hidden.
        if (index <= 0) {
            helper?.setVisible(R.id.top_dotted_line, false)
        } else {
            val lastItemType = getDefItemViewType(index - 1)
            // The top line shows only when the previous row is also a section, so runs of adjacent
            // sections look linked.
            if (lastItemType == TYPE_COURSE_SECTION) {
                helper?.setVisible(R.id.top_dotted_line, true)
            } else {
                helper?.setVisible(R.id.top_dotted_line, false)
            }
        }
        // The last data row has no next row, so its bottom line is hidden.
        if (index >= mData.size - 1) {
            helper?.setVisible(R.id.bottom_dotted_line, false)
        } else {
            val nextItemType = getDefItemViewType(index + 1)
            if (nextItemType == TYPE_COURSE_SECTION) {
                helper?.setVisible(R.id.bottom_dotted_line, true)
            } else {
                helper?.setVisible(R.id.bottom_dotted_line, false)
            }
        }
    }

    /**
     * Chooses the separator under a course item from the next row's type. A following section or
     * video chapter gets the full-width line. A following course item or video section gets the
     * half line. Any other type, or no next row, hides both lines.
     */
    private fun setDividerVisible(helper: BaseViewHolder?) {
        // The position is shifted the same way as in setDottedLineVisible so the index lines up
        // with mData.
        val index = (helper?.adapterPosition ?: headerLayoutCount) - headerLayoutCount
        if (index >= mData.size - 1) {
            helper?.setVisible(R.id.row_half_separator, false)?.setVisible(R.id.row_whole_separator, false)
        } else {
            val nextItemType = getDefItemViewType(index + 1)
            when (nextItemType) {
                TYPE_COURSE_SECTION, TYPE_VIDEO_CHAPTER -> {
                    helper?.setVisible(R.id.row_half_separator, false)?.setVisible(
                        R.id.row_whole_separator,
                        true
                    )
                }
                TYPE_COURSE_ITEM, TYPE_VIDEO_SECTION -> {
                    helper?.setVisible(R.id.row_half_separator, true)?.setVisible(
                        R.id.row_whole_separator,
                        false
                    )
                }
                else -> helper?.setVisible(R.id.row_half_separator, false)
                    ?.setVisible(R.id.row_whole_separator, false)
            }
        }
    }
}
