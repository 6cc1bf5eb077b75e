/*
 * Bundles a paper subject with its index and display flags.
 */
package com.ralmeren.mexam.model

data class H5PaperSubject(
    val subjectModel: PaperSubject?,
    val index: Int,
    val viewResults: Boolean?,
    val showAnalysis: Boolean,
    val showExamResultFlag: Int?
)
