/*
 * View contract for the program screen: program data, error or offline states, then the user's
 * enrollments.
 */
package com.ralmeren.mprogram.contract

import com.huawei.common.base.mvp.BaseContract
import com.ralmeren.mprogram.model.ClassEnrollment
import com.ralmeren.mprogram.model.ProgramDetailInfo

interface ProgramView : BaseContract.IView {
    fun refreshData(uiData: ProgramDetailInfo)
    fun showError()
    fun showOffline()
    fun updateEnrolledCourse(courseEnrollments: List<ClassEnrollment>)
}
