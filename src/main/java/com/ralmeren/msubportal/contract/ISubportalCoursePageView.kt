/*
 * View contract for a subportal course page: callbacks for load start, page info, a loaded course
 * list, or a failure with its error.
 */
package com.ralmeren.msubportal.contract

import com.huawei.common.base.mvp.BaseContract
import com.ralmeren.msubportal.model.CoursesListsBean
import com.ralmeren.msubportal.model.SubportalTabPageBean

interface ISubportalCoursePageView : BaseContract.IView {
    fun loadCourseListFinish(coursesListsBeanList: MutableList<CoursesListsBean>)

    fun loadCourseListFail(e: Throwable)

    fun beginLoad()

    fun initPageInfo(subportalTabPageBean: SubportalTabPageBean?)
}
