/*
 * View contract for a course's run list, given the runs and the index to preselect.
 */
package com.ralmeren.mprogram.contract

import com.huawei.common.base.mvp.BaseContract
import com.ralmeren.mprogram.model.CourseRun

interface IProgramShowClassesView : BaseContract.IView {
    fun refreshData(classes: List<CourseRun>, classIndex: Int)
}
