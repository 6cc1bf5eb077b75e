/*
 * Wraps a course component as a video row. As a data class, its equality and hash follow the
 * wrapped component.
 */
package com.ralmeren.mcourse.views.dashboard.outline.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.base.model.course.CourseComponent
import com.ralmeren.mcourse.views.dashboard.outline.adapter.CourseOutlineAdapter

data class VideoItem(val courseComponent: CourseComponent?) : MultiItemEntity {
    override fun getItemType(): Int {
        return CourseOutlineAdapter.TYPE_VIDEO_ITEM
    }

}
