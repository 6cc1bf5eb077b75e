/*
 * Drives a class dashboard screen. From the class id in the arguments it loads class details,
 * survey answers, collect state and the course outline, and pushes the results into
 * IClazzDashBoardView. Class details become a per-day schedule map and a sorted calendar. The
 * selected day's sign-in record is then filled from the server's sign rows for that day. Signing
 * in first fetches server time, checks it against the current sign window and posts a record, and
 * every subscription is registered through addDisposableObserver.
 */
package org.soltenex.mobile.view.business.spoc.clazz.presenter

import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import com.huawei.common.base.model.course.BlockType
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.mvp.BaseRxPresenter
import com.huawei.common.utils.EmptyHelper
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.utils.rxjava.CommonActionType
import com.huawei.common.utils.rxjava.CommonRxBus
import com.huawei.common.utils.rxjava.SimpleObserver
import com.ralmeren.base.BaseApplication
import com.ralmeren.model.api.common.CommonApi
import com.ralmeren.model.data.course.ClassDetail
import com.ralmeren.model.data.course.CourseStatus
import com.ralmeren.model.data.course.SurveyStatus
import com.ralmeren.utils.base.DateUtil
import com.ralmeren.utils.other.ComponentUtils

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction

import java.net.HttpURLConnection
import java.util.Calendar
import java.util.Date
import java.util.EnumSet

import org.soltenex.mobile.R
import org.soltenex.mobile.model.api.spoc.SpocApi
import org.soltenex.mobile.model.data.course.ScheduleCalendar
import org.soltenex.mobile.model.data.course.SignOneDayRecord
import org.soltenex.mobile.model.data.course.SignRowRecord
import org.soltenex.mobile.view.business.spoc.clazz.contractor.IClazzDashBoardView

import retrofit2.HttpException

/**
 * The fields below are shared by asynchronous callbacks. currentCalendar and
 * currentDaySignOneDayInfo are set by buildCalendar or changeCalendar, and they must be set before
 * sign rows are parsed or a sign-in is submitted, otherwise those steps do nothing.
 */
class ClazzDashBoardPresenter : BaseRxPresenter<IClazzDashBoardView>() {

    /**
     *  获取api
     */
    val mContext: Application = BaseApplication.getApplication()
    private val commonApi by lazy { CommonApi.getInstance() }
    internal val spocApi by lazy { SpocApi.getInstance() }

    /**
     * 班级详细信息
     */
    private var classDetail: ClassDetail? = null
    /**
     * Read-only access to the last class detail that was not offline; it stays null until such a
     * detail arrives.
     */
    val clazzDetail: ClassDetail?
        get() = classDetail

    /**
     * 课程的一些解析状态
     */
    var courseOutlineCompleted = false       // 课程大纲解析是否完成
    /**
     * Request code stored by retryGetCourseOutLine and handed back to the view when the outline
     * attempt ends; it is null if no retry was made.
     */
    private var outlineRequestCode: Int? = null
    var clazzId: String? = null
    var clazzName: String? = null
    private var courseComponent: CourseComponent? = null

    /**
     * 针对于日历的相关变量
     */
    private val mSchedulesWithDay = mutableMapOf<String, MutableList<ClassDetail.Schedule>>()
    /**
     * Built from mSchedulesWithDay, which maps a local year-month-day string to that day's
     * schedules, with gap days mapped to empty lists; holds one calendar per key, sorted by
     * scheduleDate.
     */
    private val calendars = mutableListOf<ScheduleCalendar>()
    /**
     * Only replaced when the server returns a non-empty list, so an empty response keeps the
     * previous answers.
     */
    private val answeredSurveys = mutableListOf<SurveyStatus>()  // 评估数据

