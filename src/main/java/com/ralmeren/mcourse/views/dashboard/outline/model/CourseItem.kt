package com.ralmeren.mcourse.views.dashboard.outline.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.base.model.course.CourseComponent

/**
 * Type 2; a tap opens unit detail by component id.
 */
class CourseItem(val courseComponent: CourseComponent?) : MultiItemEntity {

    override fun getItemType(): Int {
        return 2
    }
}
