/*
 * Declares the callbacks a class dashboard screen implements, extending BaseContract.IView so
 * other code can push state into it. The callbacks cover loading the class detail (begin, success,
 * error or empty), the schedule calendar and each day's schedule, today's sign record, the survey
 * to-do count and the collect status. They also report how sign and collect actions turn out, each
 * with separate success and failure calls.
 */
package org.soltenex.mobile.view.business.spoc.clazz.contractor

import com.huawei.common.base.mvp.BaseContract
import com.ralmeren.model.data.course.ClassDetail
import org.soltenex.mobile.model.data.course.ScheduleCalendar
import org.soltenex.mobile.model.data.course.SignOneDayRecord

interface IClazzDashBoardView: BaseContract.IView {

    fun showEmptyCalendar()

    fun showEmptyClazzInfo()

    fun showClazzDetailError(throwable: Throwable)

    fun showClazzDetailBegin()

    fun showClazzSuccess(classDetail: ClassDetail)

    fun setClazzDashBoardName(clazzName:String?)

    /**
     * Replaces the whole calendar list and selects defaultPosition; the Int-only overload below
     * only moves the selection within the list already set.
     */
    fun setClazzCalendar(calendars:MutableList<ScheduleCalendar>,defaultPosition:Int)

    fun setClazzCalendar(selectPosition: Int)

    /**
     * The record is nullable, so implementations must handle a day with no sign record.
     */
    fun setTodaySignRecord(signOneDayRecord: SignOneDayRecord?)

    /**
     * The count is nullable, so implementations decide what an unknown count shows.
     */
    fun setSurveyTodoSize(todoSize: Int?)

    //set course collect status
    fun refreshCollectStatus(isCollect: Boolean)

    fun offline()

    fun addCollectSuccess()

    fun cancelCollectSuccess()

    fun addCollectFailed()

    /**
     * The request code is nullable and passed through as received.
     */
    fun onCourseOutlineCompleted(outlineRequestCode: Int?)

    fun cancelCollectFailed()

    /*******************************************************************************************
     *************************************** Sign Action*************************************
     ********************************************************************************************/
    fun beginSubmitSign()

    /**
     * The status is nullable and passed through as received.
     */
    fun updateSignStatus(signStatus:Int?)

    fun submitSignSuccess()

    fun submitSignFailed()

    /*******************************************************************************************
     *************************************** Survey Action*************************************
     ********************************************************************************************/
    fun updateSurveyStatus()

    /*******************************************************************************************
     *************************************** Schedule Action*************************************
     ********************************************************************************************/
    fun setClazzScheduleWithDay(schedules:MutableList<ClassDetail.Schedule>?)
}
