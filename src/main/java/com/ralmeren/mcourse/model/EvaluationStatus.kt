/*
 * Turns a raw status string, plus any appended text set through setAppendEvaluationContent, into
 * one of three display states read from realStatus.
 */
package com.ralmeren.mcourse.model

class EvaluationStatus {
    var status: String? = null
        get() = field
        set(value) {field = value}

    private var appendEvaluationContent: String? = null

    /**
     * For example, status "success" with no appended text gives waitAppend, and with appended text
     * gives evaluated; null or any unmatched status also gives evaluated.
     */
    val realStatus: String
        get() {
        return if (status == STATUS_FAILED) {
            STATUS_NOT_EVALUATED
        } else if (status == STATUS_SUCCESS) {
            if (appendEvaluationContent.isNullOrEmpty()) STATUS_WAIT_APPEND else STATUS_EVALUATED
        } else {
            STATUS_EVALUATED
        }
    }

    /**
     * Returns false for not_evaluated and waitAppend.
     */
    fun isAleradyEvaluated(): Boolean {
        return realStatus == STATUS_EVALUATED
    }

    fun setAppendEvaluationContent(appendEvaluationContent: String) {
        this.appendEvaluationContent = appendEvaluationContent
    }

    companion object {
        private const val STATUS_FAILED = "faile" //少了 l

        const val STATUS_SUCCESS = "success"
        const val STATUS_NOT_EVALUATED = "not_evaluated"
        const val STATUS_WAIT_APPEND = "waitAppend"
        const val STATUS_EVALUATED = "evaluated"
    }
}
