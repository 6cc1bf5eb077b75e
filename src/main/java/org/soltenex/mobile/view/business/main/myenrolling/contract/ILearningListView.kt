/*
 * Callbacks a learning-list presenter drives on its view: loaded course-type pages, programs and
 * exams, the end of load-more, login or visitor handling, and the enrollment-change result.
 */
package org.soltenex.mobile.view.business.main.myenrolling.contract

import com.huawei.common.base.mvp.BaseContract
import org.soltenex.mobile.model.data.course.paging.LearningPage
import org.soltenex.mobile.model.data.exam.Exams
import org.soltenex.mobile.model.data.program.ProgramResponse

interface ILearningListView : BaseContract.IView {
    fun onLoadCourseComplete(coursePage: LearningPage, type: String)

    fun onLoadProgramComplete(programResponse: ProgramResponse)

    fun onLoadExamComplete(examPage: Exams)

    fun finishLoadMore()

    fun openLoginActivity()

    /**
     * The position identifies which list item changed.
     */
    fun changeEnrollmentSuccess(position: Int)

    fun changeEnrollmentFailed()

    fun showVisitor()
}
