/*
 * Builds one day's sign-in record with three slots (morning, afternoon, night), each holding a
 * time window, an enable flag, a sign time and a status code. calcSignInfoWithOnDaySchedules sorts
 * a day's schedules into slots by local start hour and merges each slot's schedules into one
 * window; a slot is enabled only if it got a window. Sign rows are then applied with
 * calcSignTimeInDuration, and only after that can calcSignAbsentBeforeCurrent mark slots as
 * absent, because it treats an empty sign time as not signed. currentDurationStatus picks the
 * active slot and caches it in currentDuration, currentStartWindow and currentStatus, which
 * assetTimeInCurrentDuration and assetCurrentSignStatus read. Every window opens thirty minutes
 * before its start and closes at its end, both ends inclusive.
 */
package org.soltenex.mobile.model.data.course

import android.text.TextUtils
import android.util.Log
import com.ralmeren.model.data.course.ClassDetail
import com.ralmeren.utils.base.DateUtil
import java.io.Serializable
import java.util.Calendar
import java.util.Date

/**
 * 每天的
 */
class SignOneDayRecord:Serializable {

    /**
     * The Int status codes are local values kept in the slot status fields, while the
     * STATUS_SERVER_ strings are what SignRowRecord.status is compared against.
     */
    companion object{

        /**
         * json数据字段对应：可签到
         */
        const val Enable =true
        const val Disable = false

        /**
         * 签到状态
         * 未签（发起认领选课）
         */
        const val statusDisable = 0
        /**
         * 签到状态
         * 未到签到时间
         */
        const val statusNotInTime = 1
        /**
         * 签到状态
         * 待签（认领选课后，签到未开始）
         */
        const val statusWaitFor = 2
        /**
         * 签到状态
         * 按时签到（认领选课后，签到中）
         */
        const val statusSignOnTime = 3
        /**
         * 签到状态
         * 签到缺席
         * （签到已结束，状态若是签到中调整为接口返回状态；
         * 状态为“未签、待签”算缺席）
         */
        const val statusSignAbsent = 5
        /**
         * 签到状态
         * 迟到签到（认领选课后，签到中）
         */
        const val statusSignLater = 4


        /**
         * formatStatus turns these into local codes, and assetCurrentSignStatus returns them.
         */
        private const val STATUS_SERVER_ONTIME = "on_time"
        private const val STATUS_SERVER_LATER = "late"
        private const val STATUS_SERVER_ABSENT = "absent"

        /**
         * currentDurationStatus stores one of these in currentStartWindow to name the slot it
         * chose.
         */
        private const val START_WINDOW_MORNING = "morning"
        private const val START_WINDOW_AFTERNOON = "afternoon"
        private const val START_WINDOW_EVENING = "evening"

        /**
         * 30 * 60 * 1000 = 1,800,000 ms, the amount by which every window's opening is moved
         * earlier than its start.
         */
        private const val HALF_HOUR_MS = 30 * 60 * 1000
        /**
         * The slot ranges are half-open, so [0,12) is morning, [12,18) is afternoon and [18,24) is
         * night; hour 12 counts as afternoon and hour 18 as night.
         */
        private const val HOUR_OO = 0
        private const val HOUR_12 = 12
        private const val HOUR_18 = 18
        private const val HOUR_24 = 24

        /**
         * Returns a new record even for a null or empty list, and in that case every slot stays
         * disabled with no window.
         */
        fun calcSignInfoWithOnDaySchedules(
            scheduleOnDay: List<ClassDetail.Schedule>?
        ):SignOneDayRecord{
            return SignOneDayRecord().apply {
                if (!scheduleOnDay.isNullOrEmpty()){
                    for (schedule in scheduleOnDay){
                        // An empty hour string falls back to "0", which puts the schedule in the
                        // morning slot. For example, a start at local hour 13 is merged into
                        // afterDuration.
                        var hourOfDay = DateUtil.formatEdxScheduleUTCStringToLocalHH(schedule.start_time)
                        if (TextUtils.isEmpty(hourOfDay))
                            hourOfDay = "0"
                        // An hour outside 0..23 matches no slot, so that schedule is dropped.
                        if (scheduleInMorning(hourOfDay)){
                            morningDuration = scheduleSignTime(morningDuration, schedule)
                        }else if (scheduleInAfter(hourOfDay)){
                            afterDuration = scheduleSignTime(afterDuration, schedule)
                        }else if (scheduleInNight(hourOfDay)){
                            nightDuration = scheduleSignTime(nightDuration, schedule)
                        }
                    }
                    // Flags are set after the loop, so a slot is enabled exactly when at least one
                    // schedule landed in it.
                    if (morningDuration != null){
                        morningSignEnable = Enable
                    }
                    if (afterDuration != null){
                        afterSignEnable= Enable
                    }
                    if (nightDuration != null){
                        nightSignEnable = Enable
                    }
                }
            }
        }

        /**
         * Folds a schedule into a slot's window and always returns a new Duration. If the schedule
         * starts earlier, it takes the schedule's start, and also its end if that is later.
         * Otherwise, if it ends later, it takes the schedule's end. Otherwise the slot's window is
         * kept. With no window yet, the schedule's own start and end are returned.
         */
        private fun scheduleSignTime(
            sourceDuration: Duration?,
            schedule: ClassDetail.Schedule
        ):Duration {
            // Example: window 09:00–10:00 with schedule 08:30–09:30 gives 08:30–10:00, and with
            // 09:30–11:00 it gives 09:00–11:00. Gaps are not kept, so 08:00–09:00 and 10:00–11:00
            // merge into 08:00–11:00.
            if (sourceDuration != null){
                val startDate = DateUtil.formatEdxScheduleToDate(schedule.start_time)
                val sourceStartDate = DateUtil.formatEdxScheduleToDate(sourceDuration.start)
                if (startDate.before(sourceStartDate)){
                    return Duration(
                        schedule.start_time,
                        if (DateUtil.formatEdxScheduleToDate(schedule.end_time).after(DateUtil.formatEdxScheduleToDate(sourceDuration.end)))
                            schedule.end_time else sourceDuration.end
                    )
                }
                val endDate = DateUtil.formatEdxScheduleToDate(schedule.end_time)
                val sourceEndDate = DateUtil.formatEdxScheduleToDate(sourceDuration.end)
                if (endDate.after(sourceEndDate)){
                    return Duration(
                        sourceDuration.start,
                        schedule.end_time
                    )
                }
                return Duration(
                    sourceDuration.start,
                    sourceDuration.end
                )
            }
            return Duration(
                schedule.start_time,
                schedule.end_time
            )
        }

        /**
         * A string that is not a number makes toInt throw NumberFormatException.
         */
        private fun scheduleInMorning(dayOfHour:String):Boolean{
            return dayOfHour.toInt() >=HOUR_OO && dayOfHour.toInt() < HOUR_12
        }
        private fun scheduleInAfter(dayOfHour:String):Boolean{
            return dayOfHour.toInt() >=HOUR_12 && dayOfHour.toInt() < HOUR_18
        }
        private fun scheduleInNight(dayOfHour:String):Boolean{
            return dayOfHour.toInt() >= HOUR_18 && dayOfHour.toInt() < HOUR_24
        }
    }

