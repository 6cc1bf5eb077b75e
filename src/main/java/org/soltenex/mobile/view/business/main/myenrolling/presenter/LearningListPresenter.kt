/*
 * Loads one paged learning list, of programs, courses, exams or SPOC courses, picked by the type
 * string from the start bundle and filtered by status and an optional keyword. initData reads the
 * bundle, loads page 1 unless in search mode, then subscribes to RxBus. Every load goes through
 * loadLearningList, which sends it to one API call chosen by type, and each reply is handed to the
 * view. Each reply also stores its total in a map keyed by type plus status, which
 * readCountFromCountMap reads. Visitors get a visitor or login screen instead of any request.
 */
package org.soltenex.mobile.view.business.main.myenrolling.presenter

import android.os.Bundle
import android.text.TextUtils

import com.huawei.common.base.mvp.BaseRxPresenter
import com.huawei.common.utils.rxjava.SimpleObserver
import com.ralmeren.constants.LevelType
import com.ralmeren.constants.LoginPrefs
import com.ralmeren.utils.rxjava.ActionType
import com.ralmeren.utils.rxjava.RxBus

import io.reactivex.disposables.Disposable

import java.util.LinkedHashMap

import okhttp3.ResponseBody

import org.soltenex.mobile.model.api.home.HomeApi
import org.soltenex.mobile.model.data.course.paging.LearningPage
import org.soltenex.mobile.model.data.exam.Exams
import org.soltenex.mobile.model.data.program.ProgramResponse
import org.soltenex.mobile.view.business.main.myenrolling.contract.ILearningListView

/**
 * 类描述：我的在线学习列表的创建
 */
open class LearningListPresenter : BaseRxPresenter<ILearningListView>() {

    /**
     * 列表的类型
     * 上一页传递过来的参数
     */
    var type: String? = null

    /**
     * 根据不同的类型请求不同的状态
     */
    var status: String? = null

    /**
     * 按类型和状态记录每个列表的总数
     */
    private val allCountOfList: MutableMap<String, Int> = LinkedHashMap()

    /**
     * 当前页码
     */
    var currentPage: Int = 0

    /**
     * 判断是不是搜索
     */
    private var isSearch: Boolean = false

    /**
     * 搜索的关键字
     */
    private var keyWord: String? = null

    // 刷新
    var refreshOnResume = false

    /**
     * Created on the first request, so building the presenter makes no API instance.
     */
    private val homeApi: HomeApi by lazy { HomeApi.getInstance() }

    fun isVisitor(): Boolean {
        // Read on every call, so a login or logout made elsewhere is seen by the next load.
        val prefs: LoginPrefs = LoginPrefs.getInstance()
        return prefs.isVisitor()
    }

    override fun initData(bundle: Bundle?) {
        // With a null bundle, type stays null and loadLearningList matches no branch, so no
        // request is ever made.
        bundle?.let {
            type = bundle.getString("COURSELIST_TYPE")
            status = bundle.getString("type_status_list")
            isSearch = bundle.getBoolean("type_search", false)
            keyWord = bundle.getString("search_keyword")
        }
        // In search mode the first load waits for setKeyWord, so no unfiltered list is fetched
        // before a keyword exists.
        if (isSearch) {
            //do nothing.
        } else {
            loadFirstPageData(true)
        }
        // Subscribed after the first load starts; the Disposable is registered so it ends with the
        // presenter.
        observeRxBusEvent()
    }

    /**
     * 重试
     */
    override fun retry() {
        // Unlike loadFirstPageData, which only shows the visitor view, a visitor who retries is
        // sent to the login screen.
        if (!isVisitor()) {
            loadFirstPageData(showLoading = true)
        } else {
            mView.openLoginActivity()
        }
    }
    /**
     * 从第一页加载解释，比如刷新
     */
    fun loadFirstPageData(showLoading: Boolean) {
        if(!isVisitor()){
            // Page 1 is recorded before the request, which is what lets loadNextPageData ask for
            // page 2 later.
            currentPage = 1
            loadLearningList(showLoading, 1)
        }else{
            mView.showVisitor()
        }
    }

    /**
     * 加载下一页数据
     */
    fun loadNextPageData() {
        // currentPage below 1 means no first page was requested (it starts at 0, or the user is a
        // visitor), so load-more is just closed.
        if (currentPage >= 1) {
            loadLearningList(false, currentPage + 1)
        } else {
            mView.finishLoadMore()
        }
    }

    /**
     * 设置关键字
     */
    fun setKeyWord(keyWord: String) {
        this.keyWord = keyWord
        // A new keyword always restarts at page 1 with the loading indicator.
        loadFirstPageData(true)
    }

    /**
     * 获取这个关键字
     */
    fun getKeyWord(): String? {
        return keyWord
    }

