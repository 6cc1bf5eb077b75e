/*
 * Holds one exam question read through Gson field names, with the user's answer, grading state and
 * knowledge points, and answers questions about it for the UI. The type checks compare subjectType
 * with the companion constants. Fill questions store right and user answers as one string split on
 * "|||", and outOfOrderMatches as 1-based blank positions split on ";". Both isFillAllRight and
 * formatFillAnswer use these splits and judge each blank through isFillBlankRight.
 * formatFillAnswer reads its text from string resources of the given Context.
 */
package com.ralmeren.mexam.model

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.huawei.common.base.proxy.CAppProxy
import com.huawei.common.utils.valueFalse
import com.ralmeren.mexam.R
import java.io.Serializable

@Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS", "RedundantSuppression")
class PaperSubject : Serializable {

    /**
     * True for both single-choice and judge types, so judge questions take the single-answer path.
     */
    fun signleSubject(): Boolean = subjectType == TYPE_SINGLE || subjectType == TYPE_JUDGE

    fun mulipleSubject(): Boolean = subjectType == TYPE_MULIPLE

    @SerializedName(value = "showWrongAnswer")
    var showWrongAnswer: Int = SHOW_SUBJECT_ANSWER


    @SerializedName(value = "showAnswerScore")
    var showAnswerScore: Int = 1

    companion object {

        /**
         * Compared with the parsed value of subjectAnswerIsRigth by subjectUserAnswerRight and
         * subjectUserAnswerWrong.
         */
        const val RESULT_STATUS_WRONG = 0
        const val RESULT_STATUS_RIGHT = 1


        const val SUBJECT_SCORE_HIDE = 0
        const val SUBJECT_SCORE_SHOW = 1

//        类型(1单选，2多选，3判断，4思考，5编程，8填空)

        /**
         * 1-展示答案  2-展示错题
         */
        const val SHOW_SUBJECT_ANSWER = 1

        const val SHOW_SUBJECT_ANSWER_IN_WRONG = 2


        const val TYPE_SINGLE = 1
        const val TYPE_MULIPLE = 2
        const val TYPE_JUDGE = 3
        const val TYPE_MIND = 4
        const val TYPE_PROGRAM = 5
        const val TYPE_FILL = 8

    }

    @SerializedName(value = "docName")
    var docName: String? = null

    @SerializedName(value = "docId")
    var docId: String? = null


    @SerializedName(value = "subjectId")
    var subjectId: String? = null

    @SerializedName(value = "subjectTitle")
    var subjectTitle: String? = null

    /**
     * Defaults to 0, which matches no TYPE_ constant, so every type check returns false until Gson
     * sets it.
     */
    @SerializedName(value = "subjectType")
    var subjectType = 0

    @SerializedName(value = "optionList")
    var optionList: List<PaperSubjectOption>? = null


    @SerializedName(value = "subjectRightRate")
    var subjectRightRate: String? = null

    @SerializedName(value = "subjectAnswerRight")
    var subjectAnswerRight: String? = null

    /**
     * A number held as a string; it is parsed with toInt only when someone asks for the verdict.
     */
    @SerializedName(value = "subjectAnswerIsRigth")
    var subjectAnswerIsRigth: String? = null

    @SerializedName(value = "answerAnalysis")
    var answerAnalysis: String? = null

    @SerializedName(value = "subjectKnowList")
    var subjectKnowList: List<PaperSubjectKownledge>? = null


    /**
     * 人评结果的分数
     */
    @SerializedName(value = "subjectiveAverageScore")
    var subjectiveAverageScore: String? = null

    /**
     * 批阅详情
     */
    @SerializedName(value = "subjectiveComments")
    var subjectiveComments: String? = null

    /**
     * 主观题用户作答答案
     */
    @SerializedName(value = "subjectiveUserAnswer")
    var subjectiveUserAnswer: String? = null

    @SerializedName(value = "examSubRecordId")
    var examSubRecordId: String? = null

    @SerializedName(value = "answerStatus")
    var answerStatus: String? = null


    @SerializedName(value = "subjectScore")
    var subjectScore: String? = null


    @SerializedName(value = "subjectiveUserScore")
    var subjectiveUserScore: String? = null


    @SerializedName(value = "isGrading")
    var isGrading: String? = null


    @SerializedName(value = "answerFileName")
    var answerFileName: String? = null


    @SerializedName(value = "answerFileId")
    var answerFileId: String? = null


    /**
     * Semicolon-separated 1-based blank positions. A user answer at one of these positions may
     * match any unused right answer from the same set.
     */
    @SerializedName(value = "outOfOrderMatches")
    var outOfOrderMatches: String? = null

    /**
     * isFillAll compares this with the number of "|||"-separated user answers.
     */
    @SerializedName(value = "blankNum")
    var blankNum: Int = 0


    fun subjectUserAnswerRight(): Boolean {
        // A non-numeric value makes toInt throw NumberFormatException rather than return false;
        // null returns false.
        return null != subjectAnswerIsRigth && subjectAnswerIsRigth!!.toInt() == RESULT_STATUS_RIGHT
    }


    fun subjectUserAnswerWrong(): Boolean {
        return null != subjectAnswerIsRigth && subjectAnswerIsRigth!!.toInt() == RESULT_STATUS_WRONG
    }


    fun mindSubjectGrade(): Boolean {
        // True only when isGrading parses to exactly 0.
        return null != isGrading && isGrading!!.toInt() == 0
    }

    fun mindSubject(): Boolean {
        return subjectType == TYPE_MIND
    }

    fun fillSubject(): Boolean {
        return subjectType == TYPE_FILL
    }

