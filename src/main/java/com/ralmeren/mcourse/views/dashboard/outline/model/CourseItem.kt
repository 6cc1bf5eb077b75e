/*
 * Wraps a course component as a plain row that cannot expand. A tap opens its unit detail by the
 * component's id.
 */
package com.ralmeren.mcourse.views.dashboard.outline.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.base.model.course.CourseComponent
import com.ralmeren.mcourse.views.dashboard.outline.adapter.CourseOutlineAdapter

class CourseItem(val courseComponent: CourseComponent?) : MultiItemEntity {

    override fun getItemType(): Int {
        return CourseOutlineAdapter.TYPE_COURSE_ITEM
    }
}
