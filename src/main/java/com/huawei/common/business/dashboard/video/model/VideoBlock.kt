/*
 * Wraps a course component as a video row; reporting TYPE_BLOCK makes the adapter use the video
 * block layout and binder.
 */
package com.huawei.common.business.dashboard.video.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.business.dashboard.video.VideoCategoryAdapter

class VideoBlock(val component: CourseComponent?) : MultiItemEntity {
    override fun getItemType(): Int {
       return VideoCategoryAdapter.TYPE_BLOCK
    }
}