    /**
     * 上午 --> 签到开关
     */
    var morningSignEnable = false
    /**
     * The sign time is filled by calcSignTimeInDuration as a formatted local time string, and the
     * status stays null until that method or calcSignAbsentBeforeCurrent sets it.
     */
    var morningSignTime :String ?= null
    var morningSignStatus : Int?=null
    /**
     * 下午
     */
    var afterSignEnable = false
    var afterSignTime :String ?= null
    var afterSignStatus : Int?=null
    /**
     * 晚上
     */
    var nightSignEnable = false
    var nightSignTime :String ?= null
    var nightSignStatus : Int?=null

    /**
     * It keeps the raw schedule time strings, which are parsed again each time a window is
     * checked.
     */
    class Duration(
        var start:String,
        var end: String
    ):Serializable

    /**
     * 当天签到时间段
     */
    var morningDuration : Duration ?= null
    var afterDuration : Duration?= null
    var nightDuration : Duration?= null
    /**
     * 当前签到时间段
     */
    var currentStatus :Int?=null
    var currentDuration :Duration?= null
    var currentStartWindow :String?=null
    /**
     * First it checks the windows in the order morning, afternoon, night, so the earlier slot wins
     * when windows overlap. Example: at 13:40 with morning 08:00–14:00 and afternoon 14:00–16:00,
     * both contain 13:40 (the afternoon opens at 13:30), and morning is chosen. If no window holds
     * now, it picks the slot for the device's current hour, even when that slot has no window.
     */
    fun currentDurationStatus():Int?{
        val calendar = Calendar.getInstance()
        val hourOfDay = calendar.get(Calendar.HOUR_OF_DAY)
        if (currentInDuration(morningDuration)){
            currentDuration = morningDuration
            currentStartWindow = START_WINDOW_MORNING
            currentStatus = getSignStatus(morningDuration, morningSignStatus, morningSignEnable)
            return currentStatus
        }
        if (currentInDuration(afterDuration)){
            currentDuration = afterDuration
            currentStartWindow = START_WINDOW_AFTERNOON
            currentStatus = getSignStatus(afterDuration, afterSignStatus, afterSignEnable)
            return currentStatus
        }
        if (currentInDuration(nightDuration)){
            currentDuration = nightDuration
            currentStartWindow = START_WINDOW_EVENING
            currentStatus = getSignStatus(nightDuration, nightSignStatus, nightSignEnable)
            return currentStatus
        }

        // Calendar.HOUR_OF_DAY is in 0..23, so one of these three hour checks matches.
        if (scheduleInMorning(hourOfDay.toString())){
            currentDuration = morningDuration
            currentStartWindow = START_WINDOW_MORNING
            currentStatus = getSignStatus(morningDuration, morningSignStatus, morningSignEnable)
            return currentStatus
        }
        if (scheduleInAfter(hourOfDay.toString())){
            currentDuration = afterDuration
            currentStartWindow = START_WINDOW_AFTERNOON
            currentStatus = getSignStatus(afterDuration, afterSignStatus, afterSignEnable)
            return currentStatus
        }
        if (scheduleInNight(hourOfDay.toString())){
            currentDuration = nightDuration
            currentStartWindow = START_WINDOW_EVENING
            currentStatus = getSignStatus(nightDuration, nightSignStatus, nightSignEnable)
            return currentStatus
        }
        currentStatus = 0
        return currentStatus
    }
    private fun currentInDuration(duration : Duration?):Boolean{
        val now = DateUtil.formatCurrentLocal()
        return assetTimeInDuration(now, duration)
    }
    /**
     * Both ends are inclusive. For the window 09:00–10:00, the times 08:30 and 10:00 are inside,
     * and 08:29 is not.
     */
    private fun assetTimeInDuration(asset: Date, duration: Duration?):Boolean{
        if (duration == null)
            return false
        val startDate = DateUtil.formatEdxScheduleToDate(duration?.start)
        val endDate = DateUtil.formatEdxScheduleToDate(duration?.end)
        if (startDate.time - HALF_HOUR_MS <= asset.time && asset.time <= endDate.time){
            return true
        }
        return false
    }
    /**
     * Returns false when currentDurationStatus has not run yet or chose a slot with no window.
     */
    fun assetTimeInCurrentDuration(asset: Date):Boolean{
        if (currentDuration == null)
            return false
        val startDate = DateUtil.formatEdxScheduleToDate(currentDuration?.start)
        val endDate = DateUtil.formatEdxScheduleToDate(currentDuration?.end)
        if (startDate.time - HALF_HOUR_MS <= asset.time && asset.time <= endDate.time){
            return true
        }
        return false
    }
    /**
     * Example for 09:00–10:00: 08:45 gives on_time, 09:00 exactly gives on_time, 09:00:01 gives
     * late, and 10:05 or no current window gives absent.
     */
    fun assetCurrentSignStatus(asset: Date):String{
        if (currentDuration == null)
            return STATUS_SERVER_ABSENT
        val startDate = DateUtil.formatEdxScheduleToDate(currentDuration?.start)
        val endDate = DateUtil.formatEdxScheduleToDate(currentDuration?.end)
        if (startDate.time - HALF_HOUR_MS <= asset.time && asset.time <= startDate.time){
            return STATUS_SERVER_ONTIME
        }
        if (startDate.time < asset.time && asset.time <= endDate.time){
            return STATUS_SERVER_LATER
        }
        return STATUS_SERVER_ABSENT
    }


