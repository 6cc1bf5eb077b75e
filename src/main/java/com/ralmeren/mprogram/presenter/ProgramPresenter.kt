/*
 * Loads a program by the id in the screen's bundle, then shows it or an offline or error state,
 * and after a successful load fetches the user's enrollments for every run key in it.
 * Subscriptions go through addDisposableObserver, so their lifetime follows the base presenter. An
 * enroll event on the RxBus only sets refreshOnResume, leaving any reload to the code that reads
 * the flag.
 */
package com.ralmeren.mprogram.presenter

import android.os.Bundle
import com.huawei.common.base.mvp.BaseRxPresenter
import com.ralmeren.module.anlytics.EventTrack
import com.ralmeren.mprogram.api.ProgramApi
import com.ralmeren.mprogram.contract.ProgramView
import com.ralmeren.mprogram.model.CardImage
import com.ralmeren.mprogram.model.ProgramCourse
import com.ralmeren.mprogram.model.ProgramDetailInfo
import com.ralmeren.utils.other.ShareUtils
import com.ralmeren.utils.rxjava.ActionType
import com.ralmeren.utils.rxjava.RxBus

class ProgramPresenter : BaseRxPresenter<ProgramView>() {
    private val programApi: ProgramApi by lazy { ProgramApi.instance }
    private var programEntity: ProgramDetailInfo? = null
    /**
     * Set to true by an enroll-course event and never cleared in this class.
     */
    var refreshOnResume = false
    override fun initData(bundle: Bundle?) {
        loadData(bundle)
        observeRxBusEvent()
    }

    private fun loadData(bundle: Bundle?) {
        // A missing bundle or key gives an empty id, which is still sent to the server.
        val programId = bundle?.getString("edxProgramId", "") ?: ""
        EventTrack.visit(ShareUtils.getShareProgramUrl(programId))
        addDisposableObserver(programApi.getProgramDetail(programId).subscribe({ info ->
            when {
                info.offline() -> {
                    mView.showOffline()
                }
                else -> {
                    programEntity = info
                    mView.refreshData(info)
                    // Runs only after programEntity is stored, because the class ids are read from
                    // it.
                    getClassEnrollment()
                }
            }
        }) { throwable ->
            mView.showError()
        })
    }

    fun getClassEnrollment() {
        // Before the detail has loaded, programEntity is null and the ids string is empty.
        val classIds = getClassIdsForProgram(programEntity?.courses)
        addDisposableObserver(programApi.getClassEnrollments(classIds).subscribe({ list ->
            mView.updateEnrolledCourse(list)
        }) { _ ->
            // Enrollment state stays as shown when the request fails.
        })
    }

    private fun observeRxBusEvent() {
        addDisposableObserver(RxBus.getInstance().toObserverable()
            .subscribe { event ->
                if (event.code == ActionType.RXBUS_EVENT_ENROLL_COURSE) {
                    refreshOnResume = true
                }
            })
    }

    /**
     * A non-empty explicit URL wins; otherwise the large card image URL is used, or an empty
     * string when there is no large image.
     */
    fun getImageUrlForProgram(cardImage: CardImage?, cardImageUrl: String?): String? {
        var courseImageUrl: String? = cardImageUrl
        if (courseImageUrl.isNullOrEmpty()) {
            courseImageUrl = if (cardImage?.large != null) {
                cardImage.large.url
            } else {
                ""
            }
        }
        return courseImageUrl
    }

    /**
     * Joins run keys with commas, skipping null or empty keys: runs keyed "a", "" and "b" give
     * "a,b", and no runs give an empty string.
     */
    private fun getClassIdsForProgram(courses: List<ProgramCourse>?): String {
        val ids = StringBuilder()
        courses?.forEach { course ->
            course.courseRuns?.forEach { courseRun ->
                if (!courseRun.key.isNullOrEmpty()) {
                    ids.append(courseRun.key).append(",")
                }
            }
        }
        // drop the trailing separator
        if (ids.isNotEmpty()) {
            ids.deleteCharAt(ids.length - 1)
        }
        return ids.toString()
    }

    val programTitle: String
        get() = programEntity?.title ?: ""

    val programId: String
        get() = programEntity?.uuid ?: ""
}
