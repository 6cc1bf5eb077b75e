/*
 * Wraps a course component as an expandable chapter header. TYPE_CHAPTER makes it a pinned row,
 * its expansion state picks the arrow icon, and level 0 places it at the top of the hierarchy.
 */
package com.huawei.common.business.dashboard.video.model

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.business.dashboard.video.VideoCategoryAdapter

class VideoChapter(val component: CourseComponent?) : AbstractExpandableItem<MultiItemEntity>(), MultiItemEntity {
    override fun getItemType(): Int {
        return VideoCategoryAdapter.TYPE_CHAPTER
    }

    override fun getLevel(): Int {
        return 0
    }
}
