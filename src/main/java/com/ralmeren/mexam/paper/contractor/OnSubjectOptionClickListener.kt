/*
 * Callback on option click, carrying the subject, both result strings and an answer flag.
 */
package com.ralmeren.mexam.paper.contractor

import com.ralmeren.mexam.model.PaperSubject

interface OnSubjectOptionClickListener {

    fun onSubjectOptionClick(subject: PaperSubject, subjectSubmitResult: String?, subjectSubmitV4Result: String?, answerStatus: Boolean)

}
