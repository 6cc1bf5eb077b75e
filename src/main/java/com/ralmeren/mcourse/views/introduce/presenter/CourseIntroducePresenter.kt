/*
 * Drives a course introduction screen. initData reads the course and class ids from the Bundle,
 * loads the introduce info through CourseAPI, filters its course runs and passes them to the view.
 * When the view reports a selected run through setClassSelected, the presenter stores it and
 * updates the cover, collect state, last-study record, screen-capture permission and tracking.
 * Enrollment and collect toggling call the API and report results to the view, keeping isCollect
 * in step. An RxBus subscription reloads the info after login or after a payment for the current
 * class, so initData must run before anything else.
 */
package com.ralmeren.mcourse.views.introduce.presenter

import android.os.Bundle
import com.huawei.common.base.mvp.BaseRxPresenter
import com.huawei.common.library.db.business.ScreenCaptureBiz
import com.huawei.common.utils.EmptyHelper
import com.huawei.common.utils.rxjava.SimpleObserver
import com.ralmeren.base.BaseApplication
import com.ralmeren.constants.LevelType
import com.ralmeren.constants.LoginPrefs
import com.ralmeren.mcourse.api.CourseAPI
import com.ralmeren.mcourse.views.introduce.contract.ICourseIntroduce
import com.ralmeren.model.data.course.ClassDetail
import com.ralmeren.model.data.course.CourseIntroducelInfo
import com.ralmeren.model.data.course.CourseStatus
import com.ralmeren.module.anlytics.EventTrack
import com.ralmeren.module.db.bissiness.LastStudyDBBiz
import com.ralmeren.utils.other.ShareUtils
import com.ralmeren.utils.rxjava.ActionType
import com.ralmeren.utils.rxjava.RxBus
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import okhttp3.ResponseBody

/**
 * Desc 课程详情
 */
class CourseIntroducePresenter : BaseRxPresenter<ICourseIntroduce>() {
    /**
     * Local copy of the server's collect state, set only on successful responses; collectORcancel
     * reads it to choose between adding and cancelling.
     */
    private var isCollect: Boolean = false
    /**
     * The run last passed to setClassSelected; getCourseEnrollment returns it and
     * setCurrentCourseEnrolled marks it active.
     */
    private var mCourseDetail: ClassDetail? = null
    private val courseAPI: CourseAPI by lazy { CourseAPI.getInstance() }

    private var edxCourseId: String? = null
    var classId: String? = null
    var edxCourseName: String? = null
    var edxCover: String? = null
    var source: String = ""
    var className: String? = null
    /**
     * Replaced on every successful introduce load; isSupportPay compares against it.
     */
    private var domainName: String? = null

    /**
     * A null bundle does nothing, so no load starts and no RxBus subscription is made. Missing
     * keys become empty strings, so an absent edxCourseId later makes getIntroduceInfo show the
     * empty state.
     */
    override fun initData(bundle: Bundle?) {
        bundle?.let {
            edxCourseId = it.getString("edxCourseId", "")
            classId = it.getString("class_id", "")
            edxCourseName = it.getString("course_name", "")
            edxCover = it.getString("course_cover", "")
            source = it.getString("extra_SOURCE", "")
            val goEvaluation = it.getBoolean("go_evaluation", false)
            mView.setName(edxCourseName)
            if (goEvaluation) {
                mView.goEvaluation()
            }
            getIntroduceInfo()
            observeRxBusEvent()
        }
    }

    /**
     * A null run only shows the empty state. Cover and name change only for non-empty values, but
     * classId always takes the run's course_id. doCollectStatus runs after that assignment, so it
     * queries the newly selected run.
     */
    fun setClassSelected(courseDetail: ClassDetail?) {
        courseDetail?.let {

            mCourseDetail = it

            it.media?.course_image?.let { edx ->
                if (edx.uri != null && edx.uri.isNotEmpty()) {
                    edxCover = edx.uri
                }
            }

            if (it.name != null && it.name.isNotEmpty()) {
                className = it.name
            }

            classId = it.course_id

            mView.setCover(edxCover, it.media?.course_video)

            mView.showCompleted()

            doCollectStatus()
            mView.refreshButtonStatus()

            LastStudyDBBiz.insertStudyRecord(classId, className, edxCover, LoginPrefs.getInstance().username, LevelType.TYPE_MOOC)
            val application = BaseApplication.getApplication()
            // Capture is blocked when the run is invitation-only or priced, for example
            // invitation_only false and hasPrice true gives false; the result is stored per course
            // id and applied to the view.
            val canCapture = !(it.invitation_only || it.hasPrice())
            ScreenCaptureBiz.insertScreenCapture(application, it.course_id, canCapture)
            mView.setCaptureEnable(canCapture)

            val shareCourseUrl = ShareUtils.getShareCourseUrl(classId, source)
            // The event carries edxCourseName, the course title, rather than the run's className.
            EventTrack.courseDetail(classId
                    ?: "", edxCourseName ?: "", shareCourseUrl, source)
        } ?: mView.showEmpty()

    }

