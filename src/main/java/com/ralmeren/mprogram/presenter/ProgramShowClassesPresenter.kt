/*
 * Rebuilds one ProgramCourse from JSON in the bundle, passes its runs and preselected index to the
 * view, and later opens a chosen run's course dashboard. The parsed course and its cover image are
 * kept in fields so that goToCourseTabs can pass them along.
 */
package com.ralmeren.mprogram.presenter

import android.content.Context
import android.os.Bundle
import com.google.gson.Gson
import com.huawei.common.base.mvp.BaseRxPresenter
import com.ralmeren.constants.BaseRouter
import com.ralmeren.mprogram.contract.IProgramShowClassesView
import com.ralmeren.mprogram.model.CourseRun
import com.ralmeren.mprogram.model.ProgramCourse

class ProgramShowClassesPresenter : BaseRxPresenter<IProgramShowClassesView>() {
    private var courses: ProgramCourse? = null
    private var courseRunsList : List<CourseRun> = mutableListOf()
    private var courseCover: String? = null

    override fun initData(bundle: Bundle?) {
        bundle?.let {
            val courseRunListString = it.getString("edxCourseRuns")
            // Defaults to the first run when no index is given.
            val selectedIndex = it.getInt("edxClass", 0)
            courses = Gson().fromJson(courseRunListString, ProgramCourse::class.java)
            courseCover = courses?.courseImageUrl
            // A null course or run list becomes an empty list, so the view always gets a list.
            courseRunsList = courses?.courseRuns ?: mutableListOf()
            (mView as IProgramShowClassesView).refreshData(courseRunsList, selectedIndex)
        }
    }

    fun goToCourseTabs(courseRuns: CourseRun, context: Context) {
        val programId = courseRuns.key
        val courseName = courseRuns.title
        courses?.let {
            // Nothing opens if no course was parsed; the run's key is passed as the id.
            BaseRouter.showCourseDashboardByType(context, programId, courseName, courseCover, it.levelType)
        }
    }
}
