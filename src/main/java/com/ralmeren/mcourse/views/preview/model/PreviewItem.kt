/*
 * Pairs a course component with the row type the preview adapter uses to pick a layout.
 */
package com.ralmeren.mcourse.views.preview.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.base.model.course.CourseComponent

class PreviewItem(val type: Int, val courseComponent: CourseComponent): MultiItemEntity{
    override fun getItemType(): Int {
        return type
    }

}
