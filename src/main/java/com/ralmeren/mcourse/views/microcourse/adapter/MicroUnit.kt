/*
 * Expandable header holding MicroItem children, always at level 0; as a data class, its equality
 * covers only courseComponent, not the inherited expanded state.
 */
package com.ralmeren.mcourse.views.microcourse.adapter

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.base.model.course.CourseComponent

data class MicroUnit(val courseComponent: CourseComponent?) : AbstractExpandableItem<MicroItem>(), MultiItemEntity {

    override fun getItemType(): Int {
        return MicroCourseDirAdapter.TYPE_MICRO_UNIT
    }



    override fun getLevel(): Int = 0
}
