/*
 * Binds the sign-in header row: a scrollable day indicator fed by a ScheduleSignDateAdapter,
 * morning, afternoon and night pairs of sign time and status, and a sign button. The inSignRequest
 * flag is state shared with the caller. The caller sets it, and setSignButtonStatus then shows or
 * hides the loading overlay and restyles the button from it. While the flag is true, sign taps are
 * dropped. Selections on the indicator go to the adapter's highlighted day and to the caller's
 * CalendarTabClickListener.
 */
package org.soltenex.mobile.view.business.spoc.clazz.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.huawei.common.widget.indicator.Indicator
import com.huawei.common.widget.indicator.ScrollIndicatorView

import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.course.ScheduleCalendar
import org.soltenex.mobile.model.data.course.SignOneDayRecord

class HeaderSignViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Declared lazy, but init reads it at once, so it is in fact built during construction from
     * itemView's context.
     */
    private val calendarAdapter by lazy {
        ScheduleSignDateAdapter(itemView.context)
    }

    /**
     * The indicator is bound to this one adapter for the life of the holder, so later setCalendar
     * calls refresh the same indicator.
     */
    init {
        itemView.findViewById<ScrollIndicatorView>(R.id.indicator_day_of_schedule_sign)
            .setAdapter(this.calendarAdapter)
    }

    /**
     * This is written by the caller and only read here, by the sign click handler and by
     * setSignButtonStatus; nothing in this class resets it.
     */
    var inSignRequest = false

    fun builderCalendarListener(calendarTabClickListener: ClassDashBoardAdapter.CalendarTabClickListener?) {
        if (null != calendarTabClickListener) {
            itemView.findViewById<ScrollIndicatorView>(R.id.indicator_day_of_schedule_sign)
                .onItemSelectListener = object : Indicator.OnItemSelectedListener {
                override fun onItemSelected(
                    selectItemView: View?,
                    currentSelectPosition: Int,
                    preSelectPosition: Int
                ) {
                    // getItem can yield null; then no day is highlighted, but the listener is
                    // still called with a null item.
                    val item = calendarAdapter.getItem(currentSelectPosition)
                    //只选中有课程的日期
                    if (item?.hasCourse == true){
                        calendarAdapter.selectedDay(currentSelectPosition)
                    }
                    // The listener is told about every selection, including days without a course
                    // whose highlight was left unchanged.
                    calendarTabClickListener.onCalendarTabClick(
                        currentSelectPosition,
                        item
                    )
                }
            }
        }
    }

    fun builderSignClick(signClickListener: ClassDashBoardAdapter.SignClickListener?) {
        if (null != signClickListener) {
            itemView.findViewById<TextView>(R.id.tv_sign_see_detail).setOnClickListener {
                signClickListener.onSeeSignAllClick()
            }

            itemView.findViewById<TextView>(R.id.tv_sign_status).setOnClickListener {
                // Taps that arrive while a sign request is in flight are ignored, so one request
                // cannot be started twice.
                if (!inSignRequest) {
                    signClickListener.onSignClick()
                }
            }
        }
    }

    /**
     * Replaces the adapter's data through setInitData and forces a full redraw of the indicator.
     */
    fun setCalendar(calendars: MutableList<ScheduleCalendar>) {
        calendarAdapter.setInitData(calendars)
        calendarAdapter.notifyDataSetChanged()
    }

    /**
     * The indicator only scrolls 300 ms later, while the highlighted day in the adapter changes at
     * once. The highlight can therefore move before the indicator does.
     */
    fun selectPosition(position: Int) {
        itemView.findViewById<ScrollIndicatorView>(R.id.indicator_day_of_schedule_sign)
            .postDelayed({
                itemView.findViewById<ScrollIndicatorView>(R.id.indicator_day_of_schedule_sign)
                    .setCurrentItem(position, true)
            }, 300)
        calendarAdapter.selectedDay(position)
    }

    /**
     * A null record puts all three slots in the disabled state with an empty time. They then show
     * the grey placeholder time and a hidden status.
     */
    fun setCurrentSignRecord(signOneDayRecord: SignOneDayRecord?) {
        if (null == signOneDayRecord) {
            setSignRecordDisable()
        } else {
            updateSignTimeAnsStatus(
                itemView.findViewById(R.id.tv_morning_sign_time),
                itemView.findViewById(R.id.tv_morning_sign_status),
                signOneDayRecord.morningSignTime,
                signOneDayRecord.morningSignStatus
            )

            updateSignTimeAnsStatus(
                itemView.findViewById(R.id.tv_afternoon_sign_time),
                itemView.findViewById(R.id.tv_afternoon_sign_status),
                signOneDayRecord.afterSignTime,
                signOneDayRecord.afterSignStatus
            )

            updateSignTimeAnsStatus(
                itemView.findViewById(R.id.tv_night_sign_time),
                itemView.findViewById(R.id.tv_night_sign_status),
                signOneDayRecord.nightSignTime,
                signOneDayRecord.nightSignStatus
            )
        }
    }

    /**
     * The button depends only on inSignRequest. In flight, the overlay is visible, the text reads
     * "--" and the background is the disabled one. Otherwise the overlay is GONE and the button
     * shows the spoc_clazz_sign string on the highlighted background.
     */
    fun setSignButtonStatus(currentSignStatus: Int?) {
        if (inSignRequest) {
            itemView.findViewById<FrameLayout>(R.id.loading_framelayout).visibility = View.VISIBLE
            updateSignButtonStyleWithStatus("--", false)
        } else {
            itemView.findViewById<FrameLayout>(R.id.loading_framelayout).visibility = View.GONE
            updateSignButtonStyleWithStatus(R.string.spoc_clazz_sign, true)
        }
    }

    /**
     * This overload turns a string resource id into text and hands it to the String overload;
     * Kotlin picks the overload from the Int or String argument type.
     */
    private fun updateSignButtonStyleWithStatus(resStringId: Int, highLightBg: Boolean) {
        updateSignButtonStyleWithStatus(
            itemView.context.resources.getString(resStringId),
            highLightBg
        )
    }

    private fun updateSignButtonStyleWithStatus(resString: String, highLightBg: Boolean) {
        itemView.findViewById<TextView>(R.id.tv_sign_status).text = "$resString"
        itemView.findViewById<TextView>(R.id.tv_sign_status).setBackgroundResource(
            if (highLightBg) R.drawable.bg_sign_button_status else R.drawable.bg_sign_button_status_disable
        )
    }

    private fun setSignRecordDisable() {
        updateSignTimeAnsStatus(
            itemView.findViewById(R.id.tv_morning_sign_time),
            itemView.findViewById(R.id.tv_morning_sign_status),
            "",
            SignOneDayRecord.statusDisable
        )

        updateSignTimeAnsStatus(
            itemView.findViewById(R.id.tv_afternoon_sign_time),
            itemView.findViewById(R.id.tv_afternoon_sign_status),
            "",
            SignOneDayRecord.statusDisable
        )

        updateSignTimeAnsStatus(
            itemView.findViewById(R.id.tv_night_sign_time),
            itemView.findViewById(R.id.tv_night_sign_status),
            "",
            SignOneDayRecord.statusDisable
        )
    }

    /**
     * A non-empty time is shown in edx_blue. A null or empty time shows the placeholder "- -:- -:-
     * -" in xcccccc.
     */
    private fun updateSignTimeAnsStatus(
        timeTextView: TextView,
        statusTextView: TextView,
        signTime: String?,
        signStatus: Int?
    ) {
        timeTextView.setTextColor(
            ContextCompat.getColor(
                itemView.context,
                if (!signTime.isNullOrEmpty()) R.color.edx_blue else R.color.xcccccc
            )
        )

        timeTextView.text = if (!signTime.isNullOrEmpty()) signTime else "- -:- -:- -"

        // INVISIBLE rather than GONE keeps the status view's space, so the row layout does not
        // shift between states.
        if (null == signStatus || signStatus == SignOneDayRecord.statusDisable || signStatus == SignOneDayRecord.statusNotInTime || signStatus == SignOneDayRecord.statusWaitFor || signStatus == SignOneDayRecord.statusSignOnTime) {
            //不显示签到状态的情况
            statusTextView.visibility = View.INVISIBLE
        } else {
            statusTextView.visibility = View.VISIBLE

            // Late and absent map to their string resources, and any other status value shows
            // "--". For example, statusSignLater shows the text of spoc_clazz_sign_status_later.
            statusTextView.text = when (signStatus) {
                SignOneDayRecord.statusSignOnTime -> {
                    statusTextView.context.getString(R.string.spoc_clazz_sign_status_ontime)
                }
                SignOneDayRecord.statusSignLater -> {
                    statusTextView.context.getString(R.string.spoc_clazz_sign_status_later)
                }
                SignOneDayRecord.statusSignAbsent -> {
                    statusTextView.context.getString(R.string.spoc_clazz_sign_status_absent)
                }
                else -> {
                    "--"
                }
            }
        }
    }
}
