/*
 * Declares what the exam-record presenter drives on its screen: an empty state, the exam header,
 * the total row count, appended or refreshed record pages, and finish signals saying whether the
 * page just handled was the last.
 */
package com.ralmeren.mexam.records.contract

import com.huawei.common.base.mvp.BaseContract
import com.ralmeren.mexam.model.ExamDetail
import com.ralmeren.mexam.model.records.ExamRecord

interface IExamRecordView : BaseContract.IView {
    fun emptyData()

    fun fillHeaderView(examDetail: ExamDetail)

    fun fillRecordCounts(totalRows: Int?)

    fun loadDataComplete(result: List<ExamRecord>?)

    /**
     * 注意：
     * isLastPage表示 当前加载页是否为最后一页
     * */
    fun loadFinish(isLastPage: Boolean)

    /**
     * 刷新数据
     * */
    fun refreshDataComplete(result: List<ExamRecord>?)

    /**
     * 注意：
     * isLastPage表示 当前刷新页是否为最后一页
     * */
    fun refreshFinish(isLastPage: Boolean)

    fun requestCompleted()


}