    /**
     * The result is 0 to 3, one for each enabled slot.
     */
    fun getNumberOfSign():Int{
        var number = 0
        if (morningSignEnable)
            number++
        if (afterSignEnable)
            number++
        if (nightSignEnable)
            number++
        return number
    }
    /**
     * Only enabled slots count, so a status on a disabled slot is ignored.
     */
    fun getNumberOfSignOnTime():Int{
        var number = 0
        if (morningSignEnable && morningSignStatus == statusSignOnTime)
            number++
        if (afterSignEnable && afterSignStatus == statusSignOnTime)
            number++
        if (nightSignEnable&& nightSignStatus == statusSignOnTime)
            number++
        return number
    }
    fun getNumberOfSignLate():Int{
        var number = 0
        if (morningSignEnable && morningSignStatus == statusSignLater)
            number++
        if (afterSignEnable && afterSignStatus == statusSignLater)
            number++
        if (nightSignEnable&& nightSignStatus == statusSignLater)
            number++
        return number
    }
    fun getNumberOfSignAbsent():Int{
        var number = 0
        if (morningSignEnable && morningSignStatus == statusSignAbsent)
            number++
        if (afterSignEnable && afterSignStatus == statusSignAbsent)
            number++
        if (nightSignEnable&& nightSignStatus == statusSignAbsent)
            number++
        return number
    }
    /**
     * If the sign time cannot be parsed, the method returns and nothing changes. When windows
     * overlap, one row can fill more than one slot, and a later row in the same slot overwrites an
     * earlier one.
     */
    fun calcSignTimeInDuration(signRowRecord: SignRowRecord){
        val signDate = DateUtil.formatEdxSignToDate(signRowRecord.sign_time) ?: return
        if (morningSignEnable){
            if (assetTimeInDuration(signDate, morningDuration)){
                morningSignTime = DateUtil.formatEdxSignTimeUTCStringToLocalHMS(signRowRecord.sign_time)
                morningSignStatus = formatStatus(signRowRecord)
            }
        }
        if (afterSignEnable){
            if (assetTimeInDuration(signDate, afterDuration)){
                afterSignTime = DateUtil.formatEdxSignTimeUTCStringToLocalHMS(signRowRecord.sign_time)
                afterSignStatus = formatStatus(signRowRecord)
            }
        }
        if (nightSignEnable){
            if (assetTimeInDuration(signDate, nightDuration)){
                nightSignTime = DateUtil.formatEdxSignTimeUTCStringToLocalHMS(signRowRecord.sign_time)
                nightSignStatus = formatStatus(signRowRecord)
            }
        }
    }
    /**
     * A slot that is enabled, has no sign time and whose window end has passed is set to absent.
     * It must run after every calcSignTimeInDuration call, or slots that were signed would be
     * marked absent.
     */
    fun calcSignAbsentBeforeCurrent(){
        val now = DateUtil.formatCurrentLocal()
        if (morningSignEnable){
            if (morningSignTime.isNullOrEmpty()){
                val endDate = DateUtil.formatEdxScheduleToDate(morningDuration?.end)
                if (now.after(endDate)){
                    morningSignStatus = statusSignAbsent
                }
            }
        }
        if (afterSignEnable){
            if (afterSignTime.isNullOrEmpty()){
                val endDate = DateUtil.formatEdxScheduleToDate(afterDuration?.end)
                if (now.after(endDate)){
                    afterSignStatus = statusSignAbsent
                }
            }
        }
        if (nightSignEnable){
            if (nightSignTime.isNullOrEmpty()){
                val endDate = DateUtil.formatEdxScheduleToDate(nightDuration?.end)
                if (now.after(endDate)){
                    nightSignStatus = statusSignAbsent
                }
            }
        }
    }
    /**
     * An empty or null status, or any other value including "absent", maps to 0.
     */
    private fun formatStatus(signRowRecord: SignRowRecord):Int{
        return if (signRowRecord.status.isNullOrEmpty()){
            0
        }else if (TextUtils.equals(signRowRecord?.status, STATUS_SERVER_ONTIME)){
            statusSignOnTime
        }else if (TextUtils.equals(signRowRecord?.status, STATUS_SERVER_LATER)){
            statusSignLater
        }else {
            0
        }
    }

