/*
 * Describes how an exam paper screen should behave, built from the page it was opened from plus
 * the answer and result-publishing settings, and passed between screens as Serializable. Its
 * boolean methods turn those inputs into display decisions. fromPager alone governs option
 * clicking, the footer middle button and the result panel, showAnswer governs answer filling and
 * the user-answer status, and showExamResultFlag is matched against ExamConstant values to choose
 * which right or wrong marks and answers appear. The counters and flags in the body can be set
 * after construction and default to zero, false or null.
 */
package com.ralmeren.mexam.model

import com.ralmeren.model.data.course.ExamConstant
import java.io.Serializable

/**
 * @param fromPager 从什么页面过来：
 *  0 开始考试页面，
 *  1 查看结果页面
 *
 * @param showAnswer
 *   参考ExamListItem.statusToShowAnswer
 *
 * @param showExamResultFlag 参考ExamListItem.showExamResultFlag
 *
 * @param repeatTimes 剩余重做次数
 * @param allRepeatTimes 重做历史总次数
 */
data class PaperStatus(
    val fromPager: Int,
    var showAnswer: String?,
    var showAnalysis: String?,
    var allRepeatTimes: Int?,
    var repeatTimes: Int?,
    var showExamResultFlag: Int?
) : Serializable {

    //是否只显示错题
    var showWrongSubjectOnly = false
    var resultCount: ResultCount? = null
    var answerCount: AnswerCount? = null
    var showExamResultInConfirm: Int = 0 //是否在确认提交后显示考试结果, 1:是, 其他:否
    var switchCount = 0

    companion object {
        const val FROM_START_DO_EXAM = 0
        const val FROM_SEE_RESULT_OF_EXAM = 1
    }

    /**
     *  判断是否可以点击选项
     *  开始考试，可以点击
     *  其他情况，不能点击
     *  @return
     */
    fun enableOptions(): Boolean {
        // Only FROM_START_DO_EXAM enables clicking; FROM_SEE_RESULT_OF_EXAM and any unknown page
        // value both disable it.
        return when (fromPager) {
            FROM_START_DO_EXAM -> true
            FROM_SEE_RESULT_OF_EXAM -> false
            else -> false
        }
    }

    fun showFooterMiddleButton(): Boolean {
        return when (fromPager) {
            FROM_START_DO_EXAM -> true
            FROM_SEE_RESULT_OF_EXAM -> false
            else -> false
        }
    }

    /**
     * 将答案填充到选项中的条件
     */
    fun fillAnswer2Option(): Boolean {
        if (fromPager == FROM_START_DO_EXAM) {
            return true
        }
        // Past the start page, only a showAnswer of "2" or "1" fills answers; "0" or null returns
        // false.
        if ("2".equals(showAnswer, true)) {   //可以看答案
            return true
        }
        if ("1".equals(showAnswer, true)) {   //展示用户作答正确
            return true
        }
        return false
    }

    fun showPaperResult(): Boolean {
        return when (fromPager) {
            FROM_START_DO_EXAM -> false
            FROM_SEE_RESULT_OF_EXAM -> true
            else -> false
        }
    }

    /**
     * 用户作答显示在答案中，判断条件
     */
    fun showUserAnswerStatus(): Boolean {
        //showAnswer 不为空且不小于 "1" 时显示
        if (showAnswer?.compareTo("1") ?: -1 >= 0) {
            // The elvis applies before the comparison, so null becomes -1 and fails; otherwise the
            // strings compare lexicographically, so "1" and "2" pass while "0" does not.
            return true
        }
        return false
    }

    fun showUserHideAnswerStatus(): Boolean {
        return "0".equals(showAnswer, true)
    }

    /**
     * 用户是否做对了
     */
    fun showUserAnsweredRight(): Boolean {
        // True for the union of both lists of flags; any other flag, including null, gives false.
        when (showExamResultFlag) {
            ExamConstant.RESULT_PUBLISH_ANSWERED_ALL, ExamConstant.RESULT_PUBLISH_ANSWER_ALL, ExamConstant.RESULT_PUBLISH_ANSWER_ERROR -> return true
            ExamConstant.RESULT_PUBLISH_ANSWERED_RIGHT, ExamConstant.RESULT_PUBLISH_ANSWER_RIGHT -> return true
        }
        return false
    }

    /**
     * 用户是否做错了
     */
    fun showUserAnsweredWrong(): Boolean {
        when (showExamResultFlag) {
            ExamConstant.RESULT_PUBLISH_ANSWERED_ALL, ExamConstant.RESULT_PUBLISH_ANSWER_ALL, ExamConstant.RESULT_PUBLISH_ANSWER_ERROR -> return true
            ExamConstant.RESULT_PUBLISH_ANSWERED_ERROR, ExamConstant.RESULT_PUBLISH_ANSWER_RIGHT -> return true
        }
        return false
    }

    /**
     *  展示正确答案
     */
    fun showRightAnswer(): Boolean {
        when (showExamResultFlag) {
            ExamConstant.RESULT_PUBLISH_ANSWER_ALL, ExamConstant.RESULT_PUBLISH_ANSWER_RIGHT -> return true
        }
        return false
    }

    /**
     *  展示错误答案
     */
    fun showErrorAnswer(): Boolean {
        when (showExamResultFlag) {
            ExamConstant.RESULT_PUBLISH_ANSWER_ALL, ExamConstant.RESULT_PUBLISH_ANSWER_ERROR -> return true
        }
        return false
    }

    fun hidePaperResultDetail(): Boolean {
        // Any other flag, null included, keeps the details visible.
        return when (showExamResultFlag) {
            //  不需要判卷
            ExamConstant.RESULT_PUBLISH_STATUS_AND_SCORE, ExamConstant.RESULT_PUBLISH_STATUS_HIDDEN, ExamConstant.RESULT_PUBLISH_STATUS_ONLY, ExamConstant.RESULT_PUBLISH_SCORE_ONLY -> true
            else -> false
        }
    }

    /**
     *  只显示错题(用于“查看错误”功能)
     */
    fun showSeeErrorSubject(): Boolean {
        return when (showExamResultFlag) {
            ExamConstant.RESULT_PUBLISH_ANSWER_ALL -> true
            ExamConstant.RESULT_PUBLISH_ANSWERED_ALL -> true
            else -> false
        }
    }

    /**
     *  确认提交后，是否需要显示考试结果
     */
    fun showExamResultAfterConfirm(): Boolean {
        // Only exactly 1 counts; the default is 0, so results stay hidden unless this is set.
        return showExamResultInConfirm == 1
    }

    /**
     * Tallies default to zero and are filled by callers; resultCount stays null until one is
     * assigned.
     */
    class ResultCount : Serializable {
        var rightCount = 0
        var wrongCount = 0
        var notCount = 0
    }

    class AnswerCount : Serializable {
        var doneCount = 0
        var waitCount = 0
        var notCount = 0
    }
}
