/*
 * Shows a scrollable list of exam attempts beneath one summary header, where adapter position 0 is
 * always the header and every later position maps to one attempt record. The caller supplies the
 * summary with setHeaderRecord, replaces the attempts with refreshRecordsList, appends more with
 * addRecordsList, and updates the attempt count with setRecordCount. Both view holders read the
 * adapter's shared state when they bind: the header reads headerViewRecord, and each row reads
 * mDataList. The summary's result-display flag decides whether scores and pass icons are shown,
 * and the icon helpers map status codes to drawables. Clicks on a row or on the header's retry
 * button are passed to optional listeners.
 */
package com.ralmeren.mexam.records.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.huawei.common.utils.EmptyHelper
import com.huawei.common.widget.other.BorderTextView
import com.ralmeren.mexam.R
import com.ralmeren.mexam.model.ExamDetail
import com.ralmeren.mexam.model.records.ExamRecord
import com.ralmeren.mexam.paper.utils.ScoreFormat
import com.ralmeren.model.data.course.ExamConstant
import com.ralmeren.utils.base.DateUtil
import com.ralmeren.utils.time.TimeFormat

class ExamRecordsAdapter(val mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds the last non-null count given to setRecordCount, so a summary that arrives later still
     * gets the count written into its totalRow.
     */
    private var recordCount = 0
    private val recordHeaderView = 1
    private val recordContentView = 2
    /**
     * Number of rows in front of the data; every conversion between adapter positions and list
     * indexes subtracts or adds this value.
     */
    val headerCount = 1
    /**
     * Assigned in the init block at the end of the class; the adapter keeps its own list, so later
     * changes to the caller's list do not change what is shown.
     */
    private val mDataList: MutableList<ExamRecord>
    var mOnItemClickListener: OnItemClickListener? = null
    /**
     * A null list clears the rows and leaves only the header.
     */
    private fun setDataList(data: List<ExamRecord>?) {
        mDataList.clear()
        if (data != null) {
            mDataList.addAll(data)
        }
        notifyDataSetChanged()
    }

    /**
     * The new records start at adapter position start + 1 because the header sits at 0. For
     * example, with 5 records, adding 3 inserts positions 6 to 8.
     */
    private fun addAll(data: List<ExamRecord>) {
        val start = mDataList.size
        mDataList.addAll(data)
        notifyItemRangeInserted(start + 1, data.size)
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) recordHeaderView else recordContentView
    }

    /**
     * Never returns less than 1, so the header still shows when there are no records. For example,
     * 3 records give 4 items.
     */
    override fun getItemCount(): Int {
        return if (mDataList.isEmpty()) headerCount else headerCount + mDataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == recordHeaderView) {
            val view: View =
                LayoutInflater.from(mContext).inflate(R.layout.item_exam_records_headview, parent, false)
            HeaderViewHolder(view)
        } else {
            val view: View = LayoutInflater.from(mContext).inflate(R.layout.item_exam_records, parent, false)
             ContentViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            holder.fillView()
        } else if (holder is ContentViewHolder) {
            // Converts the adapter position to a list index: position 2 reads record 1.
            val item: ExamRecord? = getDataAt(position - headerCount)
            holder.fillView(item)
        }
    }

    /**
     * getOrNull returns null when the index is out of range, and ContentViewHolder.fillView
     * accepts that null and binds placeholders.
     */
    fun getDataAt(position: Int): ExamRecord? {
        return mDataList.getOrNull(position)
    }

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun fillView() {
            // Without a summary, the header shows placeholders. Pass status "0" with publish set
            // to false always produces the unpublished icon.
            if (headerViewRecord == null) {
                setPassStatus("0", false)
                setExamTitle("")
                setExamNumber(null)
                setExamCalcMethod(null)
                setExamLimit(null)
                setTotalScore(null)
                setTotalRow("0")
            } else {
                // 结果展示标记为 904 或 902 时不显示通过状态
                val showExamResultFlag = headerViewRecord!!.showExamResultFlag
                // The pass icon is hidden when the flag is null, equal to
                // RESULT_PUBLISH_STATUS_HIDDEN, or equal to RESULT_PUBLISH_SCORE_ONLY.
                setPassStatus(
                    headerViewRecord!!.passStatus,
                    showExamResultFlag != null && showExamResultFlag != ExamConstant.RESULT_PUBLISH_STATUS_HIDDEN && showExamResultFlag != ExamConstant.RESULT_PUBLISH_SCORE_ONLY
                )
                setExamTitle(headerViewRecord!!.examinationName)
                setExamNumber(headerViewRecord!!.examinationCode)
                setExamCalcMethod(mContext.resources.getString(R.string.exam_record_calc_method))
                setExamLimit(headerViewRecord!!.examLimitShow)
                setTotalScore(headerViewRecord!!.paperScore?.toString())
                setTotalRow(if (headerViewRecord!!.totalRow == null) "0" else headerViewRecord!!.totalRow.toString() + "")
                setOffline(false)
            }
        }

        /**
         * Restyles the retry button. The offline style uses a transparent border and the offline
         * text and color, and the normal style uses the brand color and the retry text.
         */
        private fun setOffline(offline: Boolean) {
            if (offline) {
                itemView.findViewById<BorderTextView>(R.id.tvTryAgain).setStrokeColor(Color.TRANSPARENT)
                itemView.findViewById<BorderTextView>(R.id.tvTryAgain)
                    .setTextColor(ContextCompat.getColor(mContext, R.color.edx_course_offline_text))
                itemView.findViewById<BorderTextView>(R.id.tvTryAgain).setText(R.string.edx_course_offline)
            } else {
                itemView.findViewById<BorderTextView>(R.id.tvTryAgain)
                    .setStrokeColor(ContextCompat.getColor(mContext, R.color.edx_brand_primary_base))
                itemView.findViewById<BorderTextView>(R.id.tvTryAgain)
                    .setTextColor(ContextCompat.getColor(mContext, R.color.edx_brand_primary_base))
                itemView.findViewById<BorderTextView>(R.id.tvTryAgain).setText(R.string.to_retry)
            }
        }

        /**
         * passStatus must be a decimal string or null, because toInt throws on any other text.
         * Scoring is passed as 0, so the header shows the marking icon only when passStatus equals
         * RESULT_STATUS_MARKING.
         */
        private fun setPassStatus(passStatus: String?, publishStatus: Boolean) {
            itemView.findViewById<ImageView>(R.id.imgExamRecordStatus).setImageResource(
                getPassDrawable(
                    passStatus?.toInt(),
                    0, publishStatus
                )
            )
        }

        private fun setExamTitle(title: String?) {
            itemView.findViewById<TextView>(R.id.tvExamTitle).setVisibility(if (EmptyHelper.isEmpty(title)) View.INVISIBLE else View.VISIBLE)
            itemView.findViewById<TextView>(R.id.tvExamTitle).setText(title ?: "")
        }

        private fun setExamNumber(number: String?) {
            itemView.findViewById<TextView>(R.id.tvExamNumber).setText(mContext.getString(R.string.exam_record_number, number ?: ""))
        }

        /**
         * The text is written only when recordPublishScore is true; otherwise the view keeps
         * whatever text it already had.
         */
        private fun setExamCalcMethod(calcMethod: String?) {
            if (recordPublishScore()) {
                itemView.findViewById<TextView>(R.id.tvExamCalcMethod)
                    .setText(mContext.getString(R.string.exam_record_calc, calcMethod ?: ""))
            }
        }

        private fun setExamLimit(limit: String?) {
            itemView.findViewById<TextView>(R.id.tvExamLimitTime).setText(mContext.getString(R.string.exam_record_limit, limit ?: 0))
        }

        /**
         * Visibility follows recordPublishScore, so a missing summary or a hidden-score flag
         * collapses the total-score view with GONE.
         */
        private fun setTotalScore(score: String?) {
            if (recordPublishScore()) {
                itemView.findViewById<TextView>(R.id.tvExamResultTotalScore).setVisibility(View.VISIBLE)
                itemView.findViewById<TextView>(R.id.tvExamResultTotalScore).setText(
                    mContext.getString(
                        R.string.exam_record_total_score,
                        ScoreFormat.formatString(score)
                    )
                )
            } else {
                itemView.findViewById<TextView>(R.id.tvExamResultTotalScore).setVisibility(View.GONE)
            }
        }

        private fun setTotalRow(totalRow: String?) {
            itemView.findViewById<TextView>(R.id.examRecordCount)
                .setText(mContext.getString(R.string.exam_record_count_args, totalRow ?: "0"))
        }

        init {
            // The retry button forwards its click only when onHeaderViewClick has been set;
            // otherwise the tap does nothing.
            itemView.findViewById<View>(R.id.tvTryAgain).setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    onHeaderViewClick?.doExamAgain()
                }
            })
        }
    }

    inner class ContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The score and the pass icon are gated on different constants. Score text is hidden for
         * RESULT_PUBLISH_STATUS_HIDDEN or RESULT_PUBLISH_STATUS_ONLY, while the icon is hidden for
         * RESULT_PUBLISH_STATUS_HIDDEN or RESULT_PUBLISH_SCORE_ONLY. A null item or null flag
         * hides both.
         */
        fun fillView(item: ExamRecord?) {
            // 结果展示标记为 904 或 903 时不公布成绩
            val scoreFlag = item?.showExamResultFlag
            itemView.findViewById<TextView>(R.id.tvExamScore).setText(
                getScoreWithPublishScore(
                    item?.score, item?.scoring,
                    scoreFlag != null && scoreFlag != ExamConstant.RESULT_PUBLISH_STATUS_HIDDEN && scoreFlag != ExamConstant.RESULT_PUBLISH_STATUS_ONLY
                )
            )
            // 结果展示标记为 904 或 902 时不显示通过状态
            val statusFlag = item?.showExamResultFlag
            itemView.findViewById<ImageView>(R.id.imgExamRecordStatus)
                .setImageResource(
                    getPassDrawableInRecord(
                        item?.examResultType,
                        item?.scoring,
                        statusFlag != null && statusFlag != ExamConstant.RESULT_PUBLISH_STATUS_HIDDEN && statusFlag != ExamConstant.RESULT_PUBLISH_SCORE_ONLY
                    )
                )
            // Falls back to "--" when the formatter returns null, such as when the record has no
            // start time.
            itemView.findViewById<TextView>(R.id.tvExamRecordStartTime)
                .setText(
                    mContext.resources.getString(
                        R.string.exam_record_start_time,
                        DateUtil.formatExamTimeString(item?.examActualStartTime)?:"--"
                    )
                )
            itemView.findViewById<TextView>(R.id.tvExamUseTime)
                .setText(
                    mContext.resources.getString(
                        R.string.exam_record_use_time,
                        TimeFormat.formatUseTimeNormal(
                            item?.useTime,
                            mContext
                        )
                    )
                )
        }

        init {
            // Passes the data index, not the adapter position, so row 1 reports index 0, which
            // matches getDataAt.
            itemView.setOnClickListener{ view ->
                mOnItemClickListener?.onItemClick(view, adapterPosition - headerCount)
            }
        }
    }

    private var headerViewRecord: ExamDetail? = null
    var onHeaderViewClick: OnHeaderViewClick? = null
    interface OnHeaderViewClick {
        fun doExamAgain()
    }

    /**
     * The checks run in a fixed order. Scoring equal to 1 wins first with the marking icon, then
     * an unpublished result shows the unpublished icon. After that, a null or unrecognized
     * passStatus falls back to the fail icon.
     */
    internal fun getPassDrawable(passStatus: Int?, scoring: Int?, publishStatus: Boolean): Int {
        val drawable: Int
        // 阅卷状态[3已通过、1未通过、2阅卷中]
        drawable =
            if (scoring != null && scoring == 1) { // 有试题需要人工阅卷的时候显示"阅卷中..."
                R.drawable.icon_marking_m
            } else {
                if (!publishStatus) {
                    R.drawable.icon_exam_result_unpublish
                } else if (passStatus == null) {
                    R.drawable.icon_fail_b
                } else if (passStatus == ExamDetail.RESULT_STATUS_MARKING) {
                    R.drawable.icon_marking_m
                } else if (passStatus == ExamDetail.RESULT_STATUS_SUCCESS) {
                    R.drawable.icon_pass_b
                } else if (passStatus == ExamDetail.RESULT_STATUS_FAILED) {
                    R.drawable.icon_fail_b
                } else {
                    R.drawable.icon_fail_b
                }
            }
        return drawable
    }

    /**
     * Like getPassDrawable, but a null examResultType shows the unpublished icon instead of the
     * fail icon. Here 1 means pass, and 0 or any other value means fail.
     */
    internal fun getPassDrawableInRecord(examResultType: Int?, scoring: Int?, publishStatus: Boolean): Int {
        val drawable: Int
        // 考试记录状态[1通过、0不通过]
        drawable =
            if (scoring != null && scoring == 1) { // 有试题需要人工阅卷的时候显示"阅卷中..."
                R.drawable.icon_marking_m
            } else {
                if (!publishStatus) {
                    R.drawable.icon_exam_result_unpublish
                } else if (examResultType == null) {
                    R.drawable.icon_exam_result_unpublish
                } else if (examResultType == 1) {
                    R.drawable.icon_pass_b
                } else if (examResultType == 0) {
                    R.drawable.icon_fail_b
                } else {
                    R.drawable.icon_fail_b
                }
            }
        return drawable
    }

    /**
     * Shows "-" when manual scoring is pending (scoring is 1) or the score is not published.
     * Otherwise ScoreFormat formats the raw score string.
     */
    internal fun getScoreWithPublishScore(score: String?, scoring: Int?, publishScore: Boolean): String {
        var formatScore = ""
        // 考试成绩
        if (scoring != null && scoring == 1) {
            formatScore = mContext.resources.getString(R.string.exam_record_score, "-")
        } else {
            if (!publishScore) {
                formatScore = mContext.resources.getString(R.string.exam_record_score, "-")
            } else {
                formatScore = mContext.resources
                    .getString(R.string.exam_record_score, ScoreFormat.formatString(score))
            }
        }
        return formatScore
    }

    fun refreshRecordsList(records: List<ExamRecord>?) {
        setDataList(records)
    }

    /**
     * A null list is ignored, and existing rows stay in place.
     */
    fun addRecordsList(records: List<ExamRecord>?) {
        if (records != null) {
            addAll(records)
        }
    }

    /**
     * Reapplies the stored recordCount to the new summary, so a count set before the summary
     * arrived is not lost.
     */
    fun setHeaderRecord(record: ExamDetail?) {
        headerViewRecord = record
        setRecordCount(recordCount)
        notifyDataSetChanged()
    }

    /**
     * A null count keeps the previous value. Without a summary, the count is only stored and no
     * rebind happens until setHeaderRecord is called.
     */
    fun setRecordCount(count: Int?) {
        if (count != null) {
            recordCount = count
        }
        if (headerViewRecord != null) {
            headerViewRecord!!.totalRow = (recordCount)
            notifyDataSetChanged()
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        mOnItemClickListener = listener
    }

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }

    /**
     * Reads the header summary, so it is false while no summary is set. It is also false when the
     * flag is RESULT_PUBLISH_STATUS_HIDDEN or RESULT_PUBLISH_STATUS_ONLY.
     */
    fun recordPublishScore(): Boolean {
        // 结果展示标记为 904 或 903 时不公布成绩
        val showExamResultFlag = headerViewRecord?.showExamResultFlag
        return showExamResultFlag != null && showExamResultFlag != ExamConstant.RESULT_PUBLISH_STATUS_HIDDEN && showExamResultFlag != ExamConstant.RESULT_PUBLISH_STATUS_ONLY
    }

    init {
        // Runs after the property initializers above; nothing reads mDataList before the
        // constructor finishes.
        mDataList = ArrayList()
    }
}
