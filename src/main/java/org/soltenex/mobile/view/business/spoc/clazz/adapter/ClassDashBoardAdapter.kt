/*
 * Drives the class dashboard list. The adapter keeps its own copies of the calendars, the
 * schedules and the day's sign record, and each setter that changes them ends in
 * notifyDataSetChanged so every row rebinds from that state. One flag, isEmptySchedule, picks
 * between two layouts: the function header alone, or function header, sign header, schedule title,
 * one row per schedule and a footer. Click callbacks are wired when holders are created. The host
 * feeds data in through the set methods and the sign-submit methods.
 */
package org.soltenex.mobile.view.business.spoc.clazz.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralmeren.model.data.course.ClassDetail
import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.course.ScheduleCalendar
import org.soltenex.mobile.model.data.course.SignOneDayRecord

class ClassDashBoardAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var calendars: MutableList<ScheduleCalendar> = ArrayList()
    private val schedules = ArrayList<ClassDetail.Schedule>()
    private var signOneDayRecord: SignOneDayRecord? = null
    private var inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Selected calendar tab. It stays -1 until a setCalendar call supplies a position, and it is
     * passed as is to the sign header on bind.
     */
    private var currentCalendarPosition = -1
    /**
     * Number of fixed rows before the first schedule. It must match the three fixed positions in
     * getItemViewType, because clicks and binds subtract it to reach an index in schedules.
     */
    private var headerCount = 3
    private var footerCount = 1
    /**
     * Starts true, so before any data arrives the list shows only the function header. setCalendar
     * and setSchedules clear it; showEmptyCalendar and showErrorClassDetail set it again.
     */
    private var isEmptySchedule: Boolean = true
    /**
     * Copied into the sign header on each bind. beginSubmitSign sets it, and both submit outcomes
     * reset it.
     */
    private var inSignRequest = false

    private var surveySizeOfTodo: Int? = null;

    private var functionClickListener: FunctionClickListener? = null
    fun getFunctionClickListener(): FunctionClickListener? {
        return functionClickListener
    }

    fun setFunctionClickListener(functionClickListener: FunctionClickListener?) {
        this.functionClickListener = functionClickListener
    }

    private var calendarTabClickListener: CalendarTabClickListener? = null
    fun getCalendarTabClickListener(): CalendarTabClickListener? {
        return calendarTabClickListener
    }

    fun setCalendarTabClickListener(calendarTabClickListener: CalendarTabClickListener?) {
        this.calendarTabClickListener = calendarTabClickListener
    }

    private var signClickListener: SignClickListener? = null
    fun getSignClickListener(): SignClickListener? {
        return signClickListener
    }

    fun setSignClickListener(signClickListener: SignClickListener?) {
        this.signClickListener = signClickListener
    }

    private var scheduleRowClickListener: ScheduleRowClickListener? = null
    fun getScheduleRowClickListener(): ScheduleRowClickListener? {
        return scheduleRowClickListener
    }

    fun setScheduleRowClickListener(scheduleRowClickListener: ScheduleRowClickListener?) {
        this.scheduleRowClickListener = scheduleRowClickListener
    }

    fun getInSignRequest(): Boolean {
        return this.inSignRequest
    }

    fun setInSignRequest(inSignRequest: Boolean) {
        this.inSignRequest = inSignRequest
    }

    fun getSurveySizeOfTodo(): Int? {
        return this.surveySizeOfTodo
    }

    /**
     * Unlike setSurveySize, this stores the value without a refresh, so the count shows only on
     * the next bind of the function header.
     */
    fun setSurveySizeOfTodo(surveySizeOfTodo: Int?) {
        this.surveySizeOfTodo = surveySizeOfTodo
    }

    /**
     * With two schedules the item count is 6: positions 0 to 2 are the fixed headers, 3 and 4 are
     * schedule rows, and 5 is the footer. The fixed cases are tested before itemCount - 1, so with
     * no schedules, position 3 still becomes the footer.
     */
    override fun getItemViewType(position: Int): Int {
        if (isEmptySchedule) {
            return ClazzRow.TYPE_HEADER_FUNCTION
        } else {
            return when (position) {
                0 -> ClazzRow.TYPE_HEADER_FUNCTION

                1 -> ClazzRow.TYPE_HEADER_SIGN

                2 -> ClazzRow.TYPE_SCHEDULE_TITLE

                itemCount - 1 -> ClazzRow.TYPE_SCHEDULE_FOOTER

                else -> ClazzRow.TYPE_SCHEDULE_ROW
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            // The listener current at this moment is handed to the holder, so it should be set
            // before the list first creates its rows.
            ClazzRow.TYPE_HEADER_FUNCTION -> {
                val v = inflater.inflate(R.layout.row_spoc_clazz_dashboard_header, parent, false)
                val viewHolder = HeaderFunctionViewHolder(v)
                viewHolder.builderListener(functionClickListener)
                return viewHolder
            }
            ClazzRow.TYPE_HEADER_SIGN -> {
                val v = inflater.inflate(R.layout.row_spoc_clazz_dashboard_sign, parent, false)
                val viewHolder = HeaderSignViewHolder(v)
                viewHolder.builderCalendarListener(calendarTabClickListener)
                viewHolder.builderSignClick(signClickListener)
                return viewHolder
            }
            ClazzRow.TYPE_SCHEDULE_TITLE -> {
                val v = inflater.inflate(R.layout.row_spoc_clazz_dashboard_schedule_title, parent, false)
                return ScheduleTitleViewHolder(v)
            }
            ClazzRow.TYPE_SCHEDULE_FOOTER -> {
                val v = inflater.inflate(R.layout.row_spoc_clazz_dashboard_schedule_fotter, parent, false)
                return ScheduleFooterViewHolder(v)
            }
            else -> {
                val v = inflater.inflate(R.layout.row_spoc_clazz_dashboard_schedule_day, parent, false)
                val viewHolder = ScheduleRowViewHolder(v)
                // The position is read at click time, so a row that has moved still maps to the
                // right schedule; adapter position 4 with three headers gives schedules[1].
                viewHolder.itemView.setOnClickListener {
                    val position = viewHolder.adapterPosition - headerCount
                    val schedule = schedules[position]
                    scheduleRowClickListener?.onItemClick(position, schedule)
                }
                viewHolder.itemView.findViewById<TextView>(R.id.tv_schedule_survey_status).setOnClickListener {
                    val position = viewHolder.adapterPosition - headerCount
                    val schedule = schedules[position]
                    scheduleRowClickListener?.onSurveyClick(position, schedule)
                }
                return viewHolder
            }
        }
    }

    /**
     * 各种条目点击事件
     */
    interface FunctionClickListener {
        /**
         * 课堂学习
         */
        fun onCourseStudyClick()

        /**
         * 讨论
         */
        fun onDiscussClick()

        /**
         * 问卷调查
         */
        fun onSurveyListClick()

        /**
         * 课堂信息
         */
        fun onCourseInfoClick()
    }

    /**
     * The position passed here is the index in schedules, not the adapter position.
     */
    interface ScheduleRowClickListener {
        /**
         * 点击课程的某item
         */
        fun onItemClick(position: Int, schedule: ClassDetail.Schedule)

        /**
         * 点击课程的某item问卷按钮
         */
        fun onSurveyClick(position: Int, schedule: ClassDetail.Schedule)
    }

    interface SignClickListener {
        /**
         * 显示所有签到信息
         */
        fun onSeeSignAllClick()

        /**
         * 签到事件
         */
        fun onSignClick()
    }

    interface CalendarTabClickListener {
        /**
         * 点击某个日期
         */
        fun onCalendarTabClick(position: Int, scheduleCalendar: ScheduleCalendar?)
    }

    /**
     * In empty mode only the function header exists, whatever schedules holds.
     */
    override fun getItemCount(): Int {
        return if (isEmptySchedule) {
            1
        } else {
            headerCount + schedules.size + footerCount
        }
    }

    /**
     * Title and footer holders are not bound here.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderFunctionViewHolder -> {
                if (isEmptySchedule) {
                    holder.showEmptySchedule()
                } else {
                    holder.hideEmptySchedule()
                }
                holder.setSurveySize(surveySizeOfTodo)
            }
            is HeaderSignViewHolder -> {
                holder.inSignRequest = inSignRequest
                holder.setCurrentSignRecord(signOneDayRecord)
                holder.setSignButtonStatus(signOneDayRecord?.currentStatus)

                holder.setCalendar(calendars)
                holder.selectPosition(currentCalendarPosition)
            }
            is ScheduleRowViewHolder -> {
                val columnPosition = position - headerCount
                holder.setSchedule(schedules[columnPosition])
            }
        }
    }

    /**
     * Keeps the stored calendars and schedules, so a later setCalendar or setSchedules brings them
     * back.
     */
    fun showEmptyCalendar() {
        isEmptySchedule = true
        notifyDataSetChanged()
    }

    public fun showErrorClassDetail() {
        isEmptySchedule = true
        notifyDataSetChanged()
    }

    public fun setSurveySize(size: Int?) {
        this.surveySizeOfTodo = size
        notifyDataSetChanged()
    }

    /**
     * Copies the list into the adapter's own list, so later changes to the caller's list don't
     * reach the rows.
     */
    public fun setCalendar(calendars: List<ScheduleCalendar>, defaultPosition: Int) {
        isEmptySchedule = false
        currentCalendarPosition = defaultPosition
        this.calendars.clear()
        this.calendars.addAll(calendars)
        notifyDataSetChanged()
    }

    /**
     * Moves only the selection and reuses the stored calendars.
     */
    public fun setCalendar(defaultPosition: Int) {
        currentCalendarPosition = defaultPosition
        notifyDataSetChanged()
    }

    public fun setSignRecord(signOneDayRecord: SignOneDayRecord?) {
        this.signOneDayRecord = signOneDayRecord
        this.signOneDayRecord?.currentDurationStatus()
        notifyDataSetChanged()
    }

    /**
     * A null list is treated as no schedules, yet the layout still leaves empty mode, giving
     * headers, title and footer with no rows between.
     */
    fun setSchedules(schedules: List<ClassDetail.Schedule>?) {
        isEmptySchedule = false
        this.schedules.clear()
        if (schedules != null) {
            for (schedule in schedules) {
                this.schedules.add(schedule)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Only redraws. The sign state shown comes from the stored record and inSignRequest.
     */
    public fun updateSignStatus(signStatus: Int?) {
        notifyDataSetChanged()
    }

    fun updateSurveyStatus() {
        notifyDataSetChanged()
    }

    /**
     * Marks a sign request in flight. Call submitSignSuccess or submitSignFailed when it ends so
     * the flag is cleared.
     */
    fun beginSubmitSign() {
        this.inSignRequest = true
        notifyDataSetChanged()
    }

    fun submitSignSuccess() {
        this.inSignRequest = false
        notifyDataSetChanged()
    }

    fun submitSignFailed() {
        this.inSignRequest = false
        notifyDataSetChanged()
    }

    fun showEmptySchedule() {
    }
}
