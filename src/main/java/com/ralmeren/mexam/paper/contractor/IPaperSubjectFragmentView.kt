/*
 * View contract for one subject page. Beyond filling the subject, it can show the user's answer,
 * subjective comment, analysis with correctness and knowledge points, or hide that result area.
 */
package com.ralmeren.mexam.paper.contractor

import com.huawei.common.base.mvp.BaseContract
import com.ralmeren.mexam.model.PaperSubject
import com.ralmeren.mexam.model.PaperSubjectKownledge

interface IPaperSubjectFragmentView : BaseContract.IView {


    fun fillSubject(subject: PaperSubject, subjectPosition: Int)

    fun fillSubjectUserAnswer(subject: PaperSubject)

    fun fillSubjectiveCommment(mindSubject: Boolean, comment: String?)

    fun fillSubjectAnalysis(analysis: String?, subjectIsRight: Boolean)

    fun fillSubjectKnowledge(knowledges: List<PaperSubjectKownledge>?)

    fun hideResultSubject()

    fun showDataEmpty()

    fun showNetworkDisable()

    fun hideLoading()
}
