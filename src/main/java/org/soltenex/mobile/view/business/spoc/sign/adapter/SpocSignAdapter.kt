/*
 * Feeds a RecyclerView with one summary header row followed by one row per ScheduleCalendar day of
 * sign-in records. The header takes its numbers from the SignDetail given to setSignDetail, and it
 * shows an empty-state overlay after showEmptyView; addAll replaces the day list and turns that
 * overlay off. Each mutator calls notifyDataSetChanged, so every visible row is rebound with the
 * current state. List positions are shifted by the single header, so adapter position 1 binds list
 * item 0.
 */
package org.soltenex.mobile.view.business.spoc.sign.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.huawei.common.widget.load.SimpleStateView
import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.course.ScheduleCalendar
import org.soltenex.mobile.model.data.course.SignDetail
import org.soltenex.mobile.model.data.course.SignOneDayRecord
import org.soltenex.mobile.view.business.spoc.sign.widget.SignProgressView

class SpocSignAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View-type codes returned by getItemViewType: only position 0 is the header, and every other
     * position is a record row.
     */
    private val recordHeaderView = 0x01
    private val recordContentView = 0x02
    /**
     * Number of rows that come before the day records; it is subtracted from the adapter position
     * when binding content rows.
     */
    private val headerCount = 1

    /**
     * When true, the header shows its empty state. It does not clear mDataList, so existing day
     * rows are still counted and bound.
     */
    private var isEmpty = false

    /**
     * Stays null until it is set; the header then shows 0% and zero counts.
     */
    private var signDetail: SignDetail? = null

    private val mDataList = mutableListOf<ScheduleCalendar>()

    fun showEmptyView() {
        isEmpty = true
        notifyDataSetChanged()
    }

    fun setSignDetail(signDetail: SignDetail?) {
        this.signDetail = signDetail
        notifyDataSetChanged()
    }

    /**
     * Clears the empty flag before replacing the list, so a later load hides the empty state; a
     * null list leaves only the header row.
     */
    fun addAll(data: List<ScheduleCalendar>?) {
        isEmpty = false
        setDataList(data)
    }

    private fun setDataList(data: List<ScheduleCalendar>?) {
        mDataList.clear()
        if (data != null) mDataList.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Returns null instead of throwing when the index is past the end of the list.
     */
    private fun getDataAt(position: Int): ScheduleCalendar? {
        return mDataList.getOrNull(position)
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) recordHeaderView else recordContentView
    }

    /**
     * There is always at least one row for the header; for example, 5 days give 6 rows.
     */
    override fun getItemCount(): Int {
        return if (mDataList.isEmpty()) {
            headerCount
        } else {
            headerCount + mDataList.size
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType 1, which is the header code, inflates the header layout; any other code
        // inflates the record layout.
        return if (viewType == headerCount) {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.row_spoc_sign_detail_header, parent, false)
            HeaderViewHolder(view)
        } else {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.row_spoc_sign_detail_record, parent, false)
            ContentViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            // The overlay inside the header is shown or hidden on every bind, so it follows the
            // latest isEmpty value.
            if (isEmpty) {
                holder.itemView.findViewById<FrameLayout>(R.id.fl_root).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<SimpleStateView>(R.id.state_view).showEmpty()
            } else {
                holder.itemView.findViewById<FrameLayout>(R.id.fl_root).visibility = View.GONE
            }
            // Attendance rate is (late + on time) * 100 / total with integer division. For
            // example, onTime 7, later 2 and absent 3 give 900 / 12 = 75%. A zero total or a
            // missing SignDetail shows 0%.
            holder.itemView.findViewById<TextView>(R.id.tv_present_signed).text =
                "${signDetail?.let { if (it.laterCounts + it.onTimeCounts + it.absentCounts != 0) (it.laterCounts + it.onTimeCounts) * 100 / (it.laterCounts + it.onTimeCounts + it.absentCounts) else 0 } ?: 0}%"
            // The count both selects the plural form and fills the format argument; a missing
            // SignDetail counts as 0.
            holder.itemView.findViewById<TextView>(R.id.tv_sing_ontime).text = context.resources.getQuantityString(
                R.plurals.spoc_clazz_sign_ontime_counts,
                signDetail?.onTimeCounts ?: 0,
                signDetail?.onTimeCounts ?: 0
            )
            holder.itemView.findViewById<TextView>(R.id.tv_sing_later).text = context.resources.getQuantityString(
                R.plurals.spoc_clazz_sign_later_counts,
                signDetail?.laterCounts ?: 0,
                signDetail?.laterCounts ?: 0
            )
            holder.itemView.findViewById<TextView>(R.id.tv_sing_absent).text = context.resources.getQuantityString(
                R.plurals.spoc_clazz_sign_absent_counts,
                signDetail?.absentCounts ?: 0,
                signDetail?.absentCounts ?: 0
            )
            // The progress view receives the SignDetail as it is, including null.
            holder.itemView.findViewById<SignProgressView>(R.id.pb_sign).chartDataSet(signDetail)
        } else if (holder is ContentViewHolder) {
            // Adapter position minus the header gives the list index. When no item exists there,
            // the apply block is skipped and the row keeps whatever it showed before.
            val scheduleCalendar = getDataAt(position - headerCount)
            // Inside apply, day, isToday, formatWeekOfDay and signOneDayRecord resolve on the
            // ScheduleCalendar.
            scheduleCalendar?.apply {

                holder.itemView.findViewById<TextView>(R.id.tv_sign_date_value).apply {
                    text = day
                }
                holder.itemView.findViewById<TextView>(R.id.tv_sign_week_value).apply {
                    text = formatWeekOfDay(holder.itemView.context)
                }

                // The morning, afternoon and night slots each go through whatSignTimeShow. A
                // missing signOneDayRecord passes nulls, so the slot shows the placeholder.
                holder.itemView.findViewById<TextView>(R.id.tv_sign_morning_time).apply {
                    text = whatSignTimeShow(
                        signOneDayRecord?.morningSignTime,
                        signOneDayRecord?.morningSignStatus,
                        holder.itemView.context
                    )
                }

                holder.itemView.findViewById<TextView>(R.id.tv_sign_afternoon_time).apply {
                    text = whatSignTimeShow(
                        signOneDayRecord?.afterSignTime,
                        signOneDayRecord?.afterSignStatus,
                        holder.itemView.context
                    )
                }

                holder.itemView.findViewById<TextView>(R.id.tv_sign_night_time).apply {
                    text = whatSignTimeShow(
                        signOneDayRecord?.nightSignTime,
                        signOneDayRecord?.nightSignStatus,
                        holder.itemView.context
                    )
                }

                holder.itemView.findViewById<TextView>(R.id.tv_sign_date_value)
                    .apply { //当前天数/其他天数
                        // Today's date gets dark text and its own background; other days get grey
                        // text and the normal background.
                        this.setTextColor(
                            ContextCompat.getColor(
                                holder.itemView.context,
                                if (isToday) R.color.x333333 else R.color.x8A8A8A
                            )
                        )
                        this.setBackgroundResource(if (isToday) R.drawable.bg_spoc_sign_date_today else R.drawable.bg_spoc_sign_date_normal)
                    }
                holder.itemView.findViewById<TextView>(R.id.tv_sign_week_value).apply { //周一周二
                    this.setTextColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            if (isToday) R.color.x333333 else R.color.x8A8A8A
                        )
                    )
                }
                // Slot text colour follows the slot's status through whatColorStatusOfSignTime, so
                // late or absent marks differ from the day colour used for other slots.
                holder.itemView.findViewById<TextView>(R.id.tv_sign_morning_time).apply {
                    this.setTextColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            whatColorStatusOfSignTime(
                                isToday,
                                signOneDayRecord?.morningSignStatus
                            )
                        )
                    )
                }

                holder.itemView.findViewById<TextView>(R.id.tv_sign_afternoon_time).apply {
                    this.setTextColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            whatColorStatusOfSignTime(isToday, signOneDayRecord?.afterSignStatus)
                        )
                    )
                }

                holder.itemView.findViewById<TextView>(R.id.tv_sign_night_time).apply {
                    this.setTextColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            whatColorStatusOfSignTime(isToday, signOneDayRecord?.nightSignStatus)
                        )
                    )
                }
            }
        }
    }

    /**
     * Returns the recorded time whenever it is non-empty, whatever the status. Only an empty or
     * null time falls back: to the absent label when the status is absent, otherwise to the "- -"
     * placeholder.
     */
    private fun whatSignTimeShow(
        signTime: String?,
        signStatus: Int?,
        context: Context
    ): String {
        if (signTime.isNullOrEmpty()) {
            return if (null != signStatus && signStatus == SignOneDayRecord.statusSignAbsent) {
                context.getString(R.string.spoc_clazz_sign_status_absent)
            } else {
                "- -"
            }
        } else {
            return signTime
        }
    }

    /**
     * Maps a status to a colour resource id, checking late first and then absent. Any other
     * status, including null, gets the same today or other-day grey as the date column.
     */
    private fun whatColorStatusOfSignTime(
        isToday: Boolean,
        signStatus: Int?,
    ): Int {
        return if (null != signStatus && signStatus == SignOneDayRecord.statusSignLater) {
            R.color.spoc_sign_later
        } else if (null != signStatus && signStatus == SignOneDayRecord.statusSignAbsent) {
            R.color.spoc_sign_absent
        } else {
            if (isToday) R.color.x333333 else R.color.x8A8A8A
        }
    }

    /**
     * The holders carry no fields; binding looks up views by id on every bind.
     */
    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    inner class ContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
