/*
 * Runs the exam detail screen. initData reads the course id from the launch bundle, loads the exam
 * detail, account and collect (favourite) state, and listens for paper submissions on the bus.
 * Results from ExamApi and CommonApi reach the view only through mView callbacks, and most
 * subscriptions are registered with addDisposableObserver. The presenter holds examCourseId,
 * examDetail, isCollect and account as shared state, so initData must run before any other call
 * that reads them. A second flow verifies an emailed or texted code, updates the name and email,
 * and runs a 60-second resend countdown.
 */
package com.ralmeren.mexam.detail.presenter

import android.annotation.SuppressLint
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.huawei.common.base.mvp.BaseRxPresenter
import com.huawei.common.utils.rxjava.RxTools
import com.huawei.common.utils.rxjava.SimpleObserver
import com.ralmeren.constants.BaseRouter
import com.ralmeren.constants.LoginPrefs
import com.ralmeren.mexam.R
import com.ralmeren.mexam.api.ExamApi
import com.ralmeren.mexam.detail.contractor.IExamDetailView
import com.ralmeren.mexam.model.CommonResponse
import com.ralmeren.mexam.model.ExamDetail
import com.ralmeren.mexam.model.PaperStatus
import com.ralmeren.mexam.model.PapersRequestParam
import com.ralmeren.model.api.common.CommonApi
import com.ralmeren.model.data.course.CollectItem
import com.ralmeren.model.data.user.Account
import com.ralmeren.module.anlytics.EventTrack
import com.ralmeren.utils.other.ShareUtils
import com.ralmeren.utils.rxjava.ActionType
import com.ralmeren.utils.rxjava.RxBus

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

import org.json.JSONObject

import retrofit2.HttpException

@Suppress("UNREACHABLE_CODE")
class ExamDetailPresenter : BaseRxPresenter<IExamDetailView>() {

    private val examApi: ExamApi by lazy {
        ExamApi.getInstance()
    }

    /**
     * Set only in initData from the bundle. If it stays null, the collect calls do nothing and the
     * detail request is sent with a null id.
     */
    private var examCourseId: String? = null

    private val commonApi: CommonApi by lazy {
        CommonApi.getInstance()
    }

    /**
     * Assigned only once parseExamDetail passes both of its checks. Until then the build, switch
     * and share methods see null and fall back to null or 0.
     */
    private var examDetail: ExamDetail? = null
    /**
     * A local copy of the server's collect state. toggleCollect chooses between add and cancel
     * from this value alone.
     */
    private var isCollect = false
    var account: Account? = null
    /**
     * Holds the resend countdown subscription so that a restart or a successful verification can
     * stop it.
     */
    internal var countDownDisposable: Disposable? = null

    override fun initData(bundle: Bundle?) {

        // Visitors return here, before the bundle is read, so nothing is loaded and no bus
        // subscription is made.
        if (LoginPrefs.getInstance().isVisitor) {
            mView.showVisitorView()
            return
        }

        bundle?.run {
            examCourseId = getString("examCourseId")
        }

        // The visit is tracked with an empty id when the bundle has none.
        EventTrack.visit(ShareUtils.getShareExamUrl(examCourseId ?: ""))
        getAccount()
        getExamDetail(examCourseId)
        getCollectStates()
        observeRxBusEvent()
    }

    private fun parseExamDetail(examDetail: ExamDetail) {
        // The mobile check runs before the permission check. A rejected detail is never stored, so
        // later reads still see the previous value or null.
        if (!examDetail.isMobileExam) {
            mView.showNotMobileExam()
            return
        }
        if (!examDetail.havePermission()) {
            mView.showPermissionDenied(examDetail.ownerUserName)
            return
        }
        this.examDetail = examDetail
        mView.showCompleted()
        mView.setExamDetailInfo(examDetail)
    }

    internal fun getAccount(noticeView: Boolean = false) {
        // Only the first element of the returned list is used. An empty list leaves account
        // unchanged, and errors are ignored. noticeView is true only when refreshing after an
        // update.
        addDisposableObserver(examApi.getAccount().subscribe({
            if (it.isNotEmpty()) {
                account = it[0]
                if (noticeView) {
                    mView.onAccountUpdate(account)
                }
            }
        }, { }))

    }

