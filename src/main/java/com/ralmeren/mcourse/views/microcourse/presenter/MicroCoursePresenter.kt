/*
 * Drives a micro-course detail screen. initData first reads the course id, tab index and source
 * from the launch bundle, then subscribes to bus events, then fetches the course introduction. The
 * fetch result chooses an offline, empty or loaded state. On a load, the first course run becomes
 * courseDetail, which backs the name and id getters, and the collect status is then queried. The
 * isCollect flag is set by that query and by the add and cancel results, and it decides what
 * collectOrCancel does next. A visitor gets the visitor view, and no subscription or fetch starts.
 */
package com.ralmeren.mcourse.views.microcourse.presenter

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.model.course.IBlock
import com.huawei.common.base.model.course.VideoBlockModel
import com.huawei.common.base.mvp.BaseRxPresenter
import com.huawei.common.utils.EmptyHelper
import com.ralmeren.constants.LoginPrefs
import com.ralmeren.mcourse.api.CourseAPI
import com.ralmeren.mcourse.utils.CourseStatusUtil
import com.ralmeren.mcourse.views.microcourse.contract.IMicroCourse
import com.ralmeren.model.data.course.ClassDetail
import com.ralmeren.model.data.course.CourseStatus
import com.ralmeren.module.anlytics.EventTrack
import com.ralmeren.utils.other.ShareUtils
import com.ralmeren.utils.rxjava.ActionType
import com.ralmeren.utils.rxjava.RxBus

class MicroCoursePresenter : BaseRxPresenter<IMicroCourse>() {
    /**
     * Set from the loaded run's course_id. It is the key for the collect calls, the share URL and
     * payment-success matching, and it stays null until a load succeeds.
     */
    var classId: String ?= null

    /**
     * Comes from the bundle key "edxCourseId". If it is missing or empty, getClassesInfo shows the
     * empty state without a request.
     */
    private var edxCourseId: String ?= null

    var cover: String ?= null

    /**
     * Read from "extra_SOURCE", with "" when the key is absent. It is passed to the share URL and
     * to analytics.
     */
    var source = ""

    private val courseAPI: CourseAPI by lazy {
        CourseAPI.getInstance()
    }

    var courseDetail: ClassDetail ?= null
    val edxCourseName: String
        //获取课程名字
        get() {
            return courseDetail?.name ?: ""
        }

    /**
     * Returns "" until a course run has been loaded.
     */
    fun getEdxCourseId(): String {
        return courseDetail?.course_id ?: ""
    }

    val userName: String
        get() {
            return LoginPrefs.getInstance().username
        }

    override fun initData(bundle: Bundle?) {
        if (LoginPrefs.getInstance().isVisitor) {
            mView.showVisitorView()
            return
        }
        // These fields must be set before getClassesInfo runs, because that fetch reads
        // edxCourseId.
        if (bundle != null) {
            edxCourseId = bundle.getString("edxCourseId")
            tabIndex = bundle.getInt("micro_tab_index")
            source = bundle.getString("extra_SOURCE", "")
            bundle.getString("course_name")?.let {
                mView.setCourseName(it)
            }
        }
        observeRxBusEvent()
        getClassesInfo()
    }

    /**
     * 构建视频课程列表数据
     *
     * @param block
     * @return
     */
    fun buildVideoBundle(block: IBlock): Bundle? {
        // Callers must pass a VideoBlockModel, since any other IBlock fails this cast.
        val videoBlock = block as VideoBlockModel
        val data = videoBlock.data
        val intent = Intent()
        intent.putExtra("videoCourseId", videoBlock.courseId) // 当前选课的courseId
        intent.putExtra("videoRecourseId", videoBlock.blockId)
        intent.putExtra("videoTitle", videoBlock.displayName)
        // Both branches pass the same source and URL. Only this branch adds videoID, so the
        // receiver gets it only when the data has one.
        if (EmptyHelper.isNotEmpty(data.videoId)) {
            intent.putExtra("source", "httpScource")
            intent.putExtra("videoID", data.videoId)
            intent.putExtra("videourl", data.videoUrl)
        } else {
            intent.putExtra("source", "httpScource")
            intent.putExtra("videourl", data.videoUrl)
        }
        // The Intent only collects the extras, and its Bundle is what gets returned.
        return intent.extras
    }