    /**
     * 加载学习的列表
     *
     * @param showLoading 是否展示加载中
     * @param page        页码
     */
    private fun loadLearningList(showLoading: Boolean, page: Int) {
        // There is no else branch: any other type, including null, sends no request and leaves the
        // view as it is.
        when (type) {
            "type_program" -> getProgramList(showLoading, page)
            "type_course" -> getCourseList(showLoading, page)
            "type_exam" -> getExamList(showLoading, page)
            "type_spoc" -> getSpocList(showLoading, page)
        }
    }

    /**
     * 切换注册状态
     */
    fun changeEnrollment(courseId:String,position:Int) {
        homeApi.changeEnrollment(courseId)
                .subscribe(object : SimpleObserver<ResponseBody>() {
                    override fun onNext(responseBody: ResponseBody) {
                        super.onNext(responseBody)
                        // The event carries status plus isSearch, for example
                        // "type_learningfalse", so the list that made the change can tell the
                        // event is its own and skip reloading.
                        RxBus.getInstance().send(RxBus.Event(ActionType.RXBUS_EVENT_CANCEL_ENROLL_COURSE, status + isSearch))
                        // Reported only after the event is sent, so other course and SPOC lists
                        // are already refreshing.
                        mView.changeEnrollmentSuccess(position)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        mView.changeEnrollmentFailed()
                    }
                })
    }

    /**
     * 获取学过的课程列表
     *
     * @param showLoading 是否展示loading
     * @param page        页码
     **/
    private fun getCourseList(showLoading: Boolean, page: Int) {
        // Computed once so the same value goes to the API and to the broadcast check below.
        val completeStatus = getCompleteStatus()
        homeApi.getEnrolledCourseList(false, page, completeStatus, keyWord)
                .subscribe(object : SimpleObserver<LearningPage>() {
                    override fun onSubscribe(d: Disposable) {
                        addDisposableObserver(d)
                        if (showLoading) {
                            mView.showLoading()
                        }
                    }

                    override fun onNext(pageBeans: LearningPage) {
                        // Recorded before the view callback, so a count read inside
                        // onLoadCourseComplete already holds this reply's total.
                        recordCount(pageBeans.total_count)
                        mView.onLoadCourseComplete(pageBeans, "type_course")
                        // Only the unfiltered list, status "type_all" or an unknown status,
                        // broadcasts its total as the course count.
                        if (completeStatus == null) {
                            RxBus.getInstance().send(RxBus.Event(ActionType.RXBUS_EVENT_GET_COURSE_COUNT, pageBeans.total_count))
                        }
                    }

                    override fun onError(e: Throwable) {
                        // A failed request of any kind, on any page, shows the empty state.
                        mView.showEmpty()
                    }
                })
    }

    /**
     * 获取学过的考试列表
     *
     * @param showLoading 是否展示loading
     * @param page        页码
     */
    private fun getExamList(showLoading: Boolean, page: Int) {
        homeApi.getExamList(page, getCompleteStatus(), keyWord)
                .subscribe(object : SimpleObserver<Exams>() {
                    override fun onSubscribe(d: Disposable) {
                        addDisposableObserver(d)
                        if (showLoading) {
                            mView.showLoading()
                        }
                    }

                    override fun onNext(pageBeans: Exams) {
                        mView.onLoadExamComplete(pageBeans)
                        // Recorded after the view callback, so a count read inside
                        // onLoadExamComplete still gets the previous total for this key, 0 the
                        // first time.
                        recordCount(pageBeans.totalCount)
                    }

                    override fun onError(e: Throwable) {
                        mView.showEmpty()
                    }
                })
    }

    /**
     * 获取SPOC学过的课程列表
     *
     * @param showLoading 是否展示loading
     * @param page        页码
     **/
    private fun getSpocList(showLoading: Boolean, page: Int) {
        val spocCourseStatus = getSpocCourseStatus()
        // Unlike getCourseList, which sends a nullable int, the SPOC call gets a status string and
        // the SPOC level type.
        homeApi.getEnrolledCourseSpocList(false, page, spocCourseStatus, keyWord, LevelType.TYPE_SPOC)
                .subscribe(object : SimpleObserver<LearningPage>() {
                    override fun onSubscribe(d: Disposable) {
                        addDisposableObserver(d)
                        if (showLoading) {
                            mView.showLoading()
                        }
                    }

                    override fun onNext(pageBeans: LearningPage) {
                        recordCount(pageBeans.total_count)
                        mView.onLoadCourseComplete(pageBeans, "type_spoc")
                    }

                    override fun onError(e: Throwable) {
                        mView.showEmpty()
                    }
                })
    }

