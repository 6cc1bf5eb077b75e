/*
 * Gson-mapped description of one exam and its settings. Most fields are nullable and stay null
 * when a key is absent, while switchTimes and isContinue default to 0. Computed properties turn
 * raw codes into Booleans: mobile client, permission from the string authFlag, continuing after a
 * pass, identity confirmation, and three result-visibility checks against ExamConstant values. The
 * companion object holds the numeric and string codes these fields are compared with.
 */
package com.ralmeren.mexam.model

import com.google.gson.annotations.SerializedName
import com.ralmeren.model.data.course.ExamConstant

import java.io.Serializable

/**
 * Exam Detail Bean
 *
 *
 */
class ExamDetail : Serializable {

    @SerializedName("allRepeatTimes")
    var allRepeatTimes: Int? = null
    @SerializedName("answerSequence")
    var answerSequence: String? = null
    @SerializedName("answerTime")
    var answerTime: Number? = null

    /**
     * Holds a numeric code as text; havePermission parses it instead of comparing strings.
     */
    @SerializedName("authFlag")
    var authFlag: String? = null
    @SerializedName("beginTime")
    var beginTime: String? = null
    @SerializedName("composeType")
    var composeType: String? = null
    @SerializedName("courseList")
    var courseList: List<ExamMaterials>? = null
    @SerializedName("endTime")
    var endTime: String? = null
    @SerializedName("examStatus")
    var examStatus: String? = null
    @SerializedName("examinationCode")
    var examinationCode: String? = null
    @SerializedName("examinationId")
    var examinationId: Int? = null
    @SerializedName("examinationName")
    var examinationName: String? = null
    @SerializedName("examinationStatus")
    var examinationStatus: Int? = null
    @SerializedName("isShowAnswer")
    var isShowAnswer: Int? = null
    @SerializedName("maxScore")
    var maxScore: String? = null
    @SerializedName("ownerUserName")
    var ownerUserName: String? = null
    @SerializedName("paperScore")
    var paperScore: Number? = null
    @SerializedName("passScore")
    var passScore: Number? = null
    @SerializedName("repeatTimes")
    var repeatTimes: Int? = null
    /**
     * 考试统计信息-是否显示解析：0 不显示; 1 显示全部; 2 显示答对题目 3显示答错题目
     */
    @SerializedName("showAnalysis")
    var showAnalysis: String? = null
    /**
     * 考试统计信息-是否显示答案
     */
    @SerializedName("showExamAnswer")
    var showExamAnswer: String? = null
    /**
     * Feeds publishStatusOfPass, publishScoreOfResult and showPassScore. A null flag makes all
     * three false. Each one rules out a different set of ExamConstant result-publish codes, and
     * showPassScore rules out all three of them.
     */
    @SerializedName("showExamResultFlag")
    var showExamResultFlag: Int? = null
    @SerializedName("partakeCount")
    var partakeCount: String? = null
    @SerializedName("isClientMobile")
    var isClientMobile: Int? = null
    @SerializedName("examLimitShow")
    var examLimitShow: String? = null
    /**
     * Non-null with a default of 0, unlike most fields, so callers need no null check.
     */
    @SerializedName("switchTimes")
    var switchTimes: Int = 0

    @SerializedName("passStatus")
    var passStatus: String? = null
    var totalRow: Int? = null
    var cover: String? = null
    var favorite: String? = null
    var summary: String? = null
    @SerializedName("isCertification")
    var isCertification: Int? = null

    /**
     * 作弊操作
     */
    @SerializedName("actionAfterCheat")
    var actionAfterCheat: Int? = null

    /**
     * 是否继续作答
     */
    @SerializedName("isContinue")
    var isContinue: Int = 0

    /**
     * Null, or any value other than CLIENT_MOBILE, reads as false.
     */
    val isMobileExam: Boolean
        get() = isClientMobile == ExamDetail.CLIENT_MOBILE

    /**
     * Example: "1" gives true, while "0" or null gives false. A non-numeric string such as "yes"
     * makes Integer.parseInt throw NumberFormatException.
     */
    fun havePermission(): Boolean {
        return authFlag != null && ExamDetail.PERMISSION_HAVE == Integer.parseInt(authFlag)
    }

    val offline: Boolean
        get() = false

    /**
     * isContinue defaults to 0, so an absent key means no continuing after a pass.
     */
    val canContinueAfterPass: Boolean
        get() = isContinue == 1

    /**
     * @return 考试及格后的类型判断
     */
    val publishStatusOfPass: Boolean
        get() = ((showExamResultFlag != null
                && showExamResultFlag != ExamConstant.RESULT_PUBLISH_STATUS_HIDDEN)
                && showExamResultFlag != ExamConstant.RESULT_PUBLISH_SCORE_ONLY)

    /**
     * @return 考试结束后的类型判断
     */
    val publishScoreOfResult: Boolean
        get() = ((showExamResultFlag != null
                && showExamResultFlag != ExamConstant.RESULT_PUBLISH_STATUS_HIDDEN)
                && showExamResultFlag != ExamConstant.RESULT_PUBLISH_STATUS_ONLY)

    /**
     * @return 是否显示及格/不及格
     */
    val showPassScore: Boolean
        get() = (showExamResultFlag != null
                && showExamResultFlag != ExamConstant.RESULT_PUBLISH_STATUS_HIDDEN
                && showExamResultFlag != ExamConstant.RESULT_PUBLISH_STATUS_ONLY
                && showExamResultFlag != ExamConstant.RESULT_PUBLISH_SCORE_ONLY)

    /**
     * True only when isCertification is exactly 1; null gives false.
     */
    val confirmUserInfo: Boolean
        get() = isCertification == 1

    /**
     * The ANSWER_* codes are Strings, while the analysis, status and result codes are Ints, so
     * compare each with a field of the same type or convert it first.
     */
    companion object {

        const val CLIENT_MOBILE = 1

        const val PERMISSION_DENIED = 0
        /**
         * havePermission tests only PERMISSION_HAVE, so any other parsed value, including
         * PERMISSION_DENIED, gives false.
         */
        const val PERMISSION_HAVE = 1

        //0：不显示
        const val ANSWER_HIDE = "0"
        //1：只显示对错
        const val ANSWER_OLNY_STATE = "1"
        //2：显示答案
        const val ANSWER_SHOW_RIGHT = "2"

        //0、不显示分析
        const val ANALYSIS_HIDE = 0
        //显示全部分析
        const val ANALYSIS_SHOW_ALL = 1
        //显示正确问题的分析
        const val ANALYSIS_SHOW_RIGHT = 2
        //显示错误问题的分析
        const val ANALYSIS_SHOW_WRONG = 3

        //可以作答
        const val EXAM_STATU_NORMAL = 0
        //开启权限
        const val EXAM_STATU_PERMISSION = 1
        //考试未开始
        const val EXAM_STATU_NOT_BEGING = 2
        //该考试已完成
        const val EXAM_STATU_FINISHED = 3
        //超出作答次数
        const val EXAM_STATU_OVER_LIMIT = 4
        //结束考试
        const val EXAM_STATU_COUNTIUN = 5
        //考试时间已过去
        const val EXAM_STATU_OVER_DENIED = 7

        //未参与
        const val RESULT_STATUS_NOT_JOIN = 0
        //考试失败
        const val RESULT_STATUS_FAILED = 1
        //已完成-待阅卷
        const val RESULT_STATUS_MARKING = 2
        //考试成功
        const val RESULT_STATUS_SUCCESS = 3

    }
}
