/*
 * Binds a flat list of course entries (chapter headers, section titles, video rows and popup video
 * rows) to their layouts in a RecyclerView. Each model class reports a fixed item type. convert
 * dispatches on that type and casts the entry to the matching class, and each bind method reads
 * the entry's CourseComponent and leaves the row unbound when it is null. Two shared fields are
 * read on every bind: the download-state map keyed by block id and the currently playing
 * component. Assigning either field redraws the whole list. Chapter rows also serve as the pinned
 * headers through IPinnedRecyclerView.
 */
package com.huawei.common.business.dashboard.video

import android.text.format.DateUtils
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.base.R
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.model.course.VideoData
import com.huawei.common.business.dashboard.video.model.VideoBlock
import com.huawei.common.business.dashboard.video.model.VideoBlockPopup
import com.huawei.common.business.dashboard.video.model.VideoChapter
import com.huawei.common.business.dashboard.video.model.VideoSection
import com.huawei.common.utils.image.GlideUtils
import com.huawei.common.widget.pinned.IPinnedRecyclerView

class VideoCategoryAdapter(data: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data), IPinnedRecyclerView {

    /**
     * Download flags keyed by block id; a missing key reads as not downloaded. Assigning a new map
     * redraws every row, while updateDownloadState edits the current map in place.
     */
    var states: MutableMap<String, Boolean>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * Matched by id against each video row so the playing row takes the brand colour; assigning it
     * redraws all rows, which also clears the previous highlight.
     */
    var playingVideoComponent : CourseComponent? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Codes returned by the model classes' getItemType; they pick the layout registered in init
     * and the branch taken in convert.
     */
    companion object{
        const val TYPE_CHAPTER = 0
        const val TYPE_SECTION = 1
        const val TYPE_VERTICAL = 2
        const val TYPE_BLOCK = 3
        const val TYPE_POPUP_BLOCK = 4
    }

    /**
     * Registers one layout per item type so the base adapter can inflate rows by these codes.
     */
    init {
        addItemType(TYPE_CHAPTER, R.layout.item_video_chapter)
        addItemType(TYPE_SECTION, R.layout.item_video_section)
        addItemType(TYPE_BLOCK, R.layout.item_video_block)
        addItemType(TYPE_POPUP_BLOCK, R.layout.item_video_block_popup_window)
    }

    /**
     * Null ids are ignored. If states was never assigned, the flag is not stored, but the matching
     * row is still redrawn and then reads as not downloaded.
     */
    fun updateDownloadState(resourceId: String?, isDownload: Boolean) {
        if (resourceId == null) return
        states?.put(resourceId, isDownload)
        data.forEachIndexed { index, multiItemEntity ->
            if (multiItemEntity is VideoBlock && multiItemEntity.component?.blockId == resourceId) {
                notifyItemChanged(index)
                // This return leaves updateDownloadState itself, so only the first video row with
                // a matching blockId is redrawn.
                return
            }
        }
    }

