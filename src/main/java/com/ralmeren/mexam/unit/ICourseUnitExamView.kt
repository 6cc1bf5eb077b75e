/*
 * Extends the base MVP view contract with the callbacks the exam presenter uses to show detail and
 * end refreshing.
 */
package com.ralmeren.mexam.unit

import com.huawei.common.base.mvp.BaseContract
import com.ralmeren.mexam.model.ExamDetail

interface ICourseUnitExamView: BaseContract.IView {

    /**
     * 显示考试详情
     */
    fun showExamDetail(examDetail: ExamDetail)

    /**
     * 停止刷新
     */
    fun loadFinished()
}
