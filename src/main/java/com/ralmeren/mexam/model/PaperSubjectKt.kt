/*
 * isFillAll is true only for a fill question whose "|||"-split user answers number exactly
 * blankNum and are all non-blank.
 */
@file:JvmName("PaperSubjectKt")

package com.ralmeren.mexam.model

/**
 * 检查填空每一项是否都填了
 */
fun PaperSubject.isFillAll(): Boolean {
    var fillAll = false
    if (fillSubject()) {
        val userAnswers = subjectiveUserAnswer?.split("|||")
        fillAll = if (userAnswers != null && userAnswers.size == blankNum) {
            userAnswers.all {
                it.isNotBlank()
            }
        } else false
    }
    return fillAll
}