    /**
     * 针对于今日打卡的相关变量
     */
    private var todaySignRowRecords = mutableListOf<SignRowRecord>()    // 后台返回的今日打卡记录
    /**
     * When null, requestCurrentDaySignRecord falls back to the device's current date.
     */
    private var currentCalendar: ScheduleCalendar? = null   // 当前选中的日历
    private var currentDaySignOneDayInfo: SignOneDayRecord? = null  // 当前日历的签到情况

    /**
     * Starts three independent requests that may finish in any order; the bus is observed even
     * when arguments is null.
     */
    override fun initData(arguments: Bundle?) {
        arguments?.run {
            clazzId = getString("class_id")
            clazzName = getString("class_name")
            if (TextUtils.isEmpty(clazzId)) {
                mView.showEmptyClazzInfo()
            } else {
                mView.setClazzDashBoardName(clazzName)
                requestSurveyStatus(false)
                requestClazzDetail(false)
                requestCollectStates(clazzId)
            }
        }
        observeRXBus()
    }

    private fun observeRXBus() {
        // On a survey submission event, survey answers are fetched again with refreshAdapter true
        // so the view redraws the survey markers.
        addDisposableObserver(CommonRxBus.getInstance().toObserverable().subscribe {
            // 收到该事件后刷新问卷状态
            if (it.code == CommonActionType.RXBUS_EVENT_SURVEY_SUBMISSON_SUCCESS) {
                requestSurveyStatus(true)
            }
        })
    }

    fun doSignClick() {
        // Nothing happens until a calendar day is selected, because the sign record comes from the
        // selected ScheduleCalendar.
        if (currentDaySignOneDayInfo == null) {
            return
        }
        // Called before currentStatus is read below, so the branch uses the status for the moment
        // of the click.
        currentDaySignOneDayInfo?.currentDurationStatus()
        currentDaySignOneDayInfo?.run {
            // 2：可签到，1：未开始，3/4：已签到，5：已结束
            when (currentStatus) {
                SignOneDayRecord.statusWaitFor -> {
                    // Only this status leads to a network call; every other status just shows a
                    // toast.
                    submitSignRecord()
                }
                SignOneDayRecord.statusNotInTime -> ToastUtils.toastShort(
                        mContext,
                        mContext.resources.getString(R.string.spoc_clazz_sign_no_start_tip)
                )
                SignOneDayRecord.statusSignOnTime, SignOneDayRecord.statusSignLater -> ToastUtils.toastShort(
                        mContext, mContext.resources.getString(R.string.spoc_clazz_signed)
                )
                SignOneDayRecord.statusSignAbsent -> ToastUtils.toastShort(
                        mContext, mContext.resources.getString(R.string.spoc_clazz_sign_end_tip)
                )
                else -> {
                    // Unrecognised statuses are also shown as ended, and the view is told the
                    // status so it can update its sign button.
                    ToastUtils.toastShort(
                            mContext, mContext.resources.getString(R.string.spoc_clazz_sign_end_tip)
                    )
                    mView.updateSignStatus(currentDaySignOneDayInfo?.currentStatus)
                }
            }
        }
    }

    fun onRefresh() {
        requestSurveyStatus(false)
        // Passing true skips showClazzDetailBegin, so a pull-to-refresh does not show the
        // first-load indicator again.
        requestClazzDetail(true)
    }

    /**
     *  更改日历的选中情况
     */
    fun changeCalendar(scheduleCalendar: ScheduleCalendar?, position: Int) {
        if (scheduleCalendar == null) {
            return
        }
        // Days that exist only to fill gaps between scheduled days carry no course and cannot be
        // selected.
        if (!scheduleCalendar.hasCourse) {
            ToastUtils.toastShort(mContext, mContext.getString(R.string.spoc_clazz_calendar_empty))
            return
        }
        // Switching days reloads that day's sign rows, because todaySignRowRecords only ever holds
        // the rows for one date.
        if (mSchedulesWithDay.containsKey(scheduleCalendar.scheduleDate)) {
            currentCalendar = scheduleCalendar
            currentDaySignOneDayInfo = currentCalendar?.signOneDayRecord
            requestCurrentDaySignRecord()
            mView.setClazzScheduleWithDay(mSchedulesWithDay[scheduleCalendar.scheduleDate])
            mView.setClazzCalendar(position)
        }
    }