    /**
     * Recomputes the verdict locally: it counts matched blanks and requires the count to equal the
     * number of right answers, not the number of user answers.
     */
    fun isFillAllRight(): Boolean {
        val errorOutOfOrderPostion = outOfOrderMatches?.split(";")
        val userAnswers = subjectiveUserAnswer?.split("|||")
        val rightAnswers = subjectAnswerRight?.split("|||")
        // Converts positions to 0-based indexes and drops entries that are not numbers; for
        // example "2;3" becomes [1, 2].
        val errorPositions = errorOutOfOrderPostion?.mapNotNull { it.toIntOrNull()?.minus(1) }
        // key = 占位符索引; value = 正确答案
        val answerMap = HashMap<Int, AnswerWrapper>()

        // Creates one unmatched wrapper per right answer, keyed by its 0-based index, and flags
        // the indexes listed as out of order.
        rightAnswers?.forEachIndexed { index, answer ->
            val outOfOrder = errorPositions?.contains(index) ?: false
            answerMap[index] = AnswerWrapper(answer, false, outOfOrder)
        }

        var answerCount = 0
        // Trace: right "a|||b|||c", user "a|||c|||b", outOfOrderMatches "2;3". "a" matches index 0
        // directly, "c" finds the free out-of-order wrapper c, and "b" finds b, so the count of 3
        // equals the map size of 3.
        userAnswers?.forEachIndexed { index, answer ->
            if (errorPositions?.contains(index) == true) {
                // 如果占位符在错位顺序的列表中，查看所有未匹配的正确答案
                for (wrapper in answerMap.values) {
                    // hasMatched stops one right answer from being credited to two blanks.
                    if (!wrapper.hasMatched && wrapper.outOfOrder) {
                        val isRight = isFillBlankRight(answer, wrapper.answer)
                        if (isRight) {
                            wrapper.hasMatched = true
                            answerCount++
                            break
                        }
                    }
                }
            } else {
                var rightAnswer = answerMap[index]?.answer
                if (null == rightAnswer) rightAnswer = ""
                val isRight = isFillBlankRight(answer, rightAnswer)
                if (isRight) {
                    answerMap[index]?.hasMatched = true
                    answerCount++
                }
            }
        }

        // If subjectAnswerRight is null the map is empty, so the result is true only when no user
        // answer was counted.
        return answerCount == answerMap.size
    }

    /**
     * 格式化填空题的正确答案
     */
    fun formatFillAnswer(context: Context = CAppProxy.application): String {
        val rightAnswers = subjectAnswerRight?.split("|||")
        // 如果填空全部正确
        if (this.subjectUserAnswerRight()) {

            val builder = StringBuilder()
            rightAnswers?.forEachIndexed { index, answer ->
                builder.append("(${index + 1}) ${answer}  ")
            }
            return context.resources.getString(R.string.exam_subjet_right_answer, builder.toString())
        }

        // 答案未全部正确
        val userAnswers = subjectiveUserAnswer?.split("|||")
        val errorRightAnswers = arrayListOf<String>()
        // Collects the right answers at the listed 1-based positions into a pool. Non-numeric or
        // out-of-range positions are skipped.
        val errorOutOfOrderPostion = this.outOfOrderMatches?.split(";")
        errorOutOfOrderPostion?.forEach { orderMatch ->
            orderMatch.toIntOrNull()?.let {
                rightAnswers?.getOrNull(it - 1)?.let { value -> errorRightAnswers.add(value) }
            }
        }

        val builder = StringBuilder()
        userAnswers?.forEachIndexed { index, answer ->
            val key = "(${index + 1})"
            if (errorOutOfOrderPostion?.contains("${index + 1}").valueFalse()) {
                var hasFound = false
                val iterator = errorRightAnswers.iterator()
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    if (isFillBlankRight(answer, next)) {
                        // Removing the matched entry keeps a later out-of-order blank from reusing
                        // the same right answer.
                        iterator.remove()
                        hasFound = true
                        break
                    }
                }
                if (!hasFound) {
                    // Wrong blanks build up as "(2)、(3)、", one key per unmatched user answer.
                    builder.append("${key}、")
                }
            } else {
                if (!isFillBlankRight(answer, rightAnswers?.getOrNull(index))) {
                    builder.append("${key}、")
                }
            }
        }

        // Right answers are always listed in blank order, whatever the user entered.
        val rightBuilder = StringBuilder()
        rightAnswers?.forEachIndexed { index, answer ->
            rightBuilder.append("(${index + 1}) $answer; ")
        }

        // Error text appears only when there are user answers and at least one blank was wrong.
        // For example, "(2)、(3)、" loses its last separator and becomes "(2)、(3)".
        if (!userAnswers.isNullOrEmpty() && builder.isNotEmpty()) {
            var errorString = builder.toString()
            if (errorString.isNotEmpty()) {
                //去掉最后一个、
                val index = errorString.lastIndexOf("、")
                if (index != -1) {
                    errorString = errorString.substring(0, index)
                }
            }
            return context.getString(R.string.exam_subject_fill_error, errorString) +
                    context.getString(R.string.exam_subject_fill_right_answer, rightBuilder)
        } else {
            return context.getString(R.string.exam_subject_fill_right_answer, rightBuilder)
        }
    }

    /**
     * 判断当前填空正确还是错误
     */
    private fun isFillBlankRight(userAnswer: String?, rightAnswer: String?): Boolean {
        // Equal values, including both null, count as right. Otherwise any ";"-separated
        // alternative counts; for example, "colour;color" accepts "color".
        return if (userAnswer == rightAnswer) {
            true
        } else {
            //匹配正确答案里面是否用;隔开的选项里面是否有一个 相同的
            rightAnswer?.split(";")?.contains(userAnswer) ?: false
        }
    }
}
