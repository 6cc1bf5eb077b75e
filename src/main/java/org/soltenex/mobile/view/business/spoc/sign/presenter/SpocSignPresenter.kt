/*
 * Builds the sign-record view from one network request. The class id and schedule days come from
 * the bundle; records are then fetched, grouped by day and applied to each day's record. A day is
 * listed when it has records, or when its sign windows or its date have already passed. On-time,
 * late and absent counts are summed over every schedule day, listed or not. The view receives the
 * listed days first, then the totals.
 */
package org.soltenex.mobile.view.business.spoc.sign.presenter

import android.os.Bundle
import com.huawei.common.base.mvp.BaseRxPresenter
import com.ralmeren.utils.base.DateUtil
import org.soltenex.mobile.model.api.spoc.SpocApi
import org.soltenex.mobile.model.data.course.ScheduleCalendar
import org.soltenex.mobile.model.data.course.SignDetail
import org.soltenex.mobile.model.data.course.SignRowRecord
import org.soltenex.mobile.view.business.spoc.sign.contractor.ISpocSignView
import java.util.Date

class SpocSignPresenter : BaseRxPresenter<ISpocSignView>() {

    private var clazzId: String? = null
    private var signDetail: SignDetail? = null
    private var calendars: MutableList<ScheduleCalendar> = mutableListOf()
    /**
     * Days to show. It is cleared on each parse, and this same list instance is handed to the
     * view.
     */
    private var hasSignRecordCalendar: MutableList<ScheduleCalendar> = mutableListOf()

    private val spocApi by lazy { SpocApi.getInstance() }
    private val signRecords: MutableList<SignRowRecord> = mutableListOf()

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        // With a null bundle, clazzId stays null and calendars stays empty.
        bundle?.run {
            clazzId = getString("class_id")
            // The bundle must hold a list under spoc_calendars; a missing value makes this cast
            // throw.
            calendars = getSerializable("spoc_calendars") as MutableList<ScheduleCalendar>
        }
        requestSignRecords()
    }

    private fun requestSignRecords() {
        mView.showLoading()
        val subscribe = spocApi?.getSpocSignRecords(clazzId)
            ?.subscribe({
                signRecords.clear()
                if (it.isNotEmpty()) {
                    signRecords.addAll(it)
                }
                parseSignRecords()
            }, {
                mView.showError(it)
            }, {

            }, {
                // Runs when the subscription starts, so showLoading is called again after the call
                // at the start of this method.
                mView.showLoading()
            })
        addDisposableObserver(subscribe)
    }

    private fun parseSignRecords() {
        // Groups records by a local year-month-day string. A calendar day matches only when its
        // scheduleDate equals that string exactly.
        val recordsByDate: MutableMap<String, MutableList<SignRowRecord>> = mutableMapOf()
        signRecords.forEach {
            val date = DateUtil.formatDateToLocalYMD(DateUtil.formatEdxSignToDate(it.sign_time))
            if (recordsByDate.containsKey(date)) {
                recordsByDate[date]?.add(it)
            } else {
                recordsByDate[date] = mutableListOf(it)
            }
        }
        hasSignRecordCalendar.clear()
        // A fresh SignDetail is created for each parse, so totals start over with every response.
        signDetail = SignDetail()
        calendars.forEach {
            if (recordsByDate.containsKey(it.scheduleDate)) {
                // Each of the day's records goes through calcSignTimeInDuration; its return value
                // is not used.
                recordsByDate[it.scheduleDate]?.forEach { record ->
                    it.signOneDayRecord?.calcSignTimeInDuration(record)
                }
                hasSignRecordCalendar.add(it)
            } else {
                // Today, with a course but no record, is listed once any enabled session's end has
                // passed. The contains checks stop it being added twice, e.g. when both morning
                // and afternoon have ended.
                if (it.hasCourse && it.isToday) {
                    val now = DateUtil.formatCurrentLocal()
                    if (it.signOneDayRecord?.morningSignEnable == true) {
                        it.signOneDayRecord?.morningDuration?.end.let { morningEnd ->
                            if (now.after(DateUtil.formatEdxScheduleToDate(morningEnd)) && !hasSignRecordCalendar.contains(it)) {
                                hasSignRecordCalendar.add(it)
                            }
                        }
                    }
                    if (it.signOneDayRecord?.afterSignEnable == true) {
                        it.signOneDayRecord?.afterDuration?.end.let { afterEnd ->
                            if (now.after(DateUtil.formatEdxScheduleToDate(afterEnd)) && !hasSignRecordCalendar.contains(it)) {
                                hasSignRecordCalendar.add(it)
                            }
                        }
                    }
                    if (it.signOneDayRecord?.nightSignEnable == true) {
                        it.signOneDayRecord?.nightDuration?.end.let { nightEnd ->
                            if (now.after(DateUtil.formatEdxScheduleToDate(nightEnd)) && !hasSignRecordCalendar.contains(it)) {
                                hasSignRecordCalendar.add(it)
                            }
                        }
                    }
                } else if (DateUtil.formatLocalStringYMDToLocalDate(it.scheduleDate)
                        .before(Date())
                ) { //否则，只要日期小于现在 则直接添加
                    hasSignRecordCalendar.add(it)
                }
            }
            // 计算该日的签到状态
            it.signOneDayRecord?.calcSignAbsentBeforeCurrent()
            //总体排课表的签到状态
            signDetail?.onTimeCounts = signDetail?.onTimeCounts?.plus(
                (it.signOneDayRecord?.getNumberOfSignOnTime() ?: 0)
            ) ?: 0
            // Each sum adds the day's count to the running total and falls back to 0 when the
            // total is null. For example, on-time counts of 2 and 1 on two days give 3.
            signDetail?.laterCounts = signDetail?.laterCounts?.plus(
                (it.signOneDayRecord?.getNumberOfSignLate() ?: 0)
            ) ?: 0
            signDetail?.absentCounts = signDetail?.absentCounts?.plus(
                (it.signOneDayRecord?.getNumberOfSignAbsent() ?: 0)
            ) ?: 0
        }
        // Calendars are sent before the totals, so the fragment dismisses its wait dialog first.
        mView.setCalendars(hasSignRecordCalendar)
        mView.setSignDetail(signDetail)
    }
}
