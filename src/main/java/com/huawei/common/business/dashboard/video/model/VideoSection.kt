/*
 * Wraps a course component as a section title row of type TYPE_SECTION; isFirstSection makes the
 * adapter hide the section divider.
 */
package com.huawei.common.business.dashboard.video.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.business.dashboard.video.VideoCategoryAdapter

class VideoSection(val component: CourseComponent?, val isFirstSection: Boolean) : MultiItemEntity {
    override fun getItemType(): Int {
        return VideoCategoryAdapter.TYPE_SECTION
    }
}