    /**
     * A null item binds nothing. The casts hold because each model class returns its own fixed
     * type; a type with no branch here leaves the row unbound.
     */
    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        if (item != null) {
            when (item.itemType) {
                TYPE_CHAPTER -> {
                    convertChapterView(helper, item as VideoChapter)
                }

                TYPE_SECTION -> {
                    convertSectionView(helper, item as VideoSection)
                }
                TYPE_BLOCK -> {
                    convertVideoBlockView(helper, item as VideoBlock)
                }

                TYPE_POPUP_BLOCK -> {
                    convertPopupVideoBlockView(helper, item as VideoBlockPopup)
                }
            }
        }
    }

    private fun convertChapterView(helper: BaseViewHolder, videoChapter: VideoChapter) {
        val component = videoChapter.component?: return
        // The arrow follows the expansion state kept by the chapter's expandable base item: "less"
        // when open, "more" when collapsed.
        if (videoChapter.isExpanded) {
            helper.itemView.findViewById<ImageView>(R.id.chapter_arrow).setImageResource(R.drawable.ic_expand_less_black_12dp)
        } else {
            helper.itemView.findViewById<ImageView>(R.id.chapter_arrow).setImageResource(R.drawable.ic_expand_more_black_12dp)
        }
        // With BaseViewHolder.setGone the flag means visible, so the divider shows on every
        // chapter row except the one at adapter position 0.
        helper.setGone(R.id.divider, helper.adapterPosition != 0)?.setText(R.id.chapter_title, component.displayName)

    }

    private fun convertSectionView(helper: BaseViewHolder, videoSection: VideoSection) {
        val component = videoSection.component?:return
        // The section divider is hidden only for sections flagged isFirstSection.
        helper.setText(R.id.section_title, component.displayName)?.setGone(R.id.section_divider, !videoSection.isFirstSection)
    }

    private fun convertVideoBlockView(helper: BaseViewHolder, videoBlock: VideoBlock) {
        val component = videoBlock.component?: return
        // A progress of 1 or more counts as completed; 0.99, for example, stays incomplete.
        val isCompleted = component.progress >= 1
        val isDownloaded = states?.get(component.blockId) ?: false
        val context = helper.itemView.context
        // Playing takes priority over completed. A finished video that is playing still gets the
        // brand colour, other finished videos get the secondary colour, and the rest get the
        // primary colour.
        val color = if (playingVideoComponent?.id == component.id) ContextCompat.getColor(context, R.color.edx_brand_primary_base)
            else if (isCompleted)ContextCompat.getColor(context, R.color.edx_font_secondary)
            else ContextCompat.getColor(context, R.color.edx_font_primary)

        // Completion shows both the progress view and the completed label, and the local-state
        // badge appears only for downloaded blocks. The root is registered for clicks so the
        // adapter's child-click listener receives taps on the row.
        helper.setText(R.id.video_title, component.displayName)?.setTextColor(R.id.video_title, color)?.setText(R.id.video_duration, getDuration(component))?.setGone(R.id.progress_view, isCompleted)?.setGone(R.id.tvw_progress_completed,isCompleted)?.setGone(R.id.local_state, isDownloaded)?.apply {
            addOnClickListener(R.id.video_block_root)
        }
        // The thumbnail URL is null when the component's data is not VideoData.
        GlideUtils.loadDefaultCornerImage(helper.itemView.findViewById<ImageView>(R.id.video_cover).context, (component.data as? VideoData)?.thumbnail_url, helper.itemView.findViewById<ImageView>(R.id.video_cover))
    }

    /**
     * Uses the same colour priority as the video row but a different palette. It has no duration,
     * download badge or click registration.
     */
    private fun convertPopupVideoBlockView(helper: BaseViewHolder, videoBlock: VideoBlockPopup) {
        val component = videoBlock.component?: return
        val isCompleted = component.progress >= 1

        val context = helper.itemView.context
        val color = if (playingVideoComponent?.id == component.id) ContextCompat.getColor(context,
            R.color.edx_brand_primary_base)
            else if (isCompleted) ContextCompat.getColor(context,
            R.color.x8A8A8A
        )
            else ContextCompat.getColor(context,
            R.color.white
        )
        // pop_tvw_type shows only while the video is incomplete, the opposite of
        // pop_progress_view.
        helper.setText(R.id.pop_video_title, component.displayName)?.setTextColor(R.id.pop_video_title, color)?.setGone(R.id.pop_progress_view, isCompleted)?.setGone(R.id.pop_tvw_type,!isCompleted)
    }

    /**
     * formatElapsedTime takes seconds: 125 gives "02:05" and 3725 gives "1:02:05". The result is
     * empty when the data is not VideoData or has no audioDuration.
     */
    private fun getDuration(component: CourseComponent): String {
        val videoData = component.data as? VideoData
        videoData?.audioDuration?.let {
            return DateUtils.formatElapsedTime(it)
        }
        return ""
    }

    // Chapter headers are the pinned rows
    override fun isPinnedPosition(position: Int): Boolean{
        val itemCount: Int = this.getData().size
        // Negative positions are rejected, and only rows whose view type is TYPE_CHAPTER are
        // pinned.
        return position >= 0 && itemCount >= position && this.getItemViewType(position) == TYPE_CHAPTER
    }
}
