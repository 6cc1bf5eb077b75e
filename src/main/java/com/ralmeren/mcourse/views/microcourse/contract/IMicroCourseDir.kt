/*
 * View contract for the course directory, through which the presenter hands the flat unit and item
 * list to the adapter. It asks for a unit to be expanded at an index and reports refresh and
 * enrollment results.
 */
package com.ralmeren.mcourse.views.microcourse.contract

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.mvp.BaseContract
import com.ralmeren.mcourse.views.microcourse.adapter.MicroUnit

interface IMicroCourseDir:BaseContract.IView{

    fun showCompleted()

    fun setMicroUnitAdapter(units: List<MultiItemEntity>)

    fun notifyAdapterRefreshCompleted()

    fun setUnitExpand(microUnit: MicroUnit?,index:Int)

    fun refreshComponents(components: MutableList<CourseComponent>)

    fun refreshAudioList(classId:String)

    fun enrollSuccess()

}