    /**
     * Sends no request when edxCourseId is null or empty. A response leads to one of three
     * outcomes: offline view, empty view, or the filtered introduce info.
     */
    fun getIntroduceInfo() {
        if (edxCourseId.isNullOrEmpty()) {
            mView.showEmpty()
            return
        }
        courseAPI.getCourseIntroduce(edxCourseId)
                .subscribe(object : SimpleObserver<CourseIntroducelInfo>() {
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        // Registering the disposable lets the presenter dispose of the request
                        // with its other subscriptions.
                        addDisposableObserver(d)
                        mView.showLoading()
                    }

                    override fun onNext(t: CourseIntroducelInfo) {
                        super.onNext(t)
                        domainName = t.domain_name
                        // An offline course with an enrolled class passes this check and continues
                        // to the unpublished test and the run filtering.
                        if (CourseStatus.OFFLINE.contains(t.status) && !t.hasClassEnrolled()) {
                            mView.showOffline()
                        } else if ("unpublished" == t.status) {
                            mView.showEmpty()
                        } else {

                            if (EmptyHelper.isNotEmpty(t.title)) {
                                edxCourseName = t.title
                                mView.setName(edxCourseName)
                            }

                            // Hidden runs are only shown to enrolled users, staff, or when it is the selected class
                            val courseRunsList = ArrayList<ClassDetail>()
                            for (courseRun in t.courseRuns) {
                                // Each run is given the response's domain name before filtering,
                                // whether or not it is kept.
                                courseRun.domainName = domainName
                                // A hidden run that is inactive, not staff-visible and not the
                                // current classId is dropped; if every run is dropped, the empty
                                // state is shown.
                                if (!courseRun.hidden ||
                                        courseRun.is_active ||
                                        courseRun.is_course_staff ||
                                        courseRun.course_id == classId) {
                                    courseRunsList.add(courseRun)
                                }
                            }

                            if (EmptyHelper.isNotEmpty(courseRunsList)) {
                                // The response's runs are replaced by the filtered list, and the
                                // current classId is attached before the view receives it.
                                t.setCourseRuns(courseRunsList)
                                t.setClassId(classId)

                                mView.setIntroduceInfro(t)
                            } else {
                                mView.showEmpty()
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        mView.showError(e)
                    }
                })
    }

    /**
     * Returns silently when classId is empty. The tracking event is sent before the request, so it
     * is recorded even if enrollment fails.
     */
    fun postCourseEnrollment() {
        if (classId.isNullOrEmpty()) {
            return
        }
        val shareCourseUrl = ShareUtils.getShareCourseUrl(classId, source)
        EventTrack.enroll(classId ?: "", shareCourseUrl, source)
        courseAPI.postCourseEnrollment(classId)
                .subscribe(object : SimpleObserver<ResponseBody>() {
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        addDisposableObserver(d)
                        mView.showWaiting()
                    }

                    override fun onNext(t: ResponseBody) {
                        super.onNext(t)
                        // Marks the stored run active and broadcasts the enroll event to other
                        // RxBus subscribers before the view is told of success.
                        setCurrentCourseEnrolled()
                        RxBus.getInstance().send(RxBus.Event(ActionType.RXBUS_EVENT_ENROLL_COURSE))
                        mView.dimissWaiting()
                        mView.showEnrollStatus(true)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        mView.dimissWaiting()
                        mView.showEnrollStatus(false)
                    }
                })
    }

    /**
     * Errors are ignored, which leaves isCollect and the view's collect state unchanged.
     */
    private fun doCollectStatus() {
        if (classId.isNullOrEmpty()) {
            return
        }
        addDisposableObserver(
                courseAPI.getCollectStates(classId)
                        .subscribe({ item ->
                            if (item.isActive) {
                                isCollect = true
                                mView.refreshCollectStatus(true)
                            } else {
                                isCollect = false
                                mView.refreshCollectStatus(false)
                            }
                        }, { e ->
                        })
        )
    }

    /**
     * The choice depends on the cached isCollect, so it follows the last successful status or
     * toggle.
     */
    fun collectORcancel() {
        if (isCollect) {
            doCancleCollect()
        } else {
            doAddCollect()
        }
    }

    /**
     * Counts as success only when the returned item is active. On an inactive item or an error,
     * the failure is shown and isCollect keeps its value.
     */
    private fun doAddCollect() {
        addDisposableObserver(courseAPI.addCollect(classId)
                .subscribe({ item ->
                    if (item.isActive) {
                        isCollect = true
                        mView.showAddCollectResult(true)
                    } else {
                        mView.showAddCollectResult(false)
                    }
                }, { e ->
                    mView.showAddCollectResult(false)
                })
        )
    }

    /**
     * Any non-empty response string counts as a successful cancel; an empty string or an error
     * reports failure.
     */
    private fun doCancleCollect() {
        addDisposableObserver(courseAPI.cancleCollect(classId)
                .subscribe({ s ->
                    if (s.isNotEmpty()) {
                        isCollect = false
                        mView.showCancelCollectResult(true)
                    } else {
                        mView.showCancelCollectResult(false)
                    }
                }, { e ->
                    mView.showCancelCollectResult(false)
                })
        )
    }

    /**
     * Returns null until setClassSelected has received a non-null run.
     */
    fun getCourseEnrollment(): ClassDetail? {
        return mCourseDetail
    }

    /**
     * Does nothing when no run has been selected.
     */
    private fun setCurrentCourseEnrolled() {
        mCourseDetail?.let {
            it.is_active = true
        }

    }

    private fun observeRxBusEvent() {
        addDisposableObserver(RxBus.getInstance().toObserverable().subscribe(Consumer { event ->
            when (event.code) {
                // Reloads the introduce info for any course; RXBUS_EVENT_PAY_SUCCESS below reloads only for the
                // current class.
                ActionType.RXBUS_EVENT_LOGGED -> {
                    getIntroduceInfo()
                }
                ActionType.RXBUS_EVENT_PAY_SUCCESS -> {
                    // The event content is read as the paid class id; a reload happens only when
                    // it equals the current classId.
                    val id = event.content as String?
                    if (id == classId) {
                        getIntroduceInfo()
                    }
                }
            }
        }))
    }

    /**
     * Returns false before any successful load, because domainName is still null.
     */
    fun isSupportPay(): Boolean {
        return domainName == "hwdeveloper"
    }
}
