/*
 * Video-outline vertical row that holds only a title. The fragment's click listener has no branch
 * for it, so taps do nothing.
 */
package com.ralmeren.mcourse.views.dashboard.outline.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.ralmeren.mcourse.views.dashboard.outline.adapter.CourseOutlineAdapter

data class VideoVertical(val title: String?) : MultiItemEntity {
    override fun getItemType(): Int {
        return CourseOutlineAdapter.TYPE_VIDEO_VERTICAL
    }
}
