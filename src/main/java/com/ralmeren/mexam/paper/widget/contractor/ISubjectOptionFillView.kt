package com.ralmeren.mexam.paper.widget.contractor

import com.ralmeren.mexam.model.PaperSubject

/**
 * [android.view.View] who fill the interfere of fill paper
 */
interface ISubjectOptionFillView : ISubjectOptionView {
    /**
     * fill the options for the fill question
     *
     * @param subject
     */
    fun fillOptions(subject: PaperSubject)

    /**
     * while the answer done to set the properties
     */
    fun setAnswerDone()
}
