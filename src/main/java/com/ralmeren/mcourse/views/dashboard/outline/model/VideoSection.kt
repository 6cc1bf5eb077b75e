/*
 * Video-outline section row that holds only a title. It carries no component, so the fragment
 * ignores taps on it.
 */
package com.ralmeren.mcourse.views.dashboard.outline.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.ralmeren.mcourse.views.dashboard.outline.adapter.CourseOutlineAdapter

data class VideoSection(val title: String?) : MultiItemEntity {
    override fun getItemType(): Int {
        return CourseOutlineAdapter.TYPE_VIDEO_SECTION
    }
}