    private fun getClassesInfo() {
        if (TextUtils.isEmpty(edxCourseId)) {
            mView.showEmpty()
            return
        }


        // The trailing lambda is the subscribe callback, so loading shows before any result
        // arrives. Errors go to showError.
        addDisposableObserver(courseAPI.getCourseIntroduce(edxCourseId)
                .subscribe({ item ->
                    if (CourseStatusUtil.isOffline(item.status) && !item.hasClassEnrolled()) {
                        mView.showOffline()
                    } else if ("unpublished" == item.status) {
                        mView.showEmpty()
                    } else {
                        if (EmptyHelper.isNotEmpty(item.courseRuns)) {
                            // Only the first course run is used; an empty run list shows the
                            // empty state.
                            val detail = item.courseRuns[0]
                            // The run can be offline even when the course passed the course-level
                            // check above.
                            if (CourseStatus.OFFLINE.contains(detail.course_status)) {
                                mView.showOffline()
                            } else {
                                detail.domainName = item.domain_name
                                courseDetail = detail
                                classId = detail.course_id
                                // The cover and the study record are set only when media,
                                // course_image and uri are all non-null. Otherwise neither
                                // happens.
                                detail.media?.let { media ->
                                    media.course_image?.let { img ->
                                        img.uri?.let { url ->
                                            cover = url
                                            mView.insertStudyRecord(url, detail)
                                            mView.setCover(url)
                                        }
                                    }
                                }
                                // This must come after classId is assigned above, because the
                                // status query is keyed on it.
                                doCollectStatus()
                                mView.setCourseInfo(detail)
                                mView.showCompleted()
                                val shareUrl = ShareUtils.getShareMicroUrl(classId, source)
                                EventTrack.courseDetail(classId ?: "", edxCourseName, shareUrl, source)
                            }
                        } else {
                            mView.showEmpty()
                        }
                    }
                }, { throwable -> mView.showError(throwable) }, {}) {
                    mView.showLoading()
                })
    }

    /**
     * 默认tab位置
     * @return
     */
    private var tabIndex = 0
    /**
     * Read from "micro_tab_index", so it is 0 when the bundle lacks that key or when initData
     * returned early for a visitor.
     */
    fun defaultTabIndex(): Int {
        return tabIndex
    }

    /**
     *
     * 课程信息修改之后重新拉取课程信息展示UI，并刷新最近学习的课程组件
     *
     */
    private fun observeRxBusEvent() {
        // A payment success for the current classId refetches the whole course. A last-module
        // event refreshes the header with the component, or with null for any other content.
        addDisposableObserver(RxBus.getInstance().toObserverable().subscribe { event ->
            if (event.code == ActionType.RXBUS_EVENT_PAY_SUCCESS) {
                if (event.content as String? == classId) {
                    getClassesInfo()
                }
            } else if (event.code == ActionType.RXBUS_EVENT_MICRO_LAST_MODULE) {
                if (event.content is CourseComponent) {
                    mView.refreshLastCourseInfoHeaderView(event.content as CourseComponent)
                } else {
                    mView.refreshLastCourseInfoHeaderView(null)
                }
            }
        })
    }

    //收藏按钮状态处理
    private fun doCollectStatus() {
        // Errors are swallowed, so isCollect keeps its previous value.
        addDisposableObserver(courseAPI.getCollectStates(classId)
                .subscribe({ t ->
                    if (t != null && t.isActive) {
                        // Follows the server state on every check.
                        isCollect = true
                        mView.refreshCollectStatus(true)
                    } else {
                        isCollect = false
                        mView.refreshCollectStatus(false)
                    }

                }, { _ -> })
        )
    }

    /**
     * Starts false, so before the status query answers, a tap tries to add.
     */
    private var isCollect = false
    //收藏取消收藏
    fun collectOrCancel() {
        if (isCollect) {
            doCancelCollect()
        } else {
            doAddCollect()
        }
    }

    private fun doAddCollect() {
        addDisposableObserver(courseAPI.addCollect(classId)
                .subscribe({ t ->
                    if (t != null && t.isActive) {
                        // A failed add leaves isCollect false, so the next tap tries to add again.
                        isCollect = true
                        mView.addCollectSuccess()
                    } else {
                        mView.addCollectFailed()
                    }
                },
                        { throwable -> mView.addCollectFailed() })

        )
    }

    private fun doCancelCollect() {
        addDisposableObserver(courseAPI.cancleCollect(classId)
                .subscribe({ t ->
                    if (EmptyHelper.isNotEmptyOrNotNull(t)) {
                        isCollect = false
                        mView.cancelCollectSuccess()
                    } else {
                        mView.cancelCollectFailed()
                    }
                },
                        { throwable -> mView.cancelCollectFailed() })

        )
    }

    fun download() {
    }
}
