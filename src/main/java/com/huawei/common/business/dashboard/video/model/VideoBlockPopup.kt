/*
 * Wraps a course component as a popup video row; TYPE_POPUP_BLOCK selects the popup layout and
 * convertPopupVideoBlockView in the adapter.
 */
package com.huawei.common.business.dashboard.video.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.business.dashboard.video.VideoCategoryAdapter

class VideoBlockPopup(val component: CourseComponent?) : MultiItemEntity {
    override fun getItemType(): Int {
        return VideoCategoryAdapter.TYPE_POPUP_BLOCK
    }
}
