/*
 * Wraps a course component as a directory entry whose level is 0 when first-level and 1 otherwise;
 * isCurrent is mutable so a rebind can recolor it.
 */
package com.ralmeren.mcourse.views.microcourse.adapter

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.base.model.course.CourseComponent

data class MicroItem(val courseComponent: CourseComponent?, val isFirstLevel: Boolean, var isCurrent: Boolean) :
    AbstractExpandableItem<String>(), MultiItemEntity {

    override fun getLevel(): Int {
        return if (isFirstLevel) 0 else 1
    }

    override fun getItemType(): Int {
        return MicroCourseDirAdapter.TYPE_MICRO_ITEM
    }

}
