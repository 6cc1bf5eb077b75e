/*
 * Contract for the sign-record screen: it receives the listed schedule days, then the summed sign
 * counts, possibly null.
 */
package org.soltenex.mobile.view.business.spoc.sign.contractor

import com.huawei.common.base.mvp.BaseContract
import org.soltenex.mobile.model.data.course.ScheduleCalendar
import org.soltenex.mobile.model.data.course.SignDetail

interface ISpocSignView : BaseContract.IView {
    fun setCalendars(calendars: List<ScheduleCalendar>)
    fun setSignDetail(signDetail: SignDetail?)
}
