/*
 * Loads an exam's detail header and its paged records for the view, and combines a chosen record
 * with the cached detail into the parameter objects for showing that record's result. initData
 * reads the id and starts both requests; loadNextPage appends, while loadWithRefresh restarts at
 * FIRST_PAGE and reloads the detail. The detail arrives asynchronously into headerRecord, so the
 * build methods fill its fields with null until then.
 */
package com.ralmeren.mexam.records.presenter

import android.os.Bundle
import com.huawei.common.base.mvp.BaseRxPresenter
import com.huawei.common.utils.EmptyHelper
import com.huawei.common.utils.rxjava.SimpleObserver
import com.ralmeren.mexam.api.ExamApi
import com.ralmeren.mexam.model.CommonResponse
import com.ralmeren.mexam.model.ExamDetail
import com.ralmeren.mexam.model.PageResponse
import com.ralmeren.mexam.model.PaperResult
import com.ralmeren.mexam.model.PaperStatus
import com.ralmeren.mexam.model.PapersRequestParam
import com.ralmeren.mexam.model.records.ExamRecord
import com.ralmeren.mexam.records.contract.IExamRecordView
import io.reactivex.disposables.Disposable

class ExamRecordsPresenter : BaseRxPresenter<IExamRecordView>() {
    private val examApi by lazy { ExamApi.getInstance() }

    //课程考试id,也是posts需要的参数 postId；
    var examCourseId: String? = null
    /**
     * Page number the next records request asks for; it is FIRST_PAGE at the start and after a
     * reset, and otherwise one past the page the server last reported.
     */
    var mNextPage = FIRST_PAGE

    // ExamDetail 其中考试的基本信息是在record中是没有的，需要从此处获取
    private var headerRecord: ExamDetail? = null

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        // Without a bundle there is no exam id, so the view is shown empty and no request is sent.
        if (bundle == null) {
            mView?.emptyData()
        }
        bundle?.apply {
            examCourseId = getString("examCourseId")
            loadExamDetail()
            loadNextPage()
        }

    }

    /**
     * 增加翻页
     * */
    fun loadNextPage() {
        loadRecords(false)
    }

    fun loadWithRefresh() {
        resetPage()
        // 刷新页面也要刷新 考试详情
        loadExamDetail()
        loadRecords(true)
    }

    private fun resetPage() {
        mNextPage = FIRST_PAGE
    }

    /**
     * If the server reports curPage 3, the next request asks for page 4.
     */
    private fun automaticPage(serverCurrentPage: Int) {
        mNextPage = serverCurrentPage
        mNextPage++
    }

    private fun parseResponse(t: PageResponse<List<ExamRecord>>, refresh: Boolean) {
        if (t.pageVO == null) {
            mView?.emptyData()
            return
        }
        val curPage = t.pageVO!!.curPage
        val totalPages = t.pageVO!!.totalPages
        // Page 2 of 2 counts as last and page 1 of 3 does not; showMoreData is true only for page
        // 1 of 1.
        val isLastPage = curPage >= totalPages
        // 仅有1页、当前第一页，不显示更多
        val showMoreData = (curPage == totalPages && totalPages == 1)
        mView?.fillRecordCounts(t.pageVO?.totalRows)
        // 下一页为服务端返回的当前页加一
        automaticPage(t.pageVO?.curPage!!)
        // An empty result shows the empty page only in the single-page case, and the finish
        // callback below still fires.
        if (EmptyHelper.isEmpty(t.result)) {
            // 列表数据为空，且当前没有更多数据（仅有1页）,针对只有一页数据刷新无数据，才显示空白页，其它就不显示
            if (showMoreData) {
                mView?.emptyData()
            }
        } else {
            if (refresh) {
                mView?.refreshDataComplete(t.result?.toMutableList())
            } else {
                mView?.loadDataComplete(t.result?.toMutableList())
            }
        }

        if (refresh) {
            mView?.refreshFinish(isLastPage)
        } else {
            mView?.loadFinish(isLastPage)
        }

    }

    private fun loadRecords(refresh: Boolean) {
        // The loading indicator shows only for a non-refresh load of the first page, which is the
        // first load that initData starts.
        if (!refresh and (FIRST_PAGE == mNextPage)) {
            mView?.showLoading()
        }
        addDisposableObserver(examApi.getExamRecords(examCourseId, mNextPage)
            ?.subscribe(
                { response ->
                    parseResponse(response, refresh)
                },
                { e ->
                    mView?.loadFinish(true)
                    // Both finish callbacks fire with true whichever kind of load failed, and
                    // mNextPage stays unchanged, so a later call asks for the same page again.
                    mView?.refreshFinish(true)
                    mView?.showError(e)
                }))

    }

    /**
     * 加载考试详情
     * */
    private fun loadExamDetail() {
        examApi.getExamInfoByPost(examCourseId)
            ?.subscribe(object : SimpleObserver<CommonResponse<ExamDetail>>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    addDisposableObserver(d)
                }

                override fun onNext(response: CommonResponse<ExamDetail>) {
                    super.onNext(response)
                    // 状态为 99 或 0 时不更新详情
                    if (response.status == 99 || response.status == 0) {
                        return
                    }
                    response.data?.also {
                        headerRecord = it
                        mView?.fillHeaderView(headerRecord!!)
                    }

                }

            })
    }

    /**
     * 需要根据 record的字段重组 考试状态
     *
     * */
    fun buildPaperStatus(examRecord: ExamRecord?): PaperStatus {
        // Only showExamResultFlag comes from the record; the analysis and repeat-count values come
        // from headerRecord.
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
     * 重新构建详情参数
     * */
    fun buildExamDetailRequest(examResultId: String?): PapersRequestParam {
        // The examination id and name are each passed twice from headerRecord; examResultId is the
        // only value that does not come from it.
        return PapersRequestParam(headerRecord?.examinationId?.toString(),
            headerRecord?.examinationName,
            headerRecord?.composeType,
            examResultId,
            headerRecord?.answerSequence,
            headerRecord?.examinationId?.toString(),
            headerRecord?.examinationName,
            1,
            1)
    }

    /**
     * 重新构建结果参数
     * */
    fun wrapRecordToPaperResult(examRecord: ExamRecord?): PaperResult =
        PaperResult().apply {
            this.score = examRecord?.score
            // A scoring value of 1 takes priority and gives "2"; otherwise an examResultType of 1
            // gives "1", and anything else, including a null record, gives "0".
            this.pass =
                if (examRecord?.scoring == 1) "2" else { if (examRecord?.examResultType == 1) "1" else "0" }
            this.answerError = examRecord?.answerError
            this.answerRight = examRecord?.answerRight
            this.subjectiveCount = examRecord?.subjectiveCount
            this.useTime = examRecord?.useTime
            // A missing showWrongAnswer defaults to 0.
            this.showWrongAnswer = examRecord?.showWrongAnswer ?: 0
        }

    companion object {
        /**
         * 默认第一页相关的参数
         * */
        const val FIRST_PAGE = 1
    }
}
