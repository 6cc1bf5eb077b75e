/*
 * Loads one exam's detail for a course-unit screen. initData takes the exam id from the launch
 * bundle, then getExamDetail requests it and sends the reply to the view as a detail, empty, error
 * or finished state. The subscription is handed to the base presenter through
 * addDisposableObserver.
 */
package com.ralmeren.mexam.unit

import android.os.Bundle
import com.huawei.common.base.mvp.BaseRxPresenter
import com.ralmeren.mexam.api.ExamApi

class CourseUnitExamPresenter : BaseRxPresenter<ICourseUnitExamView>() {

    private val examApi: ExamApi? by lazy {
        ExamApi.getInstance()
    }

    var examId: String? = null

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        bundle?.let {
            examId = bundle.getString("examCourseId")
        }
        // A missing bundle, a missing key or an empty string all end here, so no request is made
        // and loading is never shown.
        if (examId.isNullOrEmpty()) {
            mView.showEmpty()
            return
        }
        getExamDetail()
    }

    private fun getExamDetail() {
        mView.showLoading()
        examId?.let {
            val disposable = examApi?.getExamInfoByPost(it)?.subscribe(
                    { response ->
                        if (response.status == 99 || response.status == 0) {
                            mView.showEmpty()
                            return@subscribe
                        }
                        response.data?.also {
                            mView.showExamDetail(it)
                        } ?: kotlin.run {
                            mView.showEmpty()
                        }
                    },
                    { t ->
                        mView.showError(t)
                    },
                    {
                        mView.loadFinished()
                    },
                    {
                    }
            )
            addDisposableObserver(disposable)
        }
    }

}