    fun getCalendars(): MutableList<ScheduleCalendar> {
        return calendars
    }

    /**
     * 请求失败的重新拉取课程大纲信息
     */
    fun retryGetCourseOutLine(requestCode: Int) {
        // Saved so that onLoadCourseOutlineCompleted can return it to the view and the caller can
        // tell which request triggered the reload.
        outlineRequestCode = requestCode
        getOutlineWithCompletion(true)
    }

    private fun onLoadCourseOutlineCompleted(isSuccess: Boolean) {
        // Both the success and error paths of getOutlineWithCompletion reach this method, so this
        // flag means the attempt has finished, not that it succeeded.
        courseOutlineCompleted = true
        mView.onCourseOutlineCompleted(outlineRequestCode)
    }

    /**
     *  请求班级信息
     */
    private fun requestClazzDetail(isRefresh: Boolean) {
        if (TextUtils.isEmpty(clazzId)) {
            mView.showEmptyClazzInfo()
            return
        }
        // The four lambdas are onNext, onError, onComplete and onSubscribe; the last one shows the
        // loading state before any data arrives.
        val disposable = spocApi?.getCourseInfo(clazzId)?.subscribe({ classInfo ->
            if (CourseStatus.OFFLINE.contains(classInfo.course_status)) {
                mView.offline()
            } else {
                // An offline course never reaches this line, so classDetail keeps its previous
                // value and no calendar is built.
                classDetail = classInfo
                classDetail?.run {
                    // Order matters: survey matching needs classDetail, parseSchedule sets
                    // currentCalendar through buildCalendar, the sign-record request reads that
                    // calendar's date, and the outline is loaded last.
                    parseScheduleSurveyStatus()
                    parseSchedule(spoc_policy.schedules)
                    requestCurrentDaySignRecord()
                    getOutlineWithCompletion(true)
                }
                mView.showClazzSuccess(classInfo)
            }
        }, {
            mView.showClazzDetailError(it)
        }, {}, {
            if (!isRefresh) {
                mView.showClazzDetailBegin()
            }
        })
        addDisposableObserver(disposable)
    }

    /**
     * 请求问卷调研的完成情况
     */
    private fun requestSurveyStatus(refreshAdapter: Boolean) {
        if (TextUtils.isEmpty(clazzId)) {
            return
        }
        val disposable = spocApi?.getClazzScheduleAllSurvey(clazzId)?.subscribe(
                {
                    // A null or empty result leaves answeredSurveys and the schedule markers
                    // unchanged.
                    if (it != null && it.isNotEmpty()) {
                        answeredSurveys.clear()
                        answeredSurveys.addAll(it)
                        // This runs here and again after class details load, so survey markers are
                        // applied whichever response arrives last.
                        parseScheduleSurveyStatus()
                        if (refreshAdapter) {
                            mView.updateSurveyStatus()
                        }
                    }
                }, {
            Log.i("requestSurveyStatus", "error: $it")
        })
        addDisposableObserver(disposable)
    }

    /**
     *  请求当天的签到情况
     */
    private fun requestCurrentDaySignRecord() {
        val calendar = Calendar.getInstance()
        var today = calendar.time
        // Uses the selected calendar day instead of today, which lets past or future days show
        // their own sign rows.
        if (currentCalendar != null) {
            today = DateUtil.formatLocalStringYMDToLocalDate(currentCalendar?.scheduleDate)
        }
        val disposable = spocApi?.getSpocTodaySign(clazzId, today)?.subscribe({
            // Cleared before adding, so an empty response wipes the rows of the previously
            // selected day before parseSignTime runs.
            todaySignRowRecords.clear()
            if (it.isNotEmpty()) {
                todaySignRowRecords.addAll(it)
            }
            parseSignTime()
        }, {
            Log.i("test", it.toString())
        })
        addDisposableObserver(disposable)
    }

