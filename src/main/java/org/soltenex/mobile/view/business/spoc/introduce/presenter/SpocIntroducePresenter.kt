/*
 * Runs the course introduction screen. initData reads the course id, course name, class id and
 * evaluation flag from the Bundle, then requestSpocDetail loads the introduction, and
 * handleIntroduceInfo sends it to the offline, empty or class-list view. setClassSelected records
 * the chosen class, updates the cover and buttons, saves a study record and fetches that class's
 * collect state. courseCollected is state shared by the collect calls: toggleCollect reads it to
 * choose add or cancel, and the requests update it. Each subscription is registered with
 * addDisposableObserver.
 */
package org.soltenex.mobile.view.business.spoc.introduce.presenter

import android.os.Bundle
import android.text.TextUtils

import com.huawei.common.base.mvp.BaseRxPresenter
import com.huawei.common.utils.EmptyHelper
import com.ralmeren.constants.LevelType
import com.ralmeren.constants.LoginPrefs
import com.ralmeren.model.api.common.CommonApi
import com.ralmeren.model.data.course.ClassDetail
import com.ralmeren.model.data.course.CourseIntroducelInfo
import com.ralmeren.model.data.course.CourseStatus
import com.ralmeren.module.db.bissiness.LastStudyDBBiz
import com.ralmeren.utils.rxjava.ActionType
import com.ralmeren.utils.rxjava.RxBus

import org.soltenex.mobile.model.api.spoc.SpocApi
import org.soltenex.mobile.view.business.spoc.introduce.contractor.ISpocIntroduceView

class SpocIntroducePresenter : BaseRxPresenter<ISpocIntroduceView>() {

    private val spocApi: SpocApi? by lazy { SpocApi.getInstance() }
    private val commonApi: CommonApi? by lazy { CommonApi.getInstance() }
    private val loginPrefs: LoginPrefs? by lazy { LoginPrefs.getInstance() }
    /**
     * Filled from the Bundle key "edxCourseId"; requestSpocDetail shows an empty class view
     * instead of loading when this is empty.
     */
    var courseId: String? = null
    var courseName: String? = null
    /**
     * Starts as the Bundle's "class_id" and is replaced by the selected class's course_id;
     * filterCourseRun always keeps the run with this id, and enroll and collect requests use it.
     */
    var clazzId: String? = null
    private var clazzCover: String? = null
    var clazzName: String? = null
    var clazzDetail: ClassDetail? = null
    /**
     * Last known collect state of the current class, read by toggleCollect to decide between add
     * and cancel.
     */
    private var courseCollected = false
    private var openEvaluation = false

    fun isVisitor(): Boolean {
        return loginPrefs!!.isVisitor()
    }

    /**
     * 初始化数据
     * @param bundle Bundle
     */
    override fun initData(bundle: Bundle?) {
        // With a null Bundle the fields keep their defaults, so the request below ends in the
        // empty-courseId branch.
        bundle?.apply {
            courseId = getString("edxCourseId")
            courseName = getString("course_name")
            clazzId = getString("class_id")
            openEvaluation = getBoolean("go_evaluation")
        }
        // The evaluation tab is selected before the name is set and the detail request starts.
        if (openEvaluation) {
            mView.setTabSelectEvaluation()
        }
        mView.setSpocName(courseName)
        requestSpocDetail()

    }

    fun requestSpocDetail() {
        if (TextUtils.isEmpty(courseId)) {
            mView.setEmptyClazz()
            return
        }

        // The fourth callback runs on subscription, so the view shows its loading state before any
        // result or error; the completion callback does nothing.
        val disposable = spocApi?.getCourseIntroduce(courseId)?.subscribe({
            handleIntroduceInfo(it)
        }, {
            mView.showSpocDetailError(it)
        }, {
        }, {
            mView.showSpocDetailBegin()

        }
        )

        addDisposableObserver(disposable)
    }

    fun setClassSelected(classDetail: ClassDetail?) {
        // A null class only shows the empty view; the block below is skipped, so the previously
        // selected class's fields stay as they were.
        if (classDetail == null) {
            mView.setEmptyClazz()
        }
        classDetail?.apply {
            clazzDetail = classDetail
            // Cover and name are cleared first and then set only from non-empty values of this
            // class.
            clazzCover = null
            classDetail.media.course_image?.let {
                if (EmptyHelper.isNotEmpty(it.uri)) {
                    clazzCover = it.uri

                }
            }

            clazzName = null
            if (EmptyHelper.isNotEmpty(classDetail.name)) {
                clazzName = classDetail.name

            }
            // From here on, enrollment, collect requests and the study record use this class's
            // course_id.
            clazzId = classDetail.course_id

            mView.setSpocCover(clazzCover)
            mView.refreshButtonStatus()

            //保存学习历史
            LastStudyDBBiz.insertStudyRecord(clazzId, clazzName, clazzCover, loginPrefs?.getUsername(), LevelType.TYPE_SPOC)


            //刷新班次的收藏信息
            requestCollectStates(clazzId)
        }
    }

