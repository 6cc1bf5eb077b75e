/*
 * Lists the attempts at one exam under a header and opens the result screen for a tapped attempt.
 * The view model's header, records and count live data are pushed into the adapter. The header is
 * also cached, so a click can build the result screen's status, request and score objects from it
 * plus the tapped record. A click before the header arrives builds them with null header fields.
 */
package com.ralmeren.mexam.records

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.huawei.common.base.BaseListFragment
import com.ralmeren.mexam.ExamRouter
import com.ralmeren.mexam.R
import com.ralmeren.mexam.model.ExamDetail
import com.ralmeren.mexam.model.PaperResult
import com.ralmeren.mexam.model.PaperStatus
import com.ralmeren.mexam.model.PapersRequestParam
import com.ralmeren.mexam.model.records.ExamRecord
import com.ralmeren.mexam.records.adapter.ExamRecordsAdapter
import com.ralmeren.mexam.records.model.ExamRecordsViewModel

class ExamRecordsFragment : BaseListFragment<ExamRecordsViewModel>(),
        ExamRecordsAdapter.OnItemClickListener {

    /**
     * Last header value from the view model; null until the first emission, and read by each
     * builder below.
     */
    private var headerRecord: ExamDetail? = null

    private val mListAdapter: ExamRecordsAdapter by lazy {
        ExamRecordsAdapter(requireContext())
    }

    companion object {
        /**
         * Passes the activity's extras straight through; a null bundle leaves arguments unset.
         */
        fun newInstance(args: Bundle?): ExamRecordsFragment {
            val mFragment = ExamRecordsFragment()
            if (args != null) {
                mFragment.arguments = args
            }
            return mFragment
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_exam_record
    }

    override fun initViewModel(): ExamRecordsViewModel {
        return ViewModelProvider(this).get(ExamRecordsViewModel::class.java)
    }

    override fun initViews(view: View) {
        super.initViews(view)
        requireView().findViewById<RecyclerView>(R.id.recordsRecyclerView).adapter = mListAdapter
        requireView().findViewById<RecyclerView>(R.id.recordsRecyclerView).layoutManager = LinearLayoutManager(context)
    }

    override fun initListeners() {
        super.initListeners()
        // The header's retry action reopens the exam detail screen for the view model's course id.
        mListAdapter.onHeaderViewClick = object : ExamRecordsAdapter.OnHeaderViewClick {
            override fun doExamAgain() {
                ExamRouter.showExamDetail(
                        mContext,
                        viewModel.examCourseId
                )
            }
        }
        mListAdapter.setOnItemClickListener(this)
    }

    override fun setUpViewModel() {
        super.setUpViewModel()
        // Observers are bound to viewLifecycleOwner, so they stop delivering once the view is
        // destroyed.
        viewModel.headerRecord.observe(viewLifecycleOwner, Observer {
            headerRecord = it
            mListAdapter.setHeaderRecord(it)
        })
        viewModel.results.observe(viewLifecycleOwner, Observer {
            mListAdapter.refreshRecordsList(it)
        })
        viewModel.recordCount.observe(viewLifecycleOwner, Observer {
            mListAdapter.setRecordCount(it)
        })
    }

    /**
     * getDataAt may yield null; every builder below accepts a null record and falls back to nulls
     * or defaults.
     */
    override fun onItemClick(view: View?, position: Int) {
        val dataAt = mListAdapter.getDataAt(position)
        ExamRouter.showPaperResult(
                mContext,
                buildPaperStatus(dataAt),
                buildExamDetailRequest(dataAt?.examResultId),
                wrapRecordToPaperResult(dataAt)
        )
    }

    /**
     * Mode is always the see-result constant with "2"; analysis and repeat counts come from the
     * header, and only the result flag comes from the record.
     */
    private fun buildPaperStatus(examRecord: ExamRecord?): PaperStatus {
        return PaperStatus(
                PaperStatus.FROM_SEE_RESULT_OF_EXAM,
                "2",
                headerRecord?.showAnalysis,
                headerRecord?.allRepeatTimes,
                headerRecord?.repeatTimes,
                examRecord?.showExamResultFlag
        )
    }

    /**
     * Examination id, as a string, and name are each passed twice; only examResultId comes from
     * the tapped record.
     */
    private fun buildExamDetailRequest(examResultId: String?): PapersRequestParam {
        return PapersRequestParam(
                headerRecord?.examinationId?.toString(),
                headerRecord?.examinationName,
                headerRecord?.composeType,
                examResultId,
                headerRecord?.answerSequence,
                headerRecord?.examinationId?.toString(),
                headerRecord?.examinationName,
                1, 1
        )
    }

    private fun wrapRecordToPaperResult(examRecord: ExamRecord?): PaperResult {
        return PaperResult().apply {
            score = examRecord?.score
            // Scoring wins: scoring 1 gives "2" whatever the result type; otherwise examResultType
            // 1 gives "1", and anything else, including a null record, gives "0".
            pass = if (examRecord?.scoring == 1) "2"
            else if (examRecord?.examResultType == 1) "1" else "0"
            answerError = examRecord?.answerError
            answerRight = examRecord?.answerRight
            subjectiveCount = examRecord?.subjectiveCount
            useTime = examRecord?.useTime
            // Defaults to 0 when the record or flag is null, unlike the fields above, which stay
            // null.
            showExamResultFlag = examRecord?.showExamResultFlag ?: 0
        }
    }
}