    /**
     *  创建当天打卡记录
     */
    private fun submitSignRecord() {
        // Server time is requested first so the sign-in window check does not depend on the device
        // clock.
        val disposable = spocApi?.getSpocSignSystemTime()?.
                subscribe({
            val mySignTime = DateUtil.formatEdxSignToDate(it.time)
            // If the server time falls outside the current sign window, nothing is posted and the
            // user is told that the time check failed.
            if (currentDaySignOneDayInfo?.assetTimeInCurrentDuration(mySignTime) == true) {
                val record = SignRowRecord().apply {
                    event_key = clazzId
                    start_window = currentDaySignOneDayInfo?.currentStartWindow
                    status = currentDaySignOneDayInfo?.assetCurrentSignStatus(mySignTime)
                    // The raw server time string is sent, while the parsed Date is used only for
                    // the window and status checks above.
                    sign_time = it.time
                }
                addDisposableObserver(spocApi.postSpocSignRecords(record)
                        ?.subscribe({
                    mView.submitSignSuccess()
                    // Reloads the day's rows so the record's status reflects the sign-in that was
                    // just accepted.
                    requestCurrentDaySignRecord()
                    Log.i("test", it.toString())
                }, {
                    Log.i("error ", "postSpocSignRecords : $it")
                    // An HTTP 400 response is shown with the already-signed message, and any other
                    // error with the generic failure message.
                    if (it is HttpException && it.code() == HttpURLConnection.HTTP_BAD_REQUEST) {
                        ToastUtils.toastShort(
                                mContext, mContext.resources
                                .getString(R.string.spoc_clazz_signed)
                        )
                    } else {
                        ToastUtils.toastShort(
                                mContext, mContext.resources
                                .getString(R.string.spoc_clazz_sign_failed_tip)
                        )
                    }
                    mView.submitSignFailed()
                }))
            } else {
                ToastUtils.toastShort(
                        mContext, mContext.resources
                        .getString(R.string.spoc_clazz_sys_time_failed)
                )
                mView.submitSignFailed()
            }
        }, {
            Log.i("error ", "spocSignSystemTime : $it")
            ToastUtils.toastShort(
                    mContext, mContext.resources.getString(R.string.spoc_clazz_sign_failed_tip)
            )
            mView.submitSignFailed()
        }, {}, {
            // Runs on subscription, before the server time request completes, so the view can show
            // progress.
            mView.beginSubmitSign()
        })
        addDisposableObserver(disposable)
    }

    /**
     *  解析日历和课程
     */
    private fun parseSchedule(schedules: List<ClassDetail.Schedule>) {
        val schedulesWithDay = mutableMapOf<String, MutableList<ClassDetail.Schedule>>()
        var firstDay: Date? = null
        var lastDay: Date? = null

        // Groups schedules by the local day of their start time and tracks the earliest and latest
        // start seen.
        schedules.forEach {
            val startTime = DateUtil.formatEdxScheduleToDate(it.start_time)
            if (firstDay == null) firstDay = startTime
            if (lastDay == null) lastDay = startTime
            if (startTime.before(firstDay)) {
                firstDay = startTime
            }
            if (startTime.after(lastDay)) {
                lastDay = startTime
            }
            val day = DateUtil.formatDateToLocalYMD(startTime)
            if (schedulesWithDay.containsKey(day)) {
                schedulesWithDay[day]?.add(it)
            } else {
                schedulesWithDay[day] = arrayListOf(it)
            }
        }

        if (!(firstDay == null || lastDay == null)) {
            // 补齐需要显示在日历的时间跨度
            val calendar = Calendar.getInstance()
            calendar.time = firstDay
            val startDateLong = calendar.timeInMillis
            calendar.time = lastDay
            // Whole days between the first and last start, plus one. For example, day 1 at 09:00
            // and day 3 at 18:00 gives 57 hours, 57 / 24 = 2, and 2 + 1 = 3 days.
            val dayDuring = ((calendar.timeInMillis - startDateLong) / (1000L * 60 * 60 * 24)) + 1
            calendar.time = firstDay
            // Fills every day in the span that has no schedule with an empty list, so the calendar
            // shows consecutive days.
            for (index in 1..dayDuring) {
                val key = DateUtil.formatDateToLocalYMD(calendar.time)
                calendar.add(Calendar.DATE, 1)
                if (!schedulesWithDay.containsKey(key)) {
                    schedulesWithDay[key] = mutableListOf()
                }
            }
        }

        // With no schedules the previous map and calendars are kept and only the empty state is
        // shown.
        if (schedulesWithDay.isNotEmpty()) {
            mSchedulesWithDay.clear()
            mSchedulesWithDay.putAll(schedulesWithDay)
            buildCalendar()
        } else {
            mView.showEmptyCalendar()
        }
    }

