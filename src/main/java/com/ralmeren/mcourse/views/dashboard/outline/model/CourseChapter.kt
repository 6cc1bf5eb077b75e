/*
 * Wraps a course component as a top-level outline row that can expand. Level 0 marks it as the
 * outermost level, and the adapter inserts its sub-items beneath it when it is expanded.
 */
package com.ralmeren.mcourse.views.dashboard.outline.model

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.base.model.course.CourseComponent
import com.ralmeren.mcourse.views.dashboard.outline.adapter.CourseOutlineAdapter

class CourseChapter(val courseComponent: CourseComponent?) : AbstractExpandableItem<MultiItemEntity?>(), MultiItemEntity {
    override fun getItemType(): Int {
        return CourseOutlineAdapter.TYPE_COURSE_CHAPTER
    }

    override fun getLevel(): Int {
        return 0
    }
}
