package com.ralmeren.mcourse.views.dashboard.outline.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.base.model.course.CourseComponent

/**
 * Type 6; a tap opens unit detail, as for CourseItem.
 */
data class VideoItem(val courseComponent: CourseComponent?) : MultiItemEntity {
    override fun getItemType(): Int {
        return 6
    }

}
