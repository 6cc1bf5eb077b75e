/*
 * Gson-mapped, serializable record of a subject's answer within an exam and its result record,
 * carrying per-subject id, score and type and the answers the server reports as unsaved, as
 * SubjectRequestParam items.
 */
package com.ralmeren.mexam.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SubjectFailedList(
    /*
    * 考试id
    * */
    @SerializedName("examinationId")
    val examinationId: String,
    /*
    * 答题状态
    * */
    @SerializedName("answerStatus")
    val answerStatus: Int,
    /*
    * 试卷结果id
    * */
    @SerializedName("examResultId")
    val examResultId: String
) : Serializable {
    /*
    * 标记是否是全部提交
    * */
    @SerializedName("commitExamination")
    val commitExamination: String = "1"

    /*
    * 提交结果
    * */
    var answer:String? = null
    /*
    * 子试卷记录id
    * */
    @SerializedName("examSubRecordId")
    var examSubRecordId: String? = null

    /*
    * 服务端返回的没有保存过的答案
    * */
    @SerializedName("noSaveSubjectAnswers")
    var noSaveSubjectAnswers: List<SubjectRequestParam>? = null

    /**
     * The private setter blocks Kotlin callers, so this stays 0 unless Gson writes the field while
     * parsing.
     */
    @SerializedName("sessionId")
    var sessionId: Int = 0
        private set

    /*
    * 科目id
    * */
    @SerializedName("subjectId")
    var subjectId: String? = null

    /*
    * 科目分数
    * */
    @SerializedName("subjectScore")
    var subjectScore: String? = null

    /*
    * 科目类型
    * */
    @SerializedName("subjectType")
    var subjectType: Int? = null
}