    private fun getExamDetail(examCourseId: String?) {
        // The safe call means nothing happens, not even the loading view, if the API returns no
        // observable.
        examApi.getExamInfoByPost(examCourseId)?.subscribe(object : SimpleObserver<CommonResponse<ExamDetail>>() {
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                addDisposableObserver(d)
                mView.showLoading()
            }

            override fun onNext(response: CommonResponse<ExamDetail>) {
                super.onNext(response)
                // Status 99 or 0 shows the empty view. Any other status with data queries the
                // price and then parses the detail. Null data shows an exception with no cause.
                if (response.status == 99 || response.status == 0) {
                    mView.showEmpty()
                } else {
                    mView.showCompleted()
                    response.data?.run {
                        // The price request starts before parseExamDetail stores examDetail. Its
                        // callback reads the field whenever the response arrives.
                        queryPrice()
                        parseExamDetail(this)
                    } ?: mView.showExeption(null)
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mView.showExeption(e)
            }
        })
    }

    private fun queryPrice() {
        addDisposableObserver(examApi.queryExamPrice(examCourseId).subscribe(Consumer {
            mView.refreshPermission(examDetail, it)
        }, Consumer {
            // HTTP 400, 401 or 403 is handled as "no price" by refreshing permission with null.
            // Other HTTP codes and non-HTTP errors show the exception.
            if (it is HttpException) {
                when (it.code()) {
                    400, 401, 403 -> {
                        mView.refreshPermission(examDetail, null)
                    }
                    else -> {
                        mView.showExeption(it)
                    }
                }
            } else {
                mView.showExeption(it)
            }
        }))
    }

    fun requestExamDetail() {
        getExamDetail(examCourseId)
    }

    /**
     * The examination id and name each fill two fields. The last two arguments are fixed at 1.
     * Every detail field is null until the detail is loaded.
     */
    fun buildExamDetailRequest(): PapersRequestParam {
        return PapersRequestParam(
            examDetail?.examinationId?.toString(),
            examDetail?.examinationName,
            examDetail?.composeType,
            examCourseId,
            examDetail?.answerSequence,
            examDetail?.examinationId?.toString(),
            examDetail?.examinationName,
            1,
            1
        )
    }

    /**
     * Marks the paper as started from this screen. The switch count and the result-in-confirm flag
     * default to 0 when no detail is loaded.
     */
    fun buildPaperStatus(): PaperStatus {
        return PaperStatus(
            PaperStatus.FROM_START_DO_EXAM,
            "2",
            examDetail?.showAnalysis,
            examDetail?.allRepeatTimes,
            examDetail?.repeatTimes,
            examDetail?.showExamResultFlag
        ).apply {
            this.switchCount = examDetail?.switchTimes ?: 0
            this.showExamResultInConfirm = examDetail?.isShowAnswer ?: 0
        }
    }

    fun switchCount() = examDetail?.switchTimes ?: 0

    fun actionOfSwitcher() = examDetail?.actionAfterCheat ?: 0

    /**
     * True only when isCertification is exactly 1. Any other value, or no loaded detail, gives
     * false.
     */
    fun shouldConfirmUserInfo(): Boolean {
        return examDetail?.isCertification == 1
    }

    private fun observeRxBusEvent() {
        // The bus subscription is registered with the presenter's disposables, like the network
        // calls.
        RxBus.getInstance().toObserverable().subscribe(object :
            SimpleObserver<RxBus.Event>() {
            override fun onSubscribe(d: Disposable) {
                addDisposableObserver(d)
            }

            override fun onNext(event: RxBus.Event) {
                // Only a paper submission reloads the detail. All other bus events are ignored.
                if (event.code == ActionType.RXBUS_EVENT_EXAM_SUBMISSON_SUCCESS)
                    requestExamDetail()
            }

        })
    }

    fun share(context: AppCompatActivity) {
        // Does nothing before a detail is stored. The message is the formatted share text followed
        // by a URL built from examinationId.
        examDetail?.run {
            val content = context.resources.getString(R.string.v2_edx_share_content,
                this.examinationName
            ) + ShareUtils.getShareExamUrl(this.examinationId.toString())
            BaseRouter.startSharePanel(context, this.examinationName, content)
        }
    }

    /**
     * 获取试卷收藏状态
     */
    private fun getCollectStates() {
        // Runs only when a course id is known. Errors are swallowed, so isCollect stays false.
        examCourseId?.run {
            addDisposableObserver(commonApi.getCollectStates(this, "exam")
                .subscribe(Consumer<CollectItem> {
                    isCollect = it.isActive
                    mView.refreshCollectStatus(it.isActive)
                }, Consumer<Throwable> { }))
        }
    }

    fun toggleCollect() {

        // If the collect state has not arrived yet, isCollect is still false and this adds a
        // collect.
        if (isCollect) {
            cancelCollect()
        } else {
            addCollect()
        }

    }