    /**
     * The order is as follows: no window gives 0, a disabled slot gives statusDisable (also 0),
     * and an on-time or late status from the server is kept. Anything else is worked out from now.
     * Example for 09:00–10:00: 08:20 gives statusNotInTime (1), 08:40 gives statusWaitFor (2), and
     * 10:10 gives statusSignAbsent (5).
     */
    private fun getSignStatus(duration: Duration?,
                              serverSignStatus:Int?,
                              signEnable:Boolean):Int{
        if (duration == null)
            return 0
        if (!signEnable){
            return statusDisable
        }
        return if (serverSignStatus == statusSignOnTime || serverSignStatus == statusSignLater){
            serverSignStatus
        }else {
            val startDate = DateUtil.formatEdxScheduleToDate(duration?.start)
            val endDate = DateUtil.formatEdxScheduleToDate(duration?.end)
            val nowDate = DateUtil.formatCurrentLocal()
            Log.i("SignOneDayRecord", "startDate:${startDate},localDate:${nowDate}")
            if (nowDate.time + HALF_HOUR_MS < startDate.time){
                statusNotInTime
            }else if (startDate.time - HALF_HOUR_MS <= nowDate.time && nowDate.time <= endDate.time){
                statusWaitFor
            }else{
                statusSignAbsent
            }
        }
    }

}
