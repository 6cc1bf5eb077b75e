/*
 * Drives the course evaluation screen through CourseAPI and passes each result or error to
 * ICourseAccessView. It requests pages of evaluations, posts a new evaluation, appends content,
 * replies to responses and fetches the evaluation status. Its shared state is the page index plus
 * two flags, isLoadingMore and isRefresh, which decide how a list result is shown. A successful
 * post or append calls refresh, which reloads page 1 and the status together. courseId must be set
 * before loading, and setting it resets paging.
 */
package com.ralmeren.mcourse.views.introduce.presenter

import com.huawei.common.base.mvp.BaseRxPresenter
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.utils.rxjava.SimpleObserver
import com.ralmeren.base.BaseApplication
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.api.CourseAPI
import com.ralmeren.mcourse.model.CourseEvaluation
import com.ralmeren.mcourse.model.EvaluationResponseResult
import com.ralmeren.mcourse.model.UserEvaluation
import com.ralmeren.mcourse.views.introduce.contract.ICourseAccessView
import com.ralmeren.utils.rxjava.ActionType
import com.ralmeren.utils.rxjava.RxBus
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import okhttp3.ResponseBody

class CourseAssessPresenter: BaseRxPresenter<ICourseAccessView>() {
    /**
     * Setting a course always restarts paging at page 1. The loading calls return early while this
     * is null or empty.
     */
    var courseId: String? = null
        set(value) {
            field = value
            mPageIndex = 1
        }
    private val courseApi: CourseAPI by lazy {
        CourseAPI.getInstance()
    }
    /**
     * A 1-based page index. loadMore raises it before its request, a failed load-more lowers it
     * again, and refresh resets it to 1.
     */
    private var mPageIndex: Int = 1
    /**
     * Set by loadMore and cleared in onNext or onError of the list request. It routes the result
     * to loadingMoreEvaluation.
     */
    private var isLoadingMore: Boolean = false
    /**
     * Set by refresh and cleared when the list request ends. It makes the result replace the list
     * and close the wait dialog.
     */
    private var isRefresh: Boolean = false

    var courseName: String? = null

    /**
     * 获取评价列表
     */
    fun getEvaluationList() {
        if(courseId.isNullOrEmpty())return
        courseApi.getCourseEvaluationList(courseId!!, mPageIndex).subscribe(object : SimpleObserver<CourseEvaluation>() {
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                addDisposableObserver(d)
                // The full loading view appears only for a plain load, because refresh and
                // load-more have their own indicators.
                if (!isLoadingMore && !isRefresh) {
                    mView.showLoading()
                }
            }

            override fun onNext(t: CourseEvaluation) {
                super.onNext(t)
                // Load-more is checked first, then refresh, and otherwise the result is treated as
                // an initial load.
                if (isLoadingMore) {
                    isLoadingMore = false
                    mView.loadingMoreEvaluation(t)
                } else if (isRefresh) {
                    isRefresh = false
                    mView.hideWait()
                    mView.showEvaluationResult(t)
                } else {
                    mView.showEvaluationResult(t)
                    mView.showLoadingCompleted()
                    // The `== true` test means a null list does not count as empty.
                    if(t.evaluationItems?.isEmpty() == true) {
                        mView.showEmpty()
                        mView.setLoadMoreEnable(false)
                    }
                }
                // This check runs after every branch, so it decides the final load-more state. For
                // example, page 2 of 3 enables load-more, while page 3 of 3 disables it.
                if (mPageIndex >= t.evaluationPage) {
                    mView.setLoadMoreEnable(false)
                } else {
                    mView.setLoadMoreEnable(true)
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                if (isLoadingMore) {
                    // Example: a failed request for page 3 sets the index back to 2, so the next
                    // loadMore asks for 3 again.
                    mPageIndex -- //上拉刷新失败后，下次刷新依然刷新当前页
                    isLoadingMore = false
                    mView.showLoadMoreFailed()
                } else {
                    // Clearing the flag keeps a later success from being taken for a refresh.
                    isRefresh = false
                    mView.showError(e)
                }
            }
        })
    }

    /**
     * 发布评论
     */
    fun postAssement(content: String, rating: Float) {
        if(courseId.isNullOrEmpty())return
        val evaluation = UserEvaluation().apply {
            this.courseId = this@CourseAssessPresenter.courseId
            // The rating is sent in its string form, so 4.5f becomes "4.5".
            this.evaluationScore = rating.toString()
            this.evaluationMassage = content
        }
        courseApi.postEvaluation(evaluation).subscribe(object: SimpleObserver<UserEvaluation>() {
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                addDisposableObserver(d)
                mView.showWait()
            }

            override fun onNext(responseBody: UserEvaluation) {
                super.onNext(responseBody)
                // The wait dialog shown in onSubscribe stays open until the refreshed list arrives
                // and its refresh branch calls hideWait.
                refresh()
                // Broadcasts the new evaluation on RxBus for any other subscribers.
                RxBus.getInstance().send(RxBus.Event(ActionType.RXBUS_EVENT_ADD_EVALUATION))
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mView.hideWait()
                mView.showError(e)
            }
        })
    }

    fun appendEvaluation(appendContent: String) {
        if(courseId.isNullOrEmpty())return
        // The body of the reply is never read. Success only triggers refresh.
        courseApi.appendEvaluation(courseId!!, appendContent).subscribe(object: SimpleObserver<ResponseBody>() {
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                addDisposableObserver(d)
                mView.showWait()
            }

            override fun onNext(t: ResponseBody) {
                super.onNext(t)
                refresh()
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mView.hideWait()
                mView.showError(e)
            }
        })
    }

    fun postEvaluationResponse(staffResponseId: String, responseUserUuid: String?, replyContent: String) {
        // Unlike the other calls, courseId is passed as it is, without the empty check. Success
        // adds the returned data through addResponseSuccess instead of reloading the list.
        courseApi.postEvaluationResponse(courseId, staffResponseId, replyContent, responseUserUuid)
            .subscribe(object: SimpleObserver<EvaluationResponseResult>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    mView.showWait()
                    addDisposableObserver(d)
                }

                override fun onNext(t: EvaluationResponseResult) {
                    super.onNext(t)
                    mView.hideWait()
                    mView.addResponseSuccess(t.data)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    mView.hideWait()
                    // Failures appear as a short toast with a fixed message rather than through
                    // showError.
                    ToastUtils.toastShort(BaseApplication.getApplication(), R.string.create_new_data_request_exception)
                }
            })
    }

    private fun refresh() {
        // Both values must be set before getEvaluationList. This way onSubscribe skips showLoading
        // and onNext takes the refresh branch.
        isRefresh = true
        mPageIndex = 1
        getEvaluationList()
        getEvaluationStatus()
    }

    fun loadMore() {
        isLoadingMore = true
        mPageIndex++
        getEvaluationList()
    }

    /**
     * Repeats the current page request with the flags as they are, and also reloads the status.
     */
    override fun retry() {
        getEvaluationList()
        getEvaluationStatus()
    }

    fun getEvaluationStatus() {
        if (courseId.isNullOrEmpty()) return
        // Errors go to an empty consumer, so a failed status request shows nothing.
        addDisposableObserver(courseApi.getEvaluationStatus(courseId!!).subscribe(Consumer {
            mView.showEvaluationStatus(it)
        }, Consumer<Throwable> { }))
    }
}