    private fun requestCollectStates(clazzId: String?) {
        clazzId?.let {
            // The collect state is queried with type "course"; an active item counts as collected,
            // while a null or inactive item counts as not collected.
            addDisposableObserver(commonApi!!.getCollectStates(it, "course")?.subscribe({ item ->
                if (item != null && item!!.isActive) {
                    courseCollected = true
                    mView.refreshCollectStatus(true)
                } else {
                    courseCollected = false
                    mView.refreshCollectStatus(false)
                }

            }, {
                // On failure the view shows "not collected", and courseCollected matches it for
                // toggleCollect.
                courseCollected = false
                mView.refreshCollectStatus(false)
            }

            )
            )
        }
    }

    /**
     * 注册spoc
     */
    fun postEnrollment() {
        // Without a class id no enrollment request is sent and the view gets no callback.
        if (TextUtils.isEmpty(clazzId)) return
        val disposable = spocApi?.postCourseEnrollment(clazzId)?.subscribe({
            // The local class is marked active and an enroll event is broadcast on RxBus before
            // the view reports success.
            clazzDetail?.is_active = true
            RxBus.getInstance().send(RxBus.Event(ActionType.RXBUS_EVENT_ENROLL_COURSE))
            mView.showEnrollSuccessful()
        }, {
            mView.showEnrollFailed()
        }, {

        }, {
            mView.showEnrollBegin()
        })

        addDisposableObserver(disposable)
    }


    /**
     * 切换收藏状态
     */
    fun toggleCollect() {
        // For example, when courseCollected is true the cancel request is sent, otherwise the add
        // request.
        if (courseCollected) {
            doCancleCollect()
        } else {
            doAddCollect()
        }
    }

    /**
     * 判断是否是管理员权限
     */
    fun isStaff(): Boolean? {
        return loginPrefs?.isStaff()
    }


    private fun doAddCollect() {
        if (EmptyHelper.isEmptyOrNull(clazzId)) {
            return
        }
        // courseCollected becomes true only when the returned item is active; a failure leaves it
        // unchanged and only notifies the view.
        addDisposableObserver(commonApi?.addCollect(clazzId, "course")
                ?.subscribe({ item ->
                    if (item != null && item!!.isActive) {
                        courseCollected = true
                        mView.addCollectSuccess()

                    } else {
                        mView.addCollectFaild()
                    }

                }, { e ->
                    mView.addCollectFaild()
                }))
    }

    /**
     * 取消收藏
     */
    private fun doCancleCollect() {
        if (EmptyHelper.isEmptyOrNull(clazzId)) {
            return
        }

        // A non-empty response counts as a successful cancel and clears courseCollected; otherwise
        // the state is kept.
        addDisposableObserver(commonApi?.cancelCollect(clazzId, "course")
                ?.subscribe({ s ->
                    if (EmptyHelper.isNotEmptyOrNotNull(s)) {
                        courseCollected = false
                        mView.cancelCollectSuccess()
                    } else {
                        mView.cancelCollectFaild()
                    }

                }, { e ->
                    mView.cancelCollectFaild()
                }))
    }

    private fun handleIntroduceInfo(introduceInfo: CourseIntroducelInfo) {

        // A non-empty title replaces the name taken from the Bundle.
        if (EmptyHelper.isNotEmpty(introduceInfo.title)) {
            courseName = introduceInfo.title
            mView.setSpocName(courseName)
        }
        // The order matters: an offline course with no enrolled class shows offline, an
        // unpublished one shows empty, and anything else, including an offline course with an
        // enrolled class, goes on to the class filter.
        if (CourseStatus.OFFLINE.contains(introduceInfo.status) && !introduceInfo.hasClassEnrolled()) {
            mView.showOffline()


        } else if ("unpublished" == introduceInfo.status) {
            mView.showEmpty()

        } else {
            filterCourseRun(introduceInfo)
        }

    }

    private fun filterCourseRun(introduceInfo: CourseIntroducelInfo) {
        val models = introduceInfo.courseRuns
        // A run is dropped only when it is hidden, inactive and not staff all at once, unless its
        // course_id equals clazzId; for example, hidden=true, is_active=false,
        // is_course_staff=false is dropped, but the same run with is_active=true is kept.
        val filterList = models.filter {
            !(it!!.hidden && !it!!.is_active && !it!!.is_course_staff) || it!!.course_id == clazzId
        }

        when (filterList.isEmpty()) {
            true -> mView.setEmptyClazz()
            else -> {
                // The filtered list overwrites courseRuns on the passed object, and classId is set
                // ("" when clazzId is null) before the view receives it.
                introduceInfo.courseRuns = filterList
                introduceInfo.classId = clazzId ?: ""
                mView.showSpocSuccess(introduceInfo)
            }
        }
    }
}
