/*
 * Loads a course's grade through CourseAPI and hands it to the view. The last delivered grade is
 * kept in currentGrade, which the fragment checks before replaying its animation.
 */
package com.ralmeren.mcourse.views.dashboard.achievement

import android.os.Bundle

import com.huawei.common.base.mvp.BaseRxPresenter
import com.huawei.common.utils.rxjava.SimpleObserver
import com.ralmeren.mcourse.api.CourseAPI
import com.ralmeren.mcourse.model.Grade

class AchievementPresenter : BaseRxPresenter<IAchievementView>() {

    private var courseId: String? = null
    private val courseAPI by lazy { CourseAPI.getInstance() }
    var currentGrade: Grade? = null

    override fun initData(bundle: Bundle) {
        courseId = bundle.getString("edxCourseId")
        loadGrade()
    }

    /**
     * Results whose summary percent equals the current one are dropped, so a reload with an
     * unchanged percent leaves the view untouched even if other fields differ.
     */
    fun loadGrade() {
        courseAPI.getGrade(courseId)
            .subscribe(object : SimpleObserver<Grade>() {
                override fun onNext(grade: Grade) {
                    super.onNext(grade)
                    if (!isGradeEqual(currentGrade, grade)) {
                        currentGrade = grade
                        mView.loadGradSuccess(grade)
                    }
                }
            })
    }

    private fun isGradeEqual(currentGrade: Grade?, newGrade: Grade): Boolean {
        return if (currentGrade == null) {
            false
        } else currentGrade.gradeSummary.percent == newGrade.gradeSummary.percent
    }

}