    /**
     * 建立日历
     */
    private fun buildCalendar() {
        // Only called when mSchedulesWithDay is non-empty, so the calendars[0] access further down
        // always finds an entry.
        calendars.clear()
        mSchedulesWithDay.keys.forEach {
            val scheduleCalendar = ScheduleCalendar(it)
            // Gap days get hasCourse false, which changeCalendar uses to reject selecting them.
            scheduleCalendar.hasCourse = mSchedulesWithDay[it]?.isNotEmpty() ?: false
            scheduleCalendar.generaSignRecordWithSchedule(mSchedulesWithDay[it])
            calendars.add(scheduleCalendar)
            // 增加排序功能
            val dayCourses = mSchedulesWithDay[it]
            if (dayCourses?.size ?: 0 > 1) {
                // Sorts the day's schedule list in place, so the same list object passed to
                // setClazzScheduleWithDay is shown in start-time order.
                dayCourses?.sortBy { course -> course.start_time }
            }
        }
        if (calendars.size > 1) {
            // Sorted by the scheduleDate string, and the day list shown in the view follows that
            // order.
            calendars.sortBy { course -> course.scheduleDate }
        }
        var scheduleDate = ""
        var position = 0
        // Today's entry is selected if one exists; otherwise position stays 0 and the first day is
        // selected.
        calendars.firstOrNull { it.isToday }?.run {
            scheduleDate = this.scheduleDate
            position = calendars.indexOf(this)
        }
        mView.setClazzCalendar(calendars, position)
        // A non-empty scheduleDate means a calendar for today was found above.
        if (scheduleDate.isNotEmpty()) {
            currentCalendar = calendars[position]
            currentDaySignOneDayInfo = currentCalendar?.signOneDayRecord
            mView.setClazzScheduleWithDay(mSchedulesWithDay[scheduleDate])
        } else {
            currentCalendar = calendars[0]
            currentDaySignOneDayInfo = currentCalendar?.signOneDayRecord
            mView.setClazzScheduleWithDay(mSchedulesWithDay[calendars[0].scheduleDate])
        }

    }

    /**
     *  解析问卷调研
     */
    private fun parseScheduleSurveyStatus() {
        // Each schedule takes the answered survey whose item_key equals its uuid. Statuses set
        // earlier are never cleared here, so a schedule keeps its old status when no new answer
        // matches.
        classDetail?.spoc_policy?.schedules?.forEach { schedule ->
            answeredSurveys.forEach {
                if (schedule.uuid == it.item_key) {
                    schedule.surveyStatus = it
                }
            }
        }

        classDetail?.spoc_policy?.schedules?.run {
            // Counts schedules that still have no matched survey, which the view shows as the
            // to-do survey count.
            mView.setSurveyTodoSize(count { it.surveyStatus == null })
        }
    }