    /**
     * 获取项目列表
     *  @param showLoading 是否展示loading
     *  @param page 页码
     */
    private fun getProgramList(showLoading: Boolean, page: Int) {
        homeApi.getProgramList(page, keyWord)
                .subscribe(object : SimpleObserver<ProgramResponse>() {

                    override fun onSubscribe(d: Disposable) {
                        addDisposableObserver(d)
                        if (showLoading) mView.showLoading()
                    }

                    override fun onNext(t: ProgramResponse) {
                        super.onNext(t)
                        // The program request ignores status, yet the total is still keyed by type
                        // plus status, for example "type_program" plus "type_all".
                        recordCount(t.pagination?.total_count ?: 0)
                        mView.onLoadProgramComplete(t)
                    }

                    override fun onError(e: Throwable) {
                        mView.showEmpty()
                    }
                })
    }

    /**
     * 监听相关rxBus事件
     */
    private fun observeRxBusEvent() {
        RxBus.getInstance().toObserverable()
                .subscribe(object : SimpleObserver<RxBus.Event>() {
                    override fun onSubscribe(d: Disposable) {
                        addDisposableObserver(d)
                    }

                    override fun onNext(event: RxBus.Event) {

                        // && binds tighter than ||, so evaluation events mark every list type,
                        // while enroll and exam-submission events mark only course and exam lists.
                        if (event.code == ActionType.RXBUS_EVENT_ENROLL_COURSE && "type_course" == type ||
                                (event.code == ActionType.RXBUS_EVENT_EXAM_SUBMISSON_SUCCESS && "type_exam" == type) ||
                                event.code == ActionType.RXBUS_EVENT_ADD_EVALUATION) {
                            // Only a flag is set here; whoever reads refreshOnResume decides when
                            // to reload.
                            refreshOnResume = true
                        }
                        if (event.code == ActionType.RXBUS_EVENT_CANCEL_ENROLL_COURSE) {
                            // Exam and program lists ignore cancellations because their data does
                            // not come from enrollment.
                            if (type == "type_course" || type == "type_spoc") {
                                val ownContent = status + isSearch
                                // The content is expected to be the string built in
                                // changeEnrollment; a list whose status plus isSearch matches it
                                // skips the reload, even if its type differs.
                                val content = event.content as String
                                if (ownContent != content) {
                                    // Reloads without a loading indicator so that lists in the
                                    // background refresh quietly.
                                    loadFirstPageData(false)
                                }
                            }
                        } else if (event.code == ActionType.RXBUS_EVENT_LOGGED) {
                            // After login every list reloads from page 1 with the loading
                            // indicator.
                            loadFirstPageData(true)
                        } else if (event.code == ActionType.RXBUS_EVENT_LOGOUT) {
                            mView.showVisitor()
                        }
                    }
                })
    }

    /**
     * 获取完成的状态
     *
     * @return 完成的状态
     */
    private fun getCompleteStatus(): Int? {
        // Maps "type_learning" to 0 and "type_completed" to 1; "type_all", "type_not_start", null
        // or any other value gives null, meaning no filter.
        var completeStatus: Int? = null
        if (TextUtils.equals(status,
                        "type_learning")) {
            completeStatus = 0
        } else if (TextUtils.equals(status,
                        "type_completed")) {
            completeStatus = 1
        } else if (TextUtils.equals(status,
                        "type_all")) {
            completeStatus = null
        }
        return completeStatus
    }


    /**
     * 获取SPOC完成的状态
     *
     * @return 完成的状态
     */
    private fun getSpocCourseStatus(): String {
        // Maps the shared status strings to SPOC API values; "type_all" and any unmatched or null
        // status give the empty string.
        var completeStatus = ""
        if (TextUtils.equals(status,
                        "type_learning")) {
            completeStatus = "in_progress"
        } else if (TextUtils.equals(status,
                        "type_not_start")) {
            completeStatus = "not_start"
        } else if (TextUtils.equals(status,
                        "type_completed")) {
            completeStatus = "has_ended"
        } else if (TextUtils.equals(status,
                        "type_all")) {
            completeStatus = ""
        }
        return completeStatus
    }

    /**
     * 记录全部的数量
     *
     * @param countOfAll 总数
     */
    private fun recordCount(countOfAll: Int) {
        // Kotlin's nullable string plus turns null into the text "null", so a missing status gives
        // a key such as "type_coursenull" rather than failing.
        allCountOfList[type + status] = countOfAll
    }

    /**
     * 读取当前类型和状态下记录的总数
     */
    fun readCountFromCountMap(): Int {
        // Built the same way as in recordCount, for example "type_course" plus "type_learning"
        // gives "type_coursetype_learning".
        val userCountData = type + status
        val userCount = allCountOfList[userCountData]
        // 0 until a reply for this exact type and status has arrived; a failed request records
        // nothing.
        return if (userCount == null) 0 else userCount
    }
}
