/*
 * Wraps a course component as a section row that cannot expand. A tap opens the course vertical
 * using the component's block id.
 */
package com.ralmeren.mcourse.views.dashboard.outline.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.base.model.course.CourseComponent
import com.ralmeren.mcourse.views.dashboard.outline.adapter.CourseOutlineAdapter

class CourseSection(val courseComponent: CourseComponent?) : MultiItemEntity {
    override fun getItemType(): Int {
        return CourseOutlineAdapter.TYPE_COURSE_SECTION
    }

}