    /**
     * 重新解析一下签到记录
     */
    private fun parseSignTime() {
        currentDaySignOneDayInfo?.run {
            // Each server row is merged into the selected day's record through
            // calcSignTimeInDuration; if no day is selected, nothing is parsed or shown.
            if (todaySignRowRecords.isNotEmpty()) {
                todaySignRowRecords.forEach {
                    calcSignTimeInDuration(it)
                }
            }
            // Runs even when there are no rows, so windows that have already passed without a
            // sign-in can still be marked absent.
            calcSignAbsentBeforeCurrent()
            mView.setTodaySignRecord(this)
        }
    }

    private fun getOutlineWithCompletion(isUseOutlineCache: Boolean) {
        if (EmptyHelper.isEmpty(clazzId)) {
            return
        }
        // zip emits only after both the outline and the completed block ids arrive; an error from
        // either one goes to onError.
        Observable.zip(spocApi?.getCourseOutline(clazzId, isUseOutlineCache),
                spocApi?.getCompletedBlocks(clazzId),
                BiFunction<CourseComponent, List<String>, CourseComponent> { t1, t2 ->
                    if (EmptyHelper.isNotEmpty(t2)) {
                        // Progress is only calculated when some blocks are completed; otherwise
                        // the outline is passed on as it is.
                        ComponentUtils.calculateProgress(t1, t2)
                    }
                    t1
                })
                .subscribe(object : SimpleObserver<CourseComponent>() {
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        // The disposable is only available in onSubscribe, so it is registered
                        // here instead of being taken from subscribe's return value.
                        addDisposableObserver(d)
                    }

                    override fun onNext(t: CourseComponent) {
                        super.onNext(t)
                        courseComponent = t
                        onLoadCourseOutlineCompleted(true)
                    }

                    override fun onError(e: Throwable) {
                        onLoadCourseOutlineCompleted(false)
                    }
                })
    }

    fun getFirstCourseComponent(blockId: String?): String? {
        val components = mutableListOf<CourseComponent>()
        // Returns the id of the first leaf of any block type under the given module. The result is
        // null if the outline has not loaded or the module is not found.
        courseComponent?.findByModuleId(blockId)?.fetchAllLeafComponents(components, EnumSet.allOf(BlockType::class.java))
        return components.getOrNull(0)?.id
    }

    /**
     * collect is the current state: true cancels the existing collect, and false adds one.
     */
    fun toggleCollect(collect: Boolean) {
        if (collect) {
            doCancelCollect()
        } else {
            doAddCollect()
        }
    }

    private fun doAddCollect() {
        if (EmptyHelper.isEmptyOrNull(clazzId)) {
            return
        }
        val disposable = commonApi?.addCollect(clazzId, "course")
                ?.subscribe({
                    // A response counts as success only if it is non-null and reports isActive.
                    if (it != null && it.isActive) {
                        mView.addCollectSuccess()
                    } else {
                        mView.addCollectFailed()
                    }
                }, {
                    mView.addCollectFailed()
                })
        addDisposableObserver(disposable)
    }

    private fun doCancelCollect() {
        if (EmptyHelper.isEmptyOrNull(clazzId)) {
            return
        }
        val disposable = commonApi?.cancelCollect(
                clazzId,
                "course"
        )?.subscribe({
            // Any non-empty response counts as a successful cancel.
            if (EmptyHelper.isNotEmptyOrNotNull(it)) {
                mView.cancelCollectSuccess()
            } else {
                mView.cancelCollectFailed()
            }
        }, {
            mView.cancelCollectFailed()
        })
        addDisposableObserver(disposable)
    }

    private fun requestCollectStates(id: String?) {
        if (id != null) {
            val disposable = commonApi.getCollectStates(id, "course")
                    ?.subscribe({
                        // On error the view is shown as not collected.
                        mView.refreshCollectStatus(it != null && it.isActive)
                    }, {
                        mView.refreshCollectStatus(false)
                    })
            addDisposableObserver(disposable)
        }
    }
}