    private fun addCollect() {
        examCourseId?.run {
            addDisposableObserver(commonApi.addCollect(this, "exam")
                .subscribe(Consumer { collectItem ->
                    if (collectItem.isActive) {
                        isCollect = true
                        mView.showAddCollectResult(true)
                    } else {
                        mView.showAddCollectResult(false)
                    }
                }, Consumer {
                    mView.showAddCollectResult(false)
                }))
        }
    }

    private fun cancelCollect() {
        examCourseId?.run {
            addDisposableObserver(commonApi.cancelCollect(this, "exam")
                .subscribe(Consumer {
                    // A non-empty response counts as a successful cancel.
                    if (it.isNotEmpty()) {
                        isCollect = false
                        mView.showCancelCollectResult(true)
                    } else {
                        mView.showCancelCollectResult(false)
                    }
                }, Consumer {
                    mView.showCancelCollectResult(false)
                }))
        }
    }

    fun sendVerifyCode(address: String) {
        addDisposableObserver(examApi.sendVerifyCode(address).subscribe(Consumer {
            // The response body is parsed as JSON. A "failed" status reports error_msg and returns
            // before the countdown starts.
            val jsonObject = JSONObject(it.string())
            if (jsonObject.optString("status") == "failed") {
                mView.sendCodeFail(jsonObject.optString("error_msg"))
                return@Consumer
            }
            countDownSMSCode()
        }, Consumer {
            mView.sendCodeFail(null)
        }))
    }

    @SuppressLint("CheckResult")
    private fun verifyCode(name: String, email: String, code: String?) {
        // Order matters here: the code is verified first, then the countdown is stopped, then the
        // name and email are updated.
        addDisposableObserver(
            examApi.verifyCode(email, code).subscribe(Consumer {
                val jsonObject = JSONObject(it.string())
                if (jsonObject.optString("status") == "failed") {
                    mView.verifyCodeFail(jsonObject.optString("error_msg"))
                    return@Consumer
                }
                countDownDisposable?.dispose()
                mView.verifyCodeSuccess()

                // zip emits only after both updates succeed, and an error from either one reports
                // failure. The second account is the result, but only completion is used.
                addDisposableObserver(
                    Observable.zip(
                        examApi.rxUpdateAccount("name", name),
                        examApi.rxUpdateAccount("email", email),
                        BiFunction<Account, Account, Account> { t1, t2 -> t2 }).subscribe(
                        {
                            // The cached account is patched at once, and getAccount(true) then
                            // reloads it from the server and notifies the view.
                            account?.name = name
                            account?.email = email
                            getAccount(true)
                            mView.onUpdateInfoFinish(true)
                        },
                        {
                            mView.onUpdateInfoFinish(false)
                        }
                    )
                )
            }, Consumer {
                mView.verifyCodeFail(null)
            })
        )
    }

    fun updateNameAndEmail(name: String, email: String, code: String?) {
        // Without a code, only the name can change. An unchanged name reports success with no
        // request, and the email argument is ignored. A non-empty code sends both values through
        // verification.
        if (code.isNullOrEmpty()) {
            if (name == account?.name) {
                mView.onUpdateInfoFinish(true)
                return
            }
            updateName(name)
        } else {
            verifyCode(name, email, code)
        }
    }

    private fun updateName(name: String) {
        addDisposableObserver(examApi.rxUpdateAccount("name", name).subscribe(
            Consumer {
                // Same patch-then-reload sequence as the verified path, but for the name only.
                account?.name = name
                getAccount(true)
                mView.onUpdateInfoFinish(true)
            }, Consumer {
                mView.onUpdateInfoFinish(false)
            }
        ))
    }

    @SuppressLint("CheckResult")
    private fun countDownSMSCode() {
        // Disposing first keeps two countdowns from driving the view at once when a code is
        // resent.
        countDownDisposable?.dispose()
        // Interval ticks 0 through 60 (take 61) are mapped to 60 minus the tick. Tick 0 gives 60
        // and tick 5 gives 55. The last tick, 60, gives 0 at about 60 seconds, and the stream then
        // completes.
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(61).map {
                60 - it
            }.compose(RxTools.ioToMain())
            .subscribe(object : SimpleObserver<Long>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    // This subscription is kept only in countDownDisposable and is not passed to
                    // addDisposableObserver.
                    countDownDisposable = d
                    mView.resendCodeStatus(false, 60)
                }

                override fun onNext(t: Long) {
                    super.onNext(t)
                    mView.resendCodeStatus(false, t.toInt())
                }

                override fun onComplete() {
                    super.onComplete()
                    // Completion re-enables resending and shows 0.
                    mView.resendCodeStatus(true, 0)
                }
            })
    }

}
